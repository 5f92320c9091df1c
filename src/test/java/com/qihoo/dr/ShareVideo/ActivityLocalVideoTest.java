/*
 * Checks the local video album's filtering and deletion. video() writes a zero-filled file into
 * the DCIM directory and registers its duration with ShadowMediaMetadataRetriever. The activity is
 * built with ARG_NEED_EDIT, and the test polls until the grid's adapter fills. It then runs the
 * select-all delete with a media provider that has no rows, and checks that the file and its grid
 * item are gone.
 */
package com.qihoo.dr.ShareVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.drive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The album lists the DCIM videos long and big enough to keep, and deletes the selected ones. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLocalVideoTest {

    /**
     * A media provider whose query returns null and whose delete and update report 0 rows.
     * Registered under "media", it leaves the album with no media-store row for the file.
     */
    public static class EmptyMediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Writes size zero bytes to name in the DCIM directory, creating the directory if needed. It
     * registers durationMs as the file's METADATA_KEY_DURATION and returns the path.
     */
    private static String video(String name, int size, String durationMs) throws IOException {
        File dir = new File(DirectoryConfig.getInstance().getDcimDir());
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        return f.getPath();
    }

    @Test
    public void listsKeptVideosAndDeletesSelected() throws Exception {
        // 200 KiB, 5 s and .mp4: this passes all three filters, while each file below fails
        // exactly one.
        String kept = video("1500000000000.mp4", 200 * 1024, "5000");
        video("1500000001000.mp4", 200 * 1024, "500");   // under a second
        video("1500000002000.mp4", 10 * 1024, "5000");   // under 100 KiB
        video("1500000003000.txt", 200 * 1024, "5000");  // not an .mp4

        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("ARG_NEED_EDIT", true);
        ActivityLocalVideo activity = Robolectric.buildActivity(ActivityLocalVideo.class, intent)
                .setup().get();
        GridView grid = activity.findViewById(R.id.GridView_tumbnail);
        // Polls about 4 s at most, running posted main-thread work, until the grid has an item.
        for (int i = 0; i < 200 && grid.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Only the kept file is listed.
        assertEquals(1, grid.getAdapter().getCount());

        // Delete: select mode, select all, delete, confirm. The phone's media store has no row
        // for the file, so the album deletes the file itself.
        ShadowContentResolver.registerProviderInternal("media", new EmptyMediaStore());
        activity.findViewById(R.id.button_delete).performClick();
        activity.findViewById(R.id.btn_select_all).performClick();
        activity.findViewById(R.id.button_delete_selected).performClick();
        // The confirm dialog is the latest dialog shown; btnOK inside it confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        // Runs the main-thread work the confirmation posted before the file and grid are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(kept).exists());
        assertEquals(0, grid.getAdapter().getCount());
        // With no items left, the album shows its empty view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.local_video_empty_view).getVisibility());
    }
}
