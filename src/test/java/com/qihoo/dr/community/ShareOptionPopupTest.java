/*
 * Robolectric tests for the feed's post menu and the download album. The first test loads a
 * one-post feed and opens the post's option menu. It taps "copy link" in the popup and reads the
 * clipboard, which must hold the share link built from the configured host and the post's id 7.
 * The second test checks that the album path from DirectoryConfig is already a directory when it
 * is handed out.
 */
package com.qihoo.dr.community;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.qihoo.dr.utils.DirectoryConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** A feed post's option menu copies the post's share link. */
@RunWith(RobolectricTestRunner.class)
public class ShareOptionPopupTest {

    @After
    public void tearDown() throws Exception {
        LocalApi.stop();
    }

    @Test
    public void feedPostOptionCopiesShareLink() throws Exception {
        LocalApi api = LocalApi.start();
        // This is the host the copied link must start from. It is set before the page loads.
        Constants2.wapHost = "wap.service.example";
        api.reply("api.service.example/share_publics/channel_selected", "{\"errcode\":0,\"data\":{\"max_id\":\"7\","
                + "\"lists\":[{\"id\":\"7\",\"qid\":\"42\",\"nickName\":\"Road Runner\",\"message\":\"Rain\"}]}}");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentRecommend page = new FragmentRecommend();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ShadowLooper.idleMainLooper();
        page.setUserVisibleHint(true);
        api.await("GET api.service.example/share_publics/channel_selected");

        ListView feed = activity.findViewById(AppResources.ViewIds.community_photo_list_view);
        // getChildAt counts header rows as well, so skipping getHeaderViewsCount gives the first
        // post's row.
        View post = feed.getChildAt(feed.getHeaderViewsCount());
        post.findViewById(AppResources.ViewIds.btn_option).performClick();
        // A second tap within 800 ms (of the wall clock) counts as a double click and is ignored.
        Thread.sleep(900);
        ShadowLooper.idleMainLooper();
        // The option tap opened a popup, and the copy button is looked up in the latest one.
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(AppResources.ViewIds.tv_copyUrl).performClick();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The link is the host followed by the detail path and the post id 7.
        assertTrue(copied, copied.contains("https://wap.service.example/share/h5/detail/7"));
    }

    /** The album a post's photo or video is downloaded into is there as soon as its path is handed out. */
    @Test
    public void downloadAlbumIsThereAtOnce() {
        // Only the path is requested, and nothing creates the folder in the test, so it must
        // already exist.
        assertTrue(new File(DirectoryConfig.getInstance().getAlbumDir()).isDirectory());
    }
}
