package com.qihoo.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.qihoo.dr.community.LocalApi;
import com.qihoo.dr.pojo.ShareVideoResult;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo360.accounts.SignInService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** C4: a photo post goes out, with its text, once the user protocol is agreed to, and is offered for sharing on. */
@RunWith(RobolectricTestRunner.class)
public class SharePhotoVideoContentEditActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void stop() throws Exception {
        LocalApi.stop();
    }

    @Test
    public void photoPostIsPublishedOnceTheProtocolIsAgreed() throws Exception {
        LocalApi api = LocalApi.start();
        api.replies.put("/share/photo", "{\"retcode\":0,\"data\":{\"id\":\"9\",\"photo_id\":\"p9\"}}");
        SignInService.User user = new SignInService.User();
        user.qid = "42";
        user.q = "q";
        user.t = "t";
        user.mobile = "13800000000";
        new SignInService(RuntimeEnvironment.getApplication()).signIn(user);
        File photo = tmp.newFile("IMG_1.jpg");
        Files.write(photo.toPath(), new byte[]{1});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharePhotoVideoContentEditActivity.class);
        intent.putExtra("ARG_IMAGE_URL", photo.getPath());
        intent.putExtra("ARG_FROM_ACTIVITY", ActivityMain.class.getName());
        final List<ShareVideoResult> published = new ArrayList<>();
        BroadcastUtils.registerPublishReceiver(RuntimeEnvironment.getApplication(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                published.add((ShareVideoResult) intent.getParcelableExtra("ARG_DATA"));
            }
        });
        SharePhotoVideoContentEditActivity activity =
                Robolectric.buildActivity(SharePhotoVideoContentEditActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.tv_content)).setText("On the road");
        assertFalse(activity.findViewById(R.id.btnDone).isEnabled());
        activity.findViewById(R.id.btnDone).performClick();
        assertEquals(activity.getString(R.string.share_edit_content_check_user_protocal_tips), ShadowToast.getTextOfLatestToast());

        ((CheckBox) activity.findViewById(R.id.user_protocal_check)).setChecked(true);
        activity.findViewById(R.id.btnDone).performClick();
        String request = api.await("POST /share/photo");
        assertTrue(request, request.contains("On the road") && request.contains("IMG_1.jpg"));
        assertTrue(activity.isFinishing());
        // ActivityMain offers the new post (the server's id) for sharing on.
        assertEquals("9", published.get(0).id);
    }
}
