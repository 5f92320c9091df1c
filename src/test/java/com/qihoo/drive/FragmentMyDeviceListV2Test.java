/*
 * A single Robolectric test serves a canned getAllList reply from LocalApi, signs in an account
 * and stores an IoT session. It then switches a FragmentMyDeviceListV2 from GONE to VISIBLE, which
 * is what starts the fetch. After a camera-list broadcast arrives, it checks that the request
 * carried the stored session and the app's from value. It also checks that MyCameraList kept the
 * camera as bound and online, with its model. The @After step stops the local server after the
 * test.
 */
package com.qihoo.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.qihoo.dr.community.LocalApi;
import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.pojo.CameraModel;
import com.qihoo.dr.pojo.MyCameraList;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.IotHttpClient;
import com.qihoo.dr.utils.SettingCommon;
import com.qihoo360.accounts.SignInService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Showing the device list fetches the account's cameras from the IoT cloud and keeps them. */
@RunWith(RobolectricTestRunner.class)
public class FragmentMyDeviceListV2Test {

    @After
    public void stop() throws Exception {
        LocalApi.stop();
    }

    @Test
    public void shownListFetchesAndKeepsTheCloudCameras() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The installed app's version, which every IoT request carries.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        LocalApi api = LocalApi.start();
        // The record's lowercase hardware "j511" is what later reads back as model "J511", and
        // online "1" as online.
        api.reply("iot.service.example/carDev/getAllList", "{\"errorCode\":0,\"errorMsg\":\"\",\"result\":{\"record\":[{\"sn\":\"SN1\","
                + "\"title\":\"J511_CAM\",\"online\":\"1\",\"hardware\":\"j511\"}],\"seat\":[]}}");
        SignInService.User user = new SignInService.User();
        user.qid = "42";
        user.q = "q1";
        user.t = "t1";
        new SignInService(app).signIn(user);
        AccountManager.init(app);
        // This stored session is the value the request must carry as usid=u7.
        SettingCommon.setConfigString(app, IotHttpClient.IOT_LOGING_SESSION, "u7");
        final List<String> listChanges = new ArrayList<>();
        // Each camera-list broadcast's action is recorded, and the list doubles as the signal the
        // wait loop polls.
        BroadcastUtils.registerCameraListReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                listChanges.add(intent.getAction());
            }
        });

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FragmentMyDeviceListV2 list = new FragmentMyDeviceListV2(activity);
        // Hiding the view first makes VISIBLE a real change of visibility.
        list.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);

        // Waits up to 250 rounds of 20 ms, about 5 s, and stops as soon as one broadcast has
        // arrived.
        for (int i = 0; i < 250 && listChanges.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        String request = api.await("POST iot.service.example/carDev/getAllList");
        assertTrue(request, request.contains("usid=u7") && request.contains("from=mpc_car_and"));
        CameraModel camera = MyCameraList.getInstance(app).findCameraModelBySn("SN1");
        assertTrue(camera.isBinded());
        assertEquals("J511", camera.getModel());
        assertTrue(camera.isOnline());
        assertFalse(listChanges.isEmpty());
    }
}
