/*
 * Signs a user in, opens the account dialog and pushes a 200 by 200 bitmap through the crop-result
 * dispatcher, as a finished crop would. The test checks that the avatar file exists at the path
 * the account manager reports and that exactly one head-image broadcast carries that path. It then
 * dismisses the dialog and checks that a second result, dispatched after dismiss, adds no further
 * broadcast.
 */
package com.qihoo.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.ImagePicker.CropResultDispatcher;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo360.accounts.SignInService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** A cropped avatar becomes the account's avatar and the Mine page is told where it is. */
@RunWith(RobolectricTestRunner.class)
public class AccountDialogAvatarTest {

    /** AccountManager keeps the first application it is given in a static; each test has its own. */
    @Before
    @After
    public void forgetAccountManager() throws Exception {
        // The field is private, so it is reached by reflection; with it null, the next init takes
        // the current test's application.
        Field instance = AccountManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void croppedAvatarIsKeptAndAnnouncedWhileTheDialogIsOpen() {
        Context app = RuntimeEnvironment.getApplication();
        SignInService.User user = new SignInService.User();
        user.qid = "42";
        user.q = "q";
        user.t = "t";
        // The sign-in is stored before the account manager is initialised from the same
        // application.
        new SignInService(app).signIn(user);
        AccountManager.init(app);
        final List<String> announced = new ArrayList<>();
        BroadcastUtils.registerHeadImageReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced.add(intent.getStringExtra("ARG_HEAD_IMAGE_BITMAP"));
            }
        });

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AccountDialog dialog = new AccountDialog(activity);
        dialog.show();
        CropResultDispatcher.getInstance().dispatchResult(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), 0);
        // Idling the main looper lets work posted by the dispatch run, including the broadcast,
        // before the assertions read its effects.
        shadowOf(Looper.getMainLooper()).idle();

        String avatarPath = AccountManager.getInstance().getAvatarPath();
        assertEquals(1, announced.size());
        assertEquals(avatarPath, announced.get(0));
        assertTrue(new File(avatarPath).exists());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Decoding only the bounds reads the width from the file without building a bitmap; 200
        // matches the bitmap that was dispatched.
        BitmapFactory.decodeFile(avatarPath, bounds);
        assertEquals(200, bounds.outWidth);

        // A closed dialog no longer takes crop results.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismiss is idled first, so the dialog's close handling has run before this second, 10 by
        // 10 result is sent.
        CropResultDispatcher.getInstance().dispatchResult(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, announced.size());
    }
}
