/*
 * Opens the system picker for an image on first creation. It copies the chosen content into a
 * fixed file in the app's cache directory, then starts CropActivity with that file's path and the
 * crop size it was given, or 200 by default. It finishes after any result for its request, whether
 * the pick succeeded, was cancelled or could not be copied.
 */
package com.qihoo.dr.ImagePicker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.qihoo.dr.community.ResultForwardFragment;
import com.qihoo.dr.utils.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick one picture from the phone's gallery, then opens CropActivity on it with the
 * crop size this activity was started with ("ARG_CROP_IAMGE_SIZE").
 */
public class PickerActivity extends ResultForwardFragment {
    private static final String TAG = "PickerActivity";
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picker is only launched on a fresh start, so a recreated activity does not open a
        // second picker over the first.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            String picPath = copyToCache(data.getData());
            if (picPath != null) {
                Intent crop = new Intent(this, CropActivity.class);
                crop.putExtra("key_pic_path", picPath);
                // The size is read from this activity's own intent and passed on under the same
                // key.
                crop.putExtra("ARG_CROP_IAMGE_SIZE", getIntent().getIntExtra("ARG_CROP_IAMGE_SIZE", 200));
                startActivity(crop);
            }
        }
        // Runs on success, cancel and copy failure alike, so this screen never stays behind once
        // the picker returns.
        finish();
    }

    /** The picked picture as a file CropActivity can read; null when it cannot be read. */
    private String copyToCache(Uri uri) {
        // The file name is fixed, so each pick overwrites the previous copy.
        File file = new File(getCacheDir(), "picked_image");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (Exception e) {
            AppLog.warnWithTrace(TAG, "copyToCache", e);
            return null;
        }
    }
}
