/*
 * A Robolectric test that goes from the main activity's my-messages button to ActivityMyMsg with
 * LocalApi answering the system message list. It checks the request's platform parameter, reads
 * the single returned message through the presenter's adapter, and follows the at-me row to
 * ActivityAtMeList.
 */
package com.qihoo.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qihoo.dr.adapter.PagingListAdapter;
import com.qihoo.dr.community.LocalApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Mine's "my messages" opens the system messages from the cloud, under rows to the @me and comment lists. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMyMsgTest {

    @After
    public void stop() throws Exception {
        LocalApi.stop();
    }

    @Test
    public void mineOpensTheSystemMessagesAndTheAtMeList() throws Exception {
        LocalApi api = LocalApi.start();
        api.reply("api.service.example/push/list_sys_message",
                "{\"retcode\":0,\"total\":1,\"data\":[{\"id\":\"7\",\"title\":\"Firmware 2.0\",\"message\":\"Update your camera\",\"update_time\":\"2026-01-02\"}]}");
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.my_msg).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityMyMsg.class.getName(), open.getComponent().getClassName());

        ActivityMyMsg messages = Robolectric.buildActivity(ActivityMyMsg.class, open).setup().get();
        String request = api.await("GET api.service.example/push/list_sys_message");
        // The list request must carry platform=2; the rest of its query is not checked.
        assertTrue(request, request.contains("platform=2"));
        // The adapter is read straight from the presenter field so rows can be built without
        // scrolling a real list.
        PagingListAdapter adapter = messages.presenter.adapter;
        assertEquals(1, adapter.getCount());
        // A null convertView makes the adapter inflate a fresh row; the FrameLayout only serves as
        // the parent for layout parameters.
        View row = adapter.getView(0, null, new FrameLayout(messages));
        assertEquals("Firmware 2.0", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("Update your camera", ((TextView) row.findViewById(R.id.content)).getText().toString());

        messages.findViewById(R.id.my_msg_at_me).performClick();
        assertEquals(ActivityAtMeList.class.getName(), shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
    }
}
