package com.qihoo.dr.community.v2.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.qihoo.dr.appcommon.DateUtils;
import com.qihoo.dr.community.FragmentRecommendTest;
import com.qihoo.dr.community.LocalApi;
import com.qihoo360.accounts.SignInService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** The car services page shows the signed-in user's cars from the service server. */
@RunWith(RobolectricTestRunner.class)
public class ServiceFragmentTest {

    @After
    public void tearDown() throws Exception {
        LocalApi.stop();
    }

    @Test
    public void servicePageShowsUsersCars() throws Exception {
        SignInService.User user = new SignInService.User();
        user.qid = "42";
        new SignInService(RuntimeEnvironment.getApplication()).signIn(user);
        LocalApi api = LocalApi.start();
        api.reply("iot.service.example/vehicle/getList", "{\"errorCode\":0,\"result\":{\"errorCode\":0,\"total\":1,"
                + "\"data\":[{\"id\":3,\"brand\":\"Volvo\",\"carModel\":\"V40\",\"plateNumber\":\"A12345\"}]}}");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // As a host joins the page (nothing in the app hosts it yet): the fragment, then its presenter.
        ServiceFragment page = new ServiceFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        new ServicePresenter(page, null);

        api.await("POST iot.service.example/vehicle/getList");
        assertTrue(FragmentRecommendTest.shows(activity.getWindow().getDecorView(), "A12345"));
    }

    /** A due date counts calendar days: late evening to early morning two days on is 2 days. */
    @Test
    public void dueDaysCountCalendarDays() {
        Calendar evening = Calendar.getInstance();
        evening.set(2031, Calendar.MARCH, 1, 23, 0, 0);
        Calendar morning = Calendar.getInstance();
        morning.set(2031, Calendar.MARCH, 3, 1, 0, 0);
        assertEquals(2, DateUtils.daysBetween(evening, morning));
        assertEquals(-2, DateUtils.daysBetween(morning, evening));
    }
}
