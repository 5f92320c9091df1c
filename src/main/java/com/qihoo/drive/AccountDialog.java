/*
 * Shows a full-screen account page with the stored nickname and avatar, where the user can go
 * back, log out, rename or pick a new avatar. A new avatar can arrive in two ways: the image
 * picker reports a crop through CropResultDispatcher to onImageCropped, or the host forwards
 * activity results to handleActivityResult, where request 6 (the code cropImage uses) brings the
 * bitmap back in the "data" extra. Both ways end in onAvatarChanged. onCreate registers the crop
 * callback and an account-change receiver, and onDetachedFromWindow removes both.
 */
package com.qihoo.drive;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.ImagePicker.CropResultDispatcher;
import com.qihoo.dr.ImagePicker.PickerActivity;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.ImageUtil;
import com.qihoo.dr.utils.fresco.FrescoUtils;

import java.io.File;

public class AccountDialog extends Dialog implements View.OnClickListener, CropResultDispatcher.ImageCallback {

    private TextView userNameView;
    private ImageView headImage;
    /**
     * Starts empty, and setUserName turns null into empty, so keepNickname and
     * NicknameDialog.setNickname never get null from this field.
     */
    private String userName = "";
    /**
     * Set only when the constructor's context is an Activity, otherwise it stays null;
     * openImagePicker, NicknameDialog and UserCancelPopup all use this value, and only cropImage
     * checks it for null.
     */
    private Activity activity;
    private FragmentSetting setting;
    /**
     * Holds the latest bitmap from either avatar path before it is passed to onAvatarChanged.
     */
    private Bitmap avatarBitmap;
    private AvatarCallback callback;
    private NicknameListener nicknameListener;
    /**
     * Registered for account-change broadcasts in onCreate; any broadcast it receives closes the
     * dialog, so the page never keeps showing an account that has changed.
     */
    private BroadcastReceiver accountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismiss();
        }
    };

    public AccountDialog(Context context) {
        // The fullscreen_dialog style sets the base look; onCreate also forces the window to
        // MATCH_PARENT in both directions.
        super(context, R.style.fullscreen_dialog);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    public void setCallback(AvatarCallback callback) {
        this.callback = callback;
    }

    public void setNicknameListener(NicknameListener nicknameListener) {
        this.nicknameListener = nicknameListener;
    }

    /**
     * Safe to call before or after onCreate: before, the value is kept and shown once onCreate
     * finds the view; after, the view is updated at once.
     */
    public void setUserName(String user_name) {
        if (user_name == null) {
            userName = "";
        } else {
            userName = user_name;
        }

        if (userNameView != null) {
            // The view shows the text returned by keepNickname, while userName keeps the raw value
            // that NicknameDialog is later seeded with.
            userNameView.setText(CommonUtils.keepNickname(userName));
        }
    }

    public void setSetting(FragmentSetting fragmentSetting) {
        setting = fragmentSetting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Clearing the decor padding and setting MATCH_PARENT width and height makes the window
        // fill the screen instead of taking the default dialog size.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        CommonUtils.setStatusBarBgTransparent(window, null, true);

        setContentView(R.layout.dialog_account);

        userNameView = (TextView) findViewById(R.id.account_user_name);

        if (userNameView != null) {
            userNameView.setText(CommonUtils.keepNickname(userName));
        }


        //qihoo account
        headImage = (ImageView) findViewById(R.id.account_head_image);
        // The avatar is loaded only if the account manager exists, its avatar path is non-null and
        // that file exists; in every other case the layout's default image stays.
        if (headImage != null) {
            AccountManager accountService = DrApplication.getInstance().getAccountManager();
            if (accountService != null) {
                String avatarPath = accountService.getAvatarPath();
                if (avatarPath != null && new File(avatarPath).exists()) {
                    Uri uri = FrescoUtils.toFileUri(accountService.getAvatarPath());
                    headImage.setImageURI(uri);
                }
            }
        }

        findViewById(R.id.btnBack).setOnClickListener(this);
        ((TextView)findViewById(R.id.textTitle)).setText(R.string.my360account);
        findViewById(R.id.layoutChangeHeadImage).setOnClickListener(this);
        findViewById(R.id.layoutChangeUserName).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);

        // btnMore is made visible and used to open the account-cancel popup; a tap that
        // CommonUtils.isDoubleClick reports as a double click is ignored.
        View userCancelButton = findViewById(R.id.btnMore);
        userCancelButton.setVisibility(View.VISIBLE);
        userCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonUtils.isDoubleClick()) {
                    return;
                }
                showCancelPopup(view);
            }
        });


        // Lets results from the picker opened by openImagePicker reach onImageCropped. The
        // dispatcher is shared through getInstance, so this must be paired with the removal in
        // onDetachedFromWindow, or the dispatcher would keep holding this dialog.
        CropResultDispatcher.getInstance().addCallback(this);

        registerAccountReceiver();
    }

    /**
     * Public, so the host can also register or unregister the receiver outside onCreate and
     * onDetachedFromWindow.
     */
    public void registerAccountReceiver() {
        BroadcastUtils.registerAccountChangeReceiver(getContext(), accountReceiver);
    }

    public void unregisterAccountReceiver() {
        BroadcastUtils.unregisterReceiver(getContext(), accountReceiver);
    }

    private void showCancelPopup(View view) {
        AppLog.warn("AccountDialog", "showCancelPopup getOwnerActivity = " + getOwnerActivity() + " mActivity = " + activity);
        // The popup is built from the activity field, which is null when the dialog was created
        // with a non-Activity context.
        UserCancelPopup popup = UserCancelPopup.create(activity);
        popup.show(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                dismiss();
                break;

            case R.id.btn_logout:
                // The static logout runs first and sends its broadcast; only then does the dialog
                // close.
                logout(getContext());
                dismiss();
                break;

            case R.id.layoutChangeHeadImage:
                openImagePicker();
                break;

            case R.id.layoutChangeUserName:
                // The click handler reads etNickName from the NicknameDialog's own view, shows it
                // here through setUserName and then passes the same raw text to nicknameListener.
                NicknameDialog nicknameDialog = new NicknameDialog(activity, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface nicknameDlg, int which) {
                        TextView textView = (TextView) ((Dialog) nicknameDlg).findViewById(R.id.etNickName);
                        String nickName = textView.getText().toString();
                        setUserName(nickName);
                        if (nicknameListener != null) {
                            nicknameListener.onNicknameChanged(nickName);
                        }
                    }
                });
                nicknameDialog.setNickname(userName);
                nicknameDialog.show();
                break;

            default:
                break;
        }
    }

    private void openImagePicker() {
        // Started with plain startActivity and a crop size extra of 200; the result comes back
        // through CropResultDispatcher, not through onActivityResult.
        Intent intent = new Intent(activity, PickerActivity.class);
        intent.putExtra("ARG_CROP_IAMGE_SIZE", 200);
        activity.startActivity(intent);
    }

    @Override
    public void onDetachedFromWindow() {
        AppLog.warn("AccountDialog", "onDetachedFromWindow");
        super.onDetachedFromWindow();
        // The crop callback and the account receiver are removed here so that neither keeps
        // calling into a dialog that is no longer on screen.
        CropResultDispatcher.getInstance().removeCallback(this);

        unregisterAccountReceiver();
    }

    @Override
    public void onImageCropped(Bitmap bitmap, float v) {
        setAvatar(bitmap);
    }


    /**
     * Not an override, so the host must forward its results here. Request 4 crops faceImage.jpg
     * from the base directory when the result is RESULT_OK; request 5 crops the URI returned in
     * data; request 6 is the code cropImage uses, so its extras hold the cropped bitmap. Requests
     * 5 and 6 check only that data is non-null, not resultCode.
     */
    public void handleActivityResult(int requestCode, int resultCode,
                                     Intent data) {
        switch (requestCode) {

            case 4: {
                if (resultCode == Activity.RESULT_OK) {
                    File temp = new File(DirectoryConfig.getInstance().getBaseDir(), "faceImage.jpg");
                    Uri uri = Uri.fromFile(temp);
                    cropImage(uri);
                }
                break;

            }
            case 5: {
                if (data != null) {
                    cropImage(data.getData());
                }
                break;
            }
            case 6: {
                if (data != null) {
                    setCropImage(data);
                }
                break;
            }
        }
    }

    /**
     * Asks for a 1:1 crop with 150 by 150 output and return-data true, so the bitmap comes back
     * inline in the "data" extra that setCropImage reads. If activity is null, nothing is started.
     */
    public void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        if (activity != null) {
            activity.startActivityForResult(intent, 6);
        }
    }

    private void setCropImage(Intent data) {
        Bundle extras = data.getExtras();

        if (extras != null) {
            // If the extras hold no "data" bitmap, nothing changes.
            avatarBitmap = extras.getParcelable("data");
            if (avatarBitmap != null) {
                onAvatarChanged(avatarBitmap);
            }
        }
    }

    /** Keeps the new avatar at the account's avatar path and tells the Mine page to show it. */
    private void onAvatarChanged(Bitmap avatarBitmap) {
        AccountManager accountService = DrApplication.getInstance().getAccountManager();
        String avatarPath = accountService == null ? null : accountService.getAvatarPath();
        // The view and the broadcast are updated only after the JPEG save succeeds; if there is no
        // account manager or no path, or the save fails, the screen keeps the old avatar.
        if (avatarPath != null && ImageUtil.saveBitmapToFile(avatarBitmap, Bitmap.CompressFormat.JPEG, 100, avatarPath)) {
            if (headImage != null) {
                headImage.setImageBitmap(avatarBitmap);
            }
            BroadcastUtils.sendHeadImageBroadcast(getContext(), avatarPath);
        }
    }

    private void setAvatar(Bitmap bitmap) {
        avatarBitmap = bitmap;
        if (avatarBitmap != null) {
            onAvatarChanged(avatarBitmap);
        }
    }

    /**
     * Static, so it can be called without a dialog. It returns silently when there is no account
     * manager; otherwise it logs out only a logged-in account but sends the logout broadcast
     * either way.
     */
    public static void logout(Context context) {
        AccountManager accountService = DrApplication.getInstance().getAccountManager();
        if (accountService == null) {
            return;
        }
        if (accountService.isLogin()) {
            accountService.logout();
        }

        BroadcastUtils.sendLogoutBroadcast(context);
    }


    public interface AvatarCallback {
    }

    /**
     * Called with the raw text from the edit field after this dialog has shown it.
     */
    public interface NicknameListener {
        void onNicknameChanged(String nickname);
    }
}
