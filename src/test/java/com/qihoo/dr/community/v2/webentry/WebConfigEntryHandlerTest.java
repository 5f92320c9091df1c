/*
 * Checks where the home grid's violation tool leads, depending on how many cars the user has. A
 * user is signed in, LocalApi serves a home configuration with one tool whose uniqid is cs_wzcx,
 * and FragmentRecommend is hosted so the grid shows that tool. The test then loads the car list
 * twice through the CarBrandService singleton, first empty and then with one car, and clicks the
 * tool after each load. An empty list must start CarEditActivity, and one car must start
 * IllegalInquiryCarSelectActivity. Each click therefore depends on the most recent load held by
 * the shared service.
 */
package com.qihoo.dr.community.v2.webentry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.FragmentRecommend;
import com.qihoo.dr.community.LocalApi;
import com.qihoo.dr.community.v2.homepage.cloudconfiguration.CloudConfigurationRepository;
import com.qihoo.dr.community.v2.service.caredit.CarEditActivity;
import com.qihoo.dr.community.v2.service.data.CarBrandService;
import com.qihoo.dr.community.v2.service.illegalinquiry.IllegalInquiryCarSelectActivity;
import com.qihoo360.accounts.SignInService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home tool grid's violation inquiry picks one of the user's cars, or adds one first. */
@RunWith(RobolectricTestRunner.class)
public class WebConfigEntryHandlerTest {

    @After
    public void tearDown() throws Exception {
        LocalApi.stop();
    }

    @Test
    public void violationToolOpensCarSelectionOrCarAdding() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignInService.User user = new SignInService.User();
        user.qid = "42";
        // The configured tool has need_login set to 1, so a user with qid 42 is signed in before
        // the page loads.
        new SignInService(app).signIn(user);
        LocalApi api = LocalApi.start();
        api.reply("iot.service.example/static/config/home/app_home.json", "{\"syzywl_section\":[{\"title\":\"Violations\","
                + "\"type\":1,\"uniqid\":\"cs_wzcx\",\"need_login\":1}]}");
        // The configuration is fetched from the web at most every 10 s in a process.
        CloudConfigurationRepository.InstanceHolder.INSTANCE.clearRequestTime();
        // The fragment is added with commitNow to a plain FragmentActivity, so it is attached and
        // has requested the configuration before the await below.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentRecommend page = new FragmentRecommend();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // The grid is read only after the configuration GET has reached LocalApi.
        api.await("GET iot.service.example/static/config/home/app_home.json");

        GridView tools = activity.findViewById(AppResources.ViewIds.syzywl_gridview);
        // One configured entry gives exactly one tool in the grid.
        assertEquals(1, tools.getAdapter().getCount());

        // The user's cars, as the car services page loads them.
        api.reply("iot.service.example/vehicle/getList", "{\"errorCode\":0,\"result\":{\"errorCode\":0,\"data\":[]}}");
        // subscribe() with no arguments only starts the load. The await on the POST that follows
        // is what waits for the request to be sent.
        CarBrandService.Holder.INSTANCE.loadCarList().subscribe();
        api.await("POST iot.service.example/vehicle/getList");
        // The click goes through the grid's item listener for position 0, the only tool.
        tools.performItemClick(tools.getAdapter().getView(0, null, tools), 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // With an empty car list, the tool sends the user to add a car first.
        assertEquals(CarEditActivity.class.getName(), next.getComponent().getClassName());

        api.reply("iot.service.example/vehicle/getList", "{\"errorCode\":0,\"result\":{\"errorCode\":0,"
                + "\"data\":[{\"id\":3,\"plateNumber\":\"A12345\"}]}}");
        // Clearing the recorded requests means the await below can only be met by the second
        // load's POST, not the first one's.
        api.requests.clear();
        CarBrandService.Holder.INSTANCE.loadCarList().subscribe();
        api.await("POST iot.service.example/vehicle/getList");
        tools.performItemClick(tools.getAdapter().getView(0, null, tools), 0, 0);
        next = shadowOf(activity).getNextStartedActivity();
        // Once the reply holds one car, the same tool opens car selection instead.
        assertEquals(IllegalInquiryCarSelectActivity.class.getName(), next.getComponent().getClassName());
    }
}
