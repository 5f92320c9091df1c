/*
 * Checks that asking for navigation to a car location with two map packages installed shows a
 * chooser, and that picking the package this test expects starts a walking-route intent carrying
 * the car's coordinates. The packages are faked in the shadow package manager. The chooser is read
 * as the latest dialog. The effect of clicking its row is read from the activity's next started
 * intent.
 */
package com.qihoo.dr.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.qihoo.dr.pojo.Loc;
import com.qihoo.drive.AppSelectDialog;
import com.qihoo.drive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** With several map apps the user picks one; a current Baidu Map gets a walking route to the car. */
@RunWith(RobolectricTestRunner.class)
public class NaviHelperTest {

    /**
     * Registers pkg at the given version code with the shadow package manager, so lookups by the
     * navigation code find it installed; the test gives one package version 1 and the chosen one
     * version 800.
     */
    private static void install(Activity activity, String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void pickedBaiduMapGetsWalkingRoute() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        install(activity, "com.autonavi.minimap", 1);
        install(activity, "com.baidu.BaiduMap", 800);
        Loc car = new Loc();
        car.setLat("39.9");
        car.setLng("116.4");
        new NaviHelper(activity).startNavigation(car);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AppSelectDialog);
        AbsListView list = dialog.findViewById(R.id.listView);
        ListAdapter rows = list.getAdapter();
        assertEquals(2, rows.getCount());
        // Row order is not assumed: whichever of the two rows holds the chosen package is the one
        // clicked.
        int baidu = "com.baidu.BaiduMap".equals(((NaviHelper.AppInfo) rows.getItem(0)).appPackageName) ? 0 : 1;
        rows.getView(baidu, null, list).performClick();

        // The latitude and longitude set as the strings 39.9 and 116.4 come back in that order as
        // the latlng of the route URI, and the click also closes the chooser.
        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals("baidumap://map/direction?destination=name:目的地|latlng:39.9,116.4&mode=walking&coord_type=gcj02",
                route.getDataString());
        assertFalse(dialog.isShowing());
    }
}
