/*
 * Sorts map points into clusters on a square grid, with one grid per zoom level from minLevel to
 * maxLevel, and shows one marker per cluster at the current level. addAll files each new point
 * into its cell at every level and links each cell to the coarser cell one level up; removeAll
 * undoes that. onMapMove and onLevelChange refresh markers from the truncated camera zoom. On a
 * level change, markers slide between old-level groups and their parents or children for 500 ms,
 * then a Handler callback leaves only current-level markers shown.
 */
package com.norbelix.mobile.lbs.map;

import android.graphics.Point;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Cluster {

    /**
     * addAll and removeAll use id to detect duplicates and find points. Latitude and longitude
     * choose the grid cell at each level.
     */
    public static class ClusterItem {
        public double latitude;
        public double longitude;
        public String id;
    }

    /**
     * One grid cell at one level. parent is the cell one level up that existed when this one was
     * created, and isChanged means the marker's icon and title must be rebuilt.
     */
    public static class Group {
        public List<ClusterItem> list = new ArrayList<>();
        public List<Group> children = new ArrayList<>();
        public int level;
        String id;
        Group parent;
        public MyClusterMarker marker;
        private boolean isChanged;

        public void setChanged(boolean isChanged) {
            this.isChanged = isChanged;
        }

        public boolean getChanged() {
            return isChanged;
        }

        private LatLng center;

        /**
         * Computed on first call and then cached.
         */
        public LatLng getCenter() {
            // The center is the mean of the points, e.g. (30.0, 120.0) and (30.2, 120.4) give
            // (30.1, 120.2). Every change to list resets center to null so it is recomputed.
            if (center == null) {
                double lat = 0, lng = 0;
                for (ClusterItem item : list) {
                    lng += item.longitude;
                    lat += item.latitude;
                }
                center = new LatLng(lat / list.size(), lng / list.size());
            }
            return center;
        }
    }

    class MyClusterMarker extends Marker {
        public Group group;

        @Override
        public void onClick() {
            onMarkerClick(this, group);
        }
    }

    /**
     * Set these before the first addAll. Group ids are built from them, and removeAll recomputes
     * ids with the current values to find a point's groups.
     */
    public double minGroupRadius = 30;
    public int minLevel = 3;
    public int maxLevel = 18;

    private MapCtrl mapCtrl;
    private Map<String, Group> groupMap = new HashMap<>();
    private Map<String, ClusterItem> pointMap = new HashMap<>();
    private int lastLevel = -1;
    private Handler handler;

    public Cluster(MapCtrl mapCtrl) {
        this.mapCtrl = mapCtrl;
        // A no-argument Handler binds to the constructing thread's Looper, so the Cluster must be
        // built on a Looper thread; the delayed callback runs there.
        handler = new Handler();
    }

    /**
     * Cell size doubles for each level below 18 and stays fixed from 18 up. With minGroupRadius
     * 30, level 18 gives 60/100000 = 0.0006 and level 16 gives 0.0024.
     */
    private double getDis(int level) {
        int i = 18 - level;
        if (i < 0) i = 0;

        return minGroupRadius * 2 * Math.pow(2, i) / 100000;
    }

    private String getGroupId(ClusterItem item, int level) {
        double dis = getDis(level);
        // Example: longitude 116.41 and latitude 39.91 at level 18 give 194016 and 66516 after
        // truncation, so the id is "194016,66516,18". The level keeps ids of different levels
        // apart.
        return (int) (item.longitude / dis) + "," + (int) (item.latitude / dis) + "," + level;
    }

    private void addOne(ClusterItem item, int level) {
        String groupId = getGroupId(item, level);
        Group group = groupMap.get(groupId);
        if (group == null) {
            group = new Group();
            group.level = level;
            group.setChanged(true);
            groupMap.put(groupId, group);

            // The parent is looked up only for a new group and must already exist. addAll ensures
            // this by adding levels in ascending order, so groups at minLevel get no parent.
            groupId = getGroupId(item, level - 1);
            Group parent = groupMap.get(groupId);
            if (parent != null) {
                group.parent = parent;
                parent.children.add(group);
            }
        }
        group.list.add(item);
        group.center = null;
        group.setChanged(true);
    }


    public void addAll(List<ClusterItem> list) {
        if (list == null || list.isEmpty()) return;
        for (ClusterItem item : list) {
            if (pointMap.containsKey(item.id)) continue;
            pointMap.put(item.id, item);
            for (int i = minLevel; i <= maxLevel; i++) {
                addOne(item, i);
            }
        }
        // Zoom is truncated to a level, e.g. 15.8 shows the level 15 groups.
        onLevelChange((int) mapCtrl.getCameraPosition().zoom);
    }

    private void onFinishedAnimation() {
        for (Group g : groupMap.values()) {
            if (g.level == lastLevel) {
                setMarkerVisible(g, true);
            } else {
                setMarkerVisible(g, false);
            }
        }
    }


    private void setMarkerVisible(Group g, boolean b) {
        setMarkerVisible(g, b, null);
    }

    private void setMarkerVisible(Group g, boolean b, LatLng from) {
        if (b) {
            LatLng center = (from != null) ? from : g.getCenter();
            //这个方法有一定开销，可以时间一个接口左屏幕范围内过滤。。。
            boolean isNew = false;
            // Markers are created only for centers within one screen size around the view, e.g. x
            // from -1080 to 2160 on a 1080-pixel-wide surface. Farther groups get a marker on a
            // later call once they come near; existing markers skip this check.
            if (g.marker == null) {
                Point p = mapCtrl.getProjection().toScreenLocation(center);
                View surfaceView = mapCtrl.getSurfaceView();
                if (p.x < -surfaceView.getWidth() || p.x > surfaceView.getWidth() * 2 ||
                        p.y < -surfaceView.getHeight() || p.y > surfaceView.getHeight() * 2)
                    return;

                g.marker = new MyClusterMarker();
                g.marker.group = g;
                isNew = true;
            }
            if (g.getChanged()) {
                setMarker(g, g.marker, isNew);
                g.setChanged(false);
            }
            g.marker.setPosition(center.latitude, center.longitude);

            g.marker.setVisible(true);

            g.marker.setShowlevel(g.level - 1, g.level + 1);
            mapCtrl.addOrUpdateOverlay(g.marker);
        } else {
            if (g.marker == null) return;
            if (!g.marker.isVisible()) return;
            // Hiding stops any slide and puts the marker back at its own center, so a later show
            // starts there.
            g.marker.setVisible(false);

            LatLng center = g.getCenter();
            g.marker.stopAnimate();
            g.marker.setPosition(center.latitude, center.longitude);
            g.marker.update();
        }
    }

    public void onMapMove() {
        int level = (int) mapCtrl.getCameraPosition().zoom;
        if (level != lastLevel) {
            onLevelChange(level);
        } else {
            if (QHAppFactory.debug) Log.d("Cluster", "onMapMove:" + level);
            for (Group g : groupMap.values()) {
                if (g.level == lastLevel) {
                    setMarkerVisible(g, true);
                }
            }
        }
    }

    public void onLevelChange(int level) {
        if (QHAppFactory.debug) Log.d("Cluster", "onLevelChanged:" + level);
        if (lastLevel == -1) {
            lastLevel = level;
            for (Group g : groupMap.values()) {
                if (g.level == level)
                    setMarkerVisible(g, true);
            }
            return;
        }

        // onMapMove calls back here only when the level differs, so the two methods cannot loop.
        if (level == lastLevel) {
            onMapMove();
            return;
        }

        //这个方法有一定开销，可以时间一个接口左屏幕范围内过滤。。。
        for (Group g : groupMap.values()) {
            if (g.level == lastLevel) {

                // Zooming out: each old-level marker slides to its parent's center. After a jump
                // of several levels the target is still one level up, e.g. from 15 to 12 markers
                // move to level 14 centers before the callback shows level 12.
                if (level < lastLevel) {
                    if (g.parent != null) {
                        setMarkerVisible(g, true);
                        if (g.marker != null) {
                            LatLng center = g.parent.getCenter();
                            g.marker.animatTo(center.longitude, center.latitude, 500, false);
                        }
                    }
                } else {
                    // Zooming in: each child appears at this group's center and slides to its own
                    // center, then this group's marker is hidden.
                    for (Group o : g.children) {
                        setMarkerVisible(o, true, g.getCenter());
                        if (o.marker != null) {
                            LatLng center = o.getCenter();
                            o.marker.animatTo(center.longitude, center.latitude, 500, false);
                        }
                    }
                    setMarkerVisible(g, false);
                }
            }
        }

        // lastLevel is set before the callback runs because onFinishedAnimation reads it. Each
        // change posts its own callback, and after quick changes all pending callbacks use the
        // newest level.
        lastLevel = level;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onFinishedAnimation();
            }
        }, 500);
    }

    public void removeAll(List<ClusterItem> list) {
        // Unlike addAll, the list must not be null, and unknown ids are skipped. Groups that keep
        // points are only marked changed, so their markers are redrawn on the next show.
        for (ClusterItem item : list) {
            if (pointMap.remove(item.id) == null) continue;

            for (int i = minLevel; i <= maxLevel; i++) {
                String groupId = getGroupId(item, i);
                Group g = groupMap.get(groupId);
                if (g == null) continue;
                g.list.remove(item);
                if (g.list.size() == 0) {
                    groupMap.remove(groupId);
                    if (g.parent != null) {
                        g.parent.children.remove(g);
                    }

                    if (g.marker != null) {
                        g.marker.remove();
                    }
                } else {
                    g.center = null;
                    g.setChanged(true);
                }
            }
        }
    }

    /**
     * lastLevel is kept, so the next addAll goes through the normal level-change path, not the
     * first-display one.
     */
    public void clear() {
        for (Group g : groupMap.values()) {
            if (g.marker != null) {
                g.marker.remove();
            }
        }
        groupMap.clear();
        pointMap.clear();
    }

    protected void setMarker(Group group, Marker marker, boolean isNew) {
        int count = group.list.size();
        // The icon is decoded from the asset on every call. Counts up to 9999 show as the number,
        // and 10000 and above show as 999+. Only existing markers blink, for 200, to signal the
        // update.
        marker.setIcon(BitmapDescriptorFactory.fromAsset("app/60-80.png"));
        marker.setTitle((count < 10000) ? ("" + count) : "999+");
        marker.setTextAnchorX(0.5f);
        marker.setTextAnchorY(0.55f);
        marker.setTextColor(0xFFFF0000);
        if (!isNew) {
            marker.setActionType(Marker.QACTION_MARKER_BLINK);
            marker.startMarkerAnimate(200);
        }

    }

    /**
     * This is an empty hook for subclasses; MyClusterMarker.onClick calls it with the tapped
     * group.
     */
    protected void onMarkerClick(Marker marker, Group g) {

    }
}
