package com.qihoo.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.qihoo.dr.utils.pojo.JavaBean.CarCurrentPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** B15: find my car navigates to the car's position with the phone's map app. */
@RunWith(RobolectricTestRunner.class)
public class ActivityFindMyCarTest {

    @Test
    public void navigatesToTheCar() {
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        amap.applicationInfo = new ApplicationInfo();
        amap.applicationInfo.packageName = amap.packageName;
        CarCurrentPosition.CarPosition car = new CarCurrentPosition.CarPosition();
        car.sn = "SN1";
        car.latGcj = 39.9;
        car.lngGcj = 116.4;
        Intent intent = new Intent().putExtra("ARG_CAR_CURRENT_POSITION", car);
        ActivityFindMyCar activity = Robolectric.buildActivity(ActivityFindMyCar.class, intent).setup().get();
        shadowOf(activity.getPackageManager()).installPackage(amap);

        activity.findViewById(R.id.btn_find_my_car_navi).performClick();
        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", route.getPackage());
        assertTrue(route.getDataString(), route.getDataString().startsWith("amapuri://route/plan/?dlat=39.9&dlon=116.4&"));

        // A refresh command that can't be sent gives the button back.
        activity.findViewById(R.id.btn_find_my_car_refresh).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.btn_find_my_car_refresh).isEnabled());
    }
}
