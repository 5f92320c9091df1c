/*
 * Drives the avatar flow through two activities. PickerActivity, started with a crop size, asks
 * the gallery for an image, copies the returned content to a file, starts CropActivity with that
 * path and size, and finishes; a cancelled pick finishes it without starting any explicit
 * activity. CropActivity loads a two-colour PNG, and pressing OK must hand one bitmap of the asked
 * size to CropResultDispatcher's callbacks, with pixels showing which part of the picture was cut.
 */
package com.qihoo.dr.ImagePicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;


import com.qihoo.drive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The avatar is picked from the gallery, handed to the crop screen, and cut from its crop box. */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {

    @Test
    public void pickedPictureGoesToCropWithTheAskedSize() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The size 150 must reach the crop intent unchanged.
        Intent start = new Intent(app, PickerActivity.class).putExtra("ARG_CROP_IAMGE_SIZE", 150);
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, start).setup().get();
        ShadowActivity shadow = shadowOf(picker);
        // The gallery is started for a result, so its intent is needed to answer it.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        byte[] picture = {1, 2, 3, 4, 5};
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The bytes are registered under the URI, so the picker reads them through the
        // ContentResolver.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        Intent crop = shadow.getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(150, crop.getIntExtra("ARG_CROP_IAMGE_SIZE", 0));
        // The five bytes are not a valid image, so an exact match shows the picker copies the
        // stream to the file as it is.
        assertArrayEquals(picture, Files.readAllBytes(new File(crop.getStringExtra("key_pic_path")).toPath()));
        assertTrue(picker.isFinishing());

        // Backing out of the gallery closes the picker without a crop screen.
        PickerActivity cancelled = Robolectric.buildActivity(PickerActivity.class, start).setup().get();
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        // Every activity started after a cancel must be implicit, so CropActivity is never opened.
        for (Intent started; (started = shadowOf(cancelled).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
        assertTrue(cancelled.isFinishing());
    }

    /**
     * Native graphics mode makes setPixel, compress and decoding work on real pixels, which the
     * colour checks need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void okHandsOnTheBoxCutFromTheShownPicture() throws Exception {
        // 200 x 100: red left half, blue right half. Shown to cover the centred square box, the box
        // holds the middle 100 x 100, so half red, half blue.
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                picture.setPixel(x, y, x < 100 ? Color.RED : Color.BLUE);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop_source.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the colours come back exact.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)
                .putExtra("key_pic_path", file.getPath()).putExtra("ARG_CROP_IAMGE_SIZE", 80);
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, start).setup().get();
        // Loading is asynchronous: the loop polls up to 500 times 10 ms, about 5 s, and idles the
        // main looper so posted results are delivered.
        for (int i = 0; i < 500 && !crop.cropFragment.isLoadFinished(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(crop.cropFragment.isLoadFailed());
        final List<Bitmap> results = new ArrayList<>();
        CropResultDispatcher.ImageCallback callback = new CropResultDispatcher.ImageCallback() {
            @Override
            public void onImageCropped(Bitmap bitmap, float v) {
                results.add(bitmap);
            }
        };
        // The callback is added just before the click and removed after it, so the shared
        // dispatcher keeps no reference once the test ends; the results are read right after the
        // click, so the dispatch must happen during performClick.
        CropResultDispatcher.getInstance().addCallback(callback);
        crop.findViewById(R.id.btnOk).performClick();
        CropResultDispatcher.getInstance().removeCallback(callback);

        assertTrue(crop.isFinishing());
        assertEquals(1, results.size());
        Bitmap cropped = results.get(0);
        // The box covers picture x 50 to 150, and its 100 pixels are scaled to the asked 80, so
        // each output pixel spans 1.25 picture pixels.
        assertEquals(80, cropped.getWidth());
        assertEquals(80, cropped.getHeight());
        // Output x 20 maps to picture x 50 + 20 * 1.25 = 75, which is red; x 60 maps to 125, which
        // is blue.
        assertEquals(Color.RED, cropped.getPixel(20, 40));
        assertEquals(Color.BLUE, cropped.getPixel(60, 40));
        // The corners check the edges of the box: x 2 maps to 52.5, which is red, and x 77 maps to
        // 146.25, which is blue.
        assertEquals(Color.RED, cropped.getPixel(2, 2));
        assertEquals(Color.BLUE, cropped.getPixel(77, 77));
    }
}
