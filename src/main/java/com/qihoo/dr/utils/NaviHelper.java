/*
 * Starts navigation to a Loc destination through an installed map app, falling back to a web
 * navigation URL. startNavigation finds installed apps from naviPackages, then launches a single
 * match directly or lets the user pick one in AppSelectDialog. Paths that need the user's position
 * go through runAfterLocating, which lazily creates one LocationHelperWrapper reused by later
 * calls, and the destination field carries the target into those deferred tasks. The wrapper
 * receives permission results, resume and destroy only through the forwarding methods at the end.
 */
package com.qihoo.dr.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.drive.AppSelectDialog;
import com.qihoo.dr.pojo.GPSInfo;
import com.qihoo.dr.pojo.Loc;

import java.util.ArrayList;
import java.util.List;

public class NaviHelper {

    private Activity activity;
    /**
     * Null until the first runAfterLocating call; while null, getCurrentLocation returns null and
     * the forwarders do nothing.
     */
    private LocationHelperWrapper locationHelper;
    /**
     * Read when a deferred web navigation finally runs, so a later startNavigation call also
     * changes any target still waiting for a location.
     */
    private Loc destination;

    private static double pi;
    private static double earthRadius;
    private static double eccentricitySquared;

    public NaviHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Searched by getNaviApps and filled by the static initializer; startNavi can launch only
     * these two packages.
     */
    public static List<String> naviPackages = new ArrayList<String>();
    /**
     * One installed match from getNaviApps; versionCode is the installed version that
     * isBaiduMapValid and startBaiduNavi compare with fixed thresholds.
     */
    public static class AppInfo {
        public String appName;
        public Drawable appIcon;
        public String appPackageName;
        public int versionCode;

        @Override
        public String toString() {
            return "AppInfo{" +
                    "appName='" + appName + '\'' +
                    ", appIcon=" + appIcon +
                    ", appPkgName='" + appPackageName + '\'' +
                    ", verCode=" + versionCode +
                    '}';
        }
    }
    static {

        naviPackages.add("com.baidu.BaiduMap");
        naviPackages.add("com.autonavi.minimap");
        pi = 3.141592653589793;
        earthRadius = 6378245.0;
        eccentricitySquared = 0.006693421622965943;
    }

    /**
     * True only for com.baidu.BaiduMap below version code 775: 774 passes, 775 does not.
     */
    public static boolean isBaiduMapValid(AppInfo appInfo) {
        return appInfo != null && !TextUtils.isEmpty(appInfo.appPackageName) &&
                appInfo.appPackageName.equals("com.baidu.BaiduMap") &&
                appInfo.versionCode < 775;
    }

    /**
     * Returns one AppInfo per installed package named in naviPackages, in PackageManager's order,
     * and an empty list rather than null when nothing matches. Matching runs against a copy of the
     * static list, so the removals below never change it.
     */
    public static List<AppInfo> getNaviApps(Context context) {

        List<AppInfo> naviAppList = new ArrayList<AppInfo>();
        List<String> naviPkgNames = new ArrayList<String>();
        naviPkgNames.addAll(naviPackages);
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        AppLog.warn("NaviHelper", "getNaviAppsInfo packageInfos = " + packageInfos);
        if (packageInfos == null) {
            return naviAppList;
        }
        AppLog.warn("NaviHelper", "getNaviAppsInfo packageInfos.size() = " + packageInfos.size());
        for (PackageInfo packageInfo : packageInfos) {
            for (String pkgName : naviPkgNames) {
                AppLog.warn("NaviHelper", "getNaviAppsInfo pkgName = " + pkgName + " packageInfo.packageName = " +packageInfo.packageName);
                if (pkgName.equals(packageInfo.packageName)) {
                    AppInfo naviApp = new AppInfo();
                    naviApp.appName = packageInfo.applicationInfo.loadLabel(pm).toString();
                    naviApp.appIcon = packageInfo.applicationInfo.loadIcon(pm);
                    naviApp.appPackageName = pkgName;
                    naviApp.versionCode = packageInfo.versionCode;
                    naviAppList.add(naviApp);
                    AppLog.warn("NaviHelper", "@@@@@@@@@@getNaviAppsInfo find app = " + naviApp.toString());
                    // Removing inside the for-each works only because the break follows at once;
                    // each name matches at most once, and once the copy is empty the outer loop
                    // stops early.
                    naviPkgNames.remove(pkgName);
                    break;
                }
            }
            if (naviPkgNames.size() <= 0) {
                break;
            }

        }

        return naviAppList;
    }

    public static void startBaiduNavi(Context context, AppInfo naviAppInfo, Loc mLocationInfo, Loc destinationInfo) {

        if (destinationInfo == null) {
            return;
        }
        // The fixed fallback label is written into the caller's Loc, so the change outlives this
        // call.
        if (destinationInfo.getAddress() == null || "".equals(destinationInfo.getAddress())) {
            destinationInfo.setAddress("目的地");
        }

        try {
            Intent intent = new Intent();
            StringBuilder uriBuilder = new StringBuilder();
            uriBuilder.append("baidumap://map/direction?");
            if (mLocationInfo != null) {
                uriBuilder.append("origin=").append("name:").append("中国").
                        append("|").append("latlng:").append(mLocationInfo.getStringLatLng()).append("&");
            }
            String modeUrlTail = "";
            // A null AppInfo or a version code of 795 or more adds mode=walking: 800 gets it, 780
            // does not.
            if (naviAppInfo == null || naviAppInfo.versionCode >= 795) {
                modeUrlTail = "&mode=walking";
            }
            uriBuilder.append("destination=").append("name:").append(destinationInfo.getAddress())
                    .append("|").append("latlng:").append(destinationInfo.getStringLatLng()).append(modeUrlTail).append("&coord_type=gcj02");

            String url = uriBuilder.toString();
            AppLog.warn("NaviHelper", "startNaviBaidu url = " + url);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch(Throwable t) {
            AppLog.warnWithTrace("NaviHelper", "startNaviBaidu", t);
            startWebNavi(context, mLocationInfo, destinationInfo);
        }
    }

    /**
     * Launches route planning with an ACTION_VIEW intent bound to com.autonavi.minimap, using the
     * destination's raw lat, lng and address.
     */
    public void startGaodeNavi(Context context, Loc destinationInfo) {
        if (destinationInfo == null) {
            return;
        }
        if (destinationInfo.getAddress() == null || "".equals(destinationInfo.getAddress())) {
            destinationInfo.setAddress("目的地");
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            StringBuilder uriBuilder = new StringBuilder();
            uriBuilder.append("amapuri://route/plan/?dlat=");
            uriBuilder.append(destinationInfo.getLat());
            uriBuilder.append("&dlon=");
            uriBuilder.append(destinationInfo.getLng());
            uriBuilder.append("&dname=");
            uriBuilder.append(destinationInfo.getAddress());
            uriBuilder.append("&dev=0&t=2");
            String url = uriBuilder.toString();
            AppLog.warn("NaviHelper", "startNaviGaode url = " + url);
            intent.setData(Uri.parse(url));
            intent.setPackage("com.autonavi.minimap");
            context.startActivity(intent);
        } catch(Throwable t) {
            AppLog.warnWithTrace("NaviHelper", "startNaviGaode", t);
            // This fallback uses the destination field, not the parameter; the two are the same
            // Loc when reached through startNavigation.
            navigateAfterLocating();
        }
    }

    /**
     * Opens a web navigation URL in whatever handles it; either Loc being null ends the call
     * silently, and launch failures are only logged.
     */
    public static void startGaodeWebNavi(Context context, Loc mLocationInfo, Loc destinationInfo) {
        if (destinationInfo == null || mLocationInfo == null) {
            return;
        }
        if (mLocationInfo.getAddress() == null || "".equals(mLocationInfo.getAddress())) {
            mLocationInfo.setAddress("我的位置");
        }
        if (destinationInfo.getAddress() == null || "".equals(destinationInfo.getAddress())) {
            destinationInfo.setAddress("目的地");
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            StringBuilder uriBuilder = new StringBuilder();
            uriBuilder.append("http://uri.amap.com/navigation?");
            // Both ends use getStringLngLat, longitude first, then a comma and the label; the
            // baidumap URI uses the latitude-first getter instead.
            uriBuilder.append("from=").append(mLocationInfo.getStringLngLat()).append(",").append(mLocationInfo.getAddress()).append("&");
            uriBuilder.append("to=").append(destinationInfo.getStringLngLat()).append(",").append(destinationInfo.getAddress());
            uriBuilder.append("&").append("mode=walk").append("&");
            uriBuilder.append("coordinate=gaode&callnative=0");
            String url = uriBuilder.toString();
            AppLog.warn("NaviHelper", "startNaviGaodeWeb url = " + url);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch(Throwable t) {
            AppLog.warnWithTrace("NaviHelper", "startNaviBaiduWeb", t);
        }
    }

    /**
     * Dispatches on package name; other packages are ignored, and the com.autonavi.minimap branch
     * does not use mLocationInfo.
     */
    public void startNavi(Context context, AppInfo appInfo, Loc mLocationInfo, Loc destinationInfo) {
        if (appInfo == null || destinationInfo == null) {
            return;
        }
        if (appInfo.appPackageName.equals("com.baidu.BaiduMap")) {
            startBaiduNavi(context, appInfo, mLocationInfo, destinationInfo);
        } else if (appInfo.appPackageName.equals("com.autonavi.minimap")) {
            startGaodeNavi(context, destinationInfo);
        }
    }

    public static void startWebNavi(Context context, Loc mLocationInfo, Loc destinationInfo) {
        startGaodeWebNavi(context, mLocationInfo, destinationInfo);
    }

    /**
     * No app means locate then web navigation, one app launches directly, two or more open the
     * chooser; any Throwable is logged and nothing starts.
     */
    public void startNavigation(Loc destinationInfo) {
        destination = destinationInfo;
        try {
            List<AppInfo> naviAppList = getNaviApps(activity);
            AppLog.warn("NaviHelper", "doStartNavigation naviAppList = " + naviAppList);
            if (naviAppList == null) {
                return;
            }
            if (naviAppList.size() <= 0) {
                navigateAfterLocating();
            } else if (naviAppList.size() == 1) {
                navigateWithApp(naviAppList.get(0), destinationInfo);
            } else {
                chooseNaviApp(naviAppList, destinationInfo);
            }
        } catch (Throwable t) {
            AppLog.warnWithTrace("NaviHelper", "doStartNavigation", t);
        }

    }

    /**
     * Hands web navigation to the location wrapper so navigateFromLocation can read the wrapper's
     * GPSInfo as the origin.
     */
    private void navigateAfterLocating() {
        runAfterLocating(new Runnable() {
            @Override
            public void run() {
                navigateFromLocation();
            }
        });
    }

    private void navigateFromLocation() {
        startWebNavi(activity, getCurrentLocation(), destination);
    }

    /**
     * Null when no wrapper exists yet or it has no GPSInfo; otherwise coordinates are stringified
     * with Double.toString (39.9 becomes "39.9") and the city becomes the address, later shown as
     * the web origin label.
     */
    private Loc getCurrentLocation() {
        GPSInfo gpsInfo = null;
        if (locationHelper != null) {
            gpsInfo = locationHelper.getGpsInfo();
        }
        Loc mLocationInfo = null;
        if (gpsInfo != null) {
            mLocationInfo = new Loc();
            mLocationInfo.setLat(Double.toString(gpsInfo.geoLat));
            mLocationInfo.setLng(Double.toString(gpsInfo.geoLng));
            mLocationInfo.setAddress(gpsInfo.city);
        }
        return mLocationInfo;
    }

    /**
     * Only apps passing isBaiduMapValid wait for a location and get it as origin; every other app
     * launches at once with a null origin.
     */
    private void navigateWithApp(final AppInfo appInfo, final Loc destinationInfo) {
        if (isBaiduMapValid(appInfo)) {
            runAfterLocating(new Runnable() {
                @Override
                public void run() {
                    startNavi(activity, appInfo, getCurrentLocation(), destinationInfo);
                }
            });
        } else {
            startNavi(activity, appInfo, null, destinationInfo);
        }
    }

    /**
     * The selected app is launched before the dialog is dismissed; the dialog is final so the
     * listener can reach it.
     */
    private void chooseNaviApp(List<AppInfo> naviAppList, final Loc destinationInfo) {
        final AppSelectDialog dialog = new AppSelectDialog(activity);
        dialog.setApps(naviAppList);

        dialog.setOnAppSelectedListener(new AppSelectDialog.OnAppSelectedListener() {
            @Override
            public void onAppSelected(View view, AppInfo appInfo) {
                navigateWithApp(appInfo, destinationInfo);

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Creates the wrapper on first use and reuses it; when the runnable runs is up to
     * LocationHelperWrapper.locate.
     */
    private void runAfterLocating(Runnable runnable) {
        if (locationHelper == null) {
            locationHelper = new LocationHelperWrapper(activity);
        }
        locationHelper.locate(runnable);
    }

    /**
     * Forwards permission results to the wrapper; before the first location request there is none
     * and the result is only logged.
     */
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        AppLog.warn("NaviHelper", "onRequestPermissionsResult requestCode = " + requestCode);
        if (locationHelper != null) {
            locationHelper.onPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Any Throwable from the wrapper is logged without its trace and swallowed, here and in
     * onDestroy.
     */
    public void onResume() {
        AppLog.warn("NaviHelper", "onResume");
        try {
            if (locationHelper != null) {
                locationHelper.onResume();
            }
        } catch(Throwable t) {
            AppLog.error("NaviHelper", "onResume");
        }
    }
    public void onDestroy() {
        AppLog.warn("NaviHelper", "onDestroy");
        try {
            if (locationHelper != null) {
                locationHelper.onDestroy();
            }
        } catch(Throwable t) {
            AppLog.error("NaviHelper", "onDestroy");
        }
    }
}
