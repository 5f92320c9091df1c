package com.qihoo.dr.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** A video that appears in DCIM joins the album in time order, once, under its day's header. */
@RunWith(RobolectricTestRunner.class)
public class LocalVideoListTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private String file(String name) throws Exception {
        File f = dir.newFile(name);
        return f.getPath();
    }

    @Test
    public void addedVideoGoesInTimeOrderOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        long day = 24L * 3600 * 1000;
        LocalVideoList list = new LocalVideoList();
        assertTrue(list.onAddFile(context, file((now - 40 * day) + ".mp4")));
        assertTrue(list.onAddFile(context, file((now - 1000) + ".mp4")));
        String older = file((now - 2000) + ".mp4");
        assertTrue(list.onAddFile(context, older));

        assertEquals(3, list.getCount());
        assertEquals(now - 1000, list.get(0).getTimestamp());
        assertEquals(older, list.get(1).getPath());
        // Today's two share a section; the old one has its own.
        assertEquals(list.get(0).getSelectedIndex(), list.get(1).getSelectedIndex());
        assertTrue(list.get(2).getSelectedIndex() != list.get(0).getSelectedIndex());

        // The same file is not added twice.
        assertFalse(list.onAddFile(context, older));
        assertEquals(3, list.getCount());

        list.onItemDeleted(older);
        assertEquals(2, list.getCount());
    }
}
