/*
 * A map overlay kept on top with zIndex 255 that holds a screen position and an image. When
 * tapped, it changes the camera's overlook and rotation.
 */
package com.norbelix.mobile.lbs.map;

public class Compass extends Overlay {
    private BitmapDescriptor image;

    public Compass() {
        zIndex = 255;
    }

    int x, y;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public BitmapDescriptor getImage() {
        return image;
    }

    public void setImage(BitmapDescriptor image) {
        this.image = image;
    }

    public void fade(boolean b, int duration) {
        MapJNI.fade(mapCtrl.mMapHandle, mOverlayID, b, duration);
    }

    @Override
    public void onClick() {
        CameraPosition p = mapCtrl.getCameraPosition();
        // The comparisons are exact, so a rotate of 0.1 counts as rotated. When unrotated,
        // overlook 90 goes to 45 and any other value goes to 90 with fade(true, 1000). When
        // rotated, COMPASS mode switches to FOLLOWING with a centred offset, other modes rotate
        // back to 0, and overlook returns to 90 with fade(false, 1000) if it is not 90 already.
        if (p.rotate == 0) {
            if (p.overlook == 90) {
                mapCtrl.pitchTo(45, 500);
            } else {
                mapCtrl.pitchTo(90, 500);
                fade(true, 1000);
            }
        } else {
            if (mapCtrl.getMyLocationMode() == MyLocationConfiguration.LocationMode.COMPASS) {
                mapCtrl.setCameraOffset(0.5f, 0.5f, 0);
                mapCtrl.setMyLocationMode(MyLocationConfiguration.LocationMode.FOLLOWING, 500);
            } else {
                mapCtrl.rotateTo(0, 500);
            }
            if (p.overlook != 90) {
                mapCtrl.pitchTo(90, 500);
                fade(false, 1000);
            }
        }
    }
}
