package com.qihoo.dr.ShareVideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** C1: the album lists the DCIM videos long and big enough to keep, and drops a deleted one. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLocalVideoTest {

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
    public void listsKeptVideosAndDropsDeletedOne() throws Exception {
        String kept = video("1500000000000.mp4", 200 * 1024, "5000");
        video("1500000001000.mp4", 200 * 1024, "500");   // under a second
        video("1500000002000.mp4", 10 * 1024, "5000");   // under 100 KiB
        video("1500000003000.txt", 200 * 1024, "5000");  // not an .mp4

        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("ARG_NEED_EDIT", true);
        ActivityLocalVideo activity = Robolectric.buildActivity(ActivityLocalVideo.class, intent)
                .setup().get();
        GridView grid = activity.findViewById(R.id.GridView_tumbnail);
        for (int i = 0; i < 200 && grid.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(1, grid.getAdapter().getCount());

        // The player announces a deleted video; the album drops it and shows its empty view.
        com.qihoo.dr.utils.BroadcastUtils.notifyMediaDeleted(activity, kept);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.local_video_empty_view).getVisibility());
    }
}
