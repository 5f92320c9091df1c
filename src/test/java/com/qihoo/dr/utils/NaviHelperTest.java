package com.qihoo.dr.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.qihoo.dr.pojo.Loc;
import com.qihoo.drive.AppSelectDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** B15: navigating to the car opens the one map app there is, or lets the user pick one. */
@RunWith(RobolectricTestRunner.class)
public class NaviHelperTest {

    private static void install(Activity activity, String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void oneAppIsOpenedSeveralAreOffered() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Loc car = new Loc();
        car.setLat("39.9");
        car.setLng("116.4");
        install(activity, "com.autonavi.minimap", 1);
        new NaviHelper(activity).startNavigation(car);
        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", route.getPackage());
        assertTrue(route.getDataString(), route.getDataString().startsWith("amapuri://route/plan/?dlat=39.9&dlon=116.4&dname="));

        install(activity, "com.baidu.BaiduMap", 800);
        new NaviHelper(activity).startNavigation(car);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AppSelectDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
