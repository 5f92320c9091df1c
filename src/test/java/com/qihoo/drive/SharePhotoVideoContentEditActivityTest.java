/*
 * Drives the share editor end to end against a LocalApi whose reply calls fix the JSON body
 * returned for a path, and whose await and requests expose what was sent. Each post test signs a
 * user in, puts a photo or video path in the intent, types text, ticks the protocol box and clicks
 * Done, then reads the request bodies. The photo case also feeds back a picked place and catches
 * the publish broadcast. The video case confirms a dialog and follows the upload request, block
 * and commit before the post. A third case feeds a denied permission to the location picker, and
 * the After hook stops the LocalApi after each test.
 */
package com.qihoo.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.qihoo.dr.community.LocalApi;
import com.qihoo.dr.pojo.GPSInfo;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Photo and video posts go out to the community API with their text. */
@RunWith(RobolectricTestRunner.class)
public class SharePhotoVideoContentEditActivityTest {
    /**
     * A fresh folder for each test holds the media files, so a name such as IMG_1.jpg can be
     * looked for in the request body without clashing with another run.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs after every test, passed or failed, so the LocalApi a test started never carries over
     * into the next one.
     */
    @After
    public void stop() throws Exception {
        LocalApi.stop();
    }

    /**
     * Stores an account through SignInService so the editor sees a logged-in poster; none of these
     * values is asserted later.
     */
    private static void signIn() {
        SignInService.User user = new SignInService.User();
        user.qid = "42";
        user.q = "q";
        user.t = "t";
        user.mobile = "13800000000";
        new SignInService(RuntimeEnvironment.getApplication()).signIn(user);
    }

    /**
     * Covers three things in order: Done refusing while the protocol box is clear, the picked
     * place reaching the request, and the publish broadcast after success.
     */
    @Test
    public void photoPostIsPublishedOnceTheProtocolIsAgreed() throws Exception {
        // The data id 9 in this reply is the id the publish broadcast is expected to carry at the
        // end.
        LocalApi api = LocalApi.start();
        api.reply("api.service.example/share/photo", "{\"retcode\":0,\"data\":{\"id\":\"9\",\"photo_id\":\"p9\"}}");
        signIn();
        // One byte is enough, because only the file name is looked for in the request.
        File photo = tmp.newFile("IMG_1.jpg");
        Files.write(photo.toPath(), new byte[]{1});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharePhotoVideoContentEditActivity.class);
        intent.putExtra("ARG_IMAGE_URL", photo.getPath());
        intent.putExtra("ARG_FROM_ACTIVITY", ActivityMain.class.getName());
        final List<ShareVideoResult> published = new ArrayList<>();
        // Registered before the activity starts so the broadcast sent after success is caught; the
        // list is final so the anonymous receiver can add to it.
        BroadcastUtils.registerPublishReceiver(RuntimeEnvironment.getApplication(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                published.add((ShareVideoResult) intent.getParcelableExtra("ARG_DATA"));
            }
        });
        // setup() runs the activity through create, start and resume, so its views exist and take
        // clicks.
        SharePhotoVideoContentEditActivity activity =
                Robolectric.buildActivity(SharePhotoVideoContentEditActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.tv_content)).setText("On the road");
        // the place picker hands back the place picked from its list
        activity.findViewById(R.id.select_location).performClick();
        // The picker is not driven here: receiveResult hands this hand-made place to the editor as
        // the answer to the intent the location click started.
        GPSInfo place = new GPSInfo();
        place.addr = "4 Jingshan Front St(Palace Museum)";
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new Intent().putExtra("RESULT_LOC", place));
        // The button reads as disabled, yet performClick still reaches its listener, which answers
        // with the protocol tip as a toast.
        assertFalse(activity.findViewById(R.id.btnDone).isEnabled());
        activity.findViewById(R.id.btnDone).performClick();
        assertEquals(activity.getString(R.string.share_edit_content_check_user_protocal_tips), ShadowToast.getTextOfLatestToast());

        ((CheckBox) activity.findViewById(R.id.user_protocal_check)).setChecked(true);
        activity.findViewById(R.id.btnDone).performClick();
        // await waits for the POST to the photo path and returns its text, so the checks below see
        // what the editor actually sent.
        String request = api.await("POST api.service.example/share/photo");
        assertTrue(request, request.contains("On the road") && request.contains("IMG_1.jpg")
                && request.contains("4 Jingshan Front St(Palace Museum)"));
        // After the post succeeds the editor finishes, and by now the receiver holds the broadcast
        // result.
        assertTrue(activity.isFinishing());
        // ActivityMain offers the new post (the server's id, the text typed) for sharing on.
        assertEquals("9", published.get(0).id);
        assertEquals("On the road", published.get(0).message);
    }

    /** Over mobile data a video post asks first, then goes up in the blocks the server asks for. */
    @Test
    public void videoPostOverMobileDataIsConfirmedThenUploadedInBlocks() throws Exception {
        // The first reply hands back upload key k1, a commit URL and one block from 0 to 3 with
        // its own URL; the block and commit replies report success, and the commit's data gives
        // the v1.mp4 URL the final post must carry.
        LocalApi api = LocalApi.start();
        String here = "https://api.service.example";
        api.reply("api.service.example/share/multiupload_request", "{\"errorCode\":0,\"upload_key\":\"k1\",\"commit_url\":\"" + here
                + "/commit\",\"block_heads\":[{\"begin\":0,\"end\":3,\"next_block_url\":\"" + here + "/block\"}]}");
        api.reply("api.service.example/block", "{\"errorCode\":0}");
        api.reply("api.service.example/commit", "{\"errorCode\":0,\"data\":{\"url\":\"" + here + "/v1.mp4\"}}");
        api.reply("api.service.example/share/video", "{\"retcode\":0,\"data\":{\"id\":\"7\"}}");
        signIn();
        File video = tmp.newFile("V_1.mp4");
        // Three bytes, matching the block from 0 to 3 that the first reply describes.
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        // Registers a 4 by 4 frame at time 0 for this path, so a frame asked of the metadata
        // reader for the video comes back as a bitmap.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.getPath()), 0,
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharePhotoVideoContentEditActivity.class);
        intent.putExtra("ARG_VIDEO_URL", video.getPath());
        SharePhotoVideoContentEditActivity activity =
                Robolectric.buildActivity(SharePhotoVideoContentEditActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.tv_content)).setText("Clip");
        ((CheckBox) activity.findViewById(R.id.user_protocal_check)).setChecked(true);
        activity.findViewById(R.id.btnDone).performClick();
        // The dialog raised by Done must be confirmed with its OK button before anything is sent.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        String post = api.await("POST api.service.example/share/video");
        // The commit must carry upload_key=k1 from the first reply, which shows the key passing
        // from the upload request to the commit.
        assertTrue(api.requests.toString(), api.requests.toString().contains("POST api.service.example/commit upload_key=k1"));
        assertTrue(post, post.contains("Clip") && post.contains(here + "/v1.mp4"));
    }

    /** A place picker denied the location permission stops locating and offers the retry tip. */
    @Test
    public void placePickerRefusedLocationOffersRetry() {
        // The denial is set on the application as well, so the picker's own permission check
        // matches the denied result fed in below.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityShareEditLocationSelect picker = Robolectric.buildActivity(ActivityShareEditLocationSelect.class).setup().get();

        // Calls the callback directly with request code 3 and a denied grant, as the system would
        // after the prompt.
        picker.onRequestPermissionsResult(3, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Idling runs whatever the picker posted in answer, so the tip's visibility is settled
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.location_fail_tips).getVisibility());
    }
}
