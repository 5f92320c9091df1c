/*
 * Checks that photos found by an album scan open in LocalPhotoViewActivity, which shows each
 * photo's file name as its title and pages between them. Each test writes small image files into
 * the DCIM directory, sets their modification times to fix their order, and scans them with a
 * LocalPhotoList. It then asks that list for its path list and opens the viewer on one photo
 * through the "Path" extra. Afterwards the test either pages forward or deletes the photo it
 * opened, and reads the title after each step.
 */
package com.qihoo.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.qihoo.dr.pojo.LocalPhotoList;
import com.qihoo.dr.utils.DirectoryConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** The album's photos open in the viewer, which pages through them under their names. */
@RunWith(RobolectricTestRunner.class)
public class LocalPhotoViewActivityTest {

    @After
    public void dropAppSingletons() throws Exception {
        // Reuses ActivityVideoTest's teardown by calling it on a new instance, so both test
        // classes drop the same app-wide singletons after each test.
        new ActivityVideoTest().dropAppSingletons();
    }

    @Test
    public void viewerPagesThroughTheAlbum() throws Exception {
        File dcim = new File(DirectoryConfig.getInstance().getDcimDir());
        dcim.mkdirs();
        final File first = new File(dcim, "IMG_1.jpg");
        File second = new File(dcim, "IMG_2.jpg");
        Files.write(first.toPath(), new byte[]{1});
        Files.write(second.toPath(), new byte[]{2});
        // The first photo gets the later time (2000000000000 ms against 1000000000000 ms); the
        // assertions below rely on IMG_1 being page 0 and IMG_2 being page 1.
        assertTrue(first.setLastModified(2000000000000L));
        assertTrue(second.setLastModified(1000000000000L));

        // As the album does before it opens the viewer: scan, then hand the list on.
        final LocalPhotoList album = new LocalPhotoList();
        // A one-element array lets the anonymous callback set a flag that the waiting condition
        // below can read.
        final boolean[] scanned = {false};
        album.startScan(RuntimeEnvironment.getApplication(), new LocalPhotoList.ScanCompleteCallBack() {
            public void scanComplete() {
                scanned[0] = true;
            }
        });
        ActivityVideoTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return scanned[0];
            }
        });
        assertEquals(2, album.getCount());
        // Runs only after the scan has finished and before the viewer is built, because the viewer
        // pages through this list.
        album.startGetAllPathList();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalPhotoViewActivity.class);
        // The "Path" extra picks which photo the viewer opens on.
        intent.putExtra("Path", first.getPath());
        // setup() takes the activity through create, start and resume, so the pager and title
        // exist before they are read.
        LocalPhotoViewActivity viewer = Robolectric.buildActivity(LocalPhotoViewActivity.class, intent).setup().get();
        TextView title = (TextView) viewer.findViewById(R.id.textTitle);
        assertEquals("IMG_1.jpg", title.getText().toString());

        ((ViewPager) viewer.findViewById(R.id.image_view_pager)).setCurrentItem(1);
        assertEquals("IMG_2.jpg", title.getText().toString());
    }

    /** Deleting the last photo of the album shows the one before it, now the last. */
    @Test
    public void deletingTheLastPhotoShowsTheNewLastOne() throws Exception {
        File dcim = new File(DirectoryConfig.getInstance().getDcimDir());
        dcim.mkdirs();
        File[] photos = {new File(dcim, "IMG_1.jpg"), new File(dcim, "IMG_2.jpg"), new File(dcim, "IMG_3.jpg")};
        for (int i = 0; i < photos.length; i++) {
            Files.write(photos[i].toPath(), new byte[]{(byte) i});
            // The times fall by 1000000000 ms per index: IMG_1 at 2000000000000, IMG_2 at
            // 1999000000000, IMG_3 at 1998000000000. This makes IMG_3 the oldest and the last
            // page.
            assertTrue(photos[i].setLastModified(2000000000000L - i * 1000000000L));
        }
        final LocalPhotoList album = new LocalPhotoList();
        final boolean[] scanned = {false};
        album.startScan(RuntimeEnvironment.getApplication(), new LocalPhotoList.ScanCompleteCallBack() {
            public void scanComplete() {
                scanned[0] = true;
            }
        });
        ActivityVideoTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return scanned[0];
            }
        });
        assertEquals(3, album.getCount());
        album.startGetAllPathList();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalPhotoViewActivity.class);
        intent.putExtra("Path", photos[2].getPath());
        LocalPhotoViewActivity viewer = Robolectric.buildActivity(LocalPhotoViewActivity.class, intent).setup().get();
        TextView title = (TextView) viewer.findViewById(R.id.textTitle);
        assertEquals("IMG_3.jpg", title.getText().toString());

        viewer.findViewById(R.id.btn_delete).performClick();
        // Deleting asks for confirmation, and the file is removed only after the dialog's OK
        // button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        assertFalse(photos[2].exists());
        // With the last page gone, the title moves back to IMG_2, which is now the final page.
        assertEquals("IMG_2.jpg", title.getText().toString());
    }
}
