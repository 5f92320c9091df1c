/*
 * Full-screen dialog that shows one ad image. Tapping the image opens the ad's URL in the in-app
 * web view and closes the dialog; tapping the close button only closes it. show resets the opened
 * flag, loads the image and saves the ad URL through SmallAdHelper. dismiss logs an analytics
 * event recording whether the ad was opened. setAd must be called before show, because show is
 * where the image is loaded.
 */
package com.qihoo.drive;

import com.qihoo.drive.DrAccount.WebViewActivity;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.pojo.JavaBean.SmallAd;
import com.qihoo.dr.utils.Analytics;

/**
 * 插屏小广告Dialog
 */

public class SmallAdDialog extends Dialog {

    private Activity activity;
    private View rootView;
    private View closeButton;
    private SimpleDraweeView imageView;

    private SmallAd ad;

    /**
     * True once openAdLink has started the web page; reset on each show and reported by dismiss.
     */
    private boolean opened = false;

    public SmallAdDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public SmallAdDialog(Activity activity) {
        // Uses the sign-in dialog theme and keeps the activity in a field.
        this(activity, R.style.sign_in_dialog);

        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Zero decor padding plus MATCH_PARENT in both directions lets the layout cover the whole
        // window.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        setContentView(R.layout.dialog_small_ad);

        initViews();
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Logged as an empty ID when no ad is set, so the event still carries a value.
        String adUrl = "";
        if (ad != null) {
            adUrl = ad.url;
        }

        // Logged on every dismiss, whether it comes from the close button or from tapping the
        // image.
        Analytics.StatAgentHelper.onEventWithTwoParams(getContext(),
                "interstitial_ad", "operation",
                (opened ? "open" : "unopen"),
                "ID", adUrl);
    }

    private void initViews() {
        rootView = findViewById(R.id.root_view);

        closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        imageView = findViewById(R.id.image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link opens before dismiss so that opened is already true when dismiss logs
                // the event.
                openAdLink();

                dismiss();
            }
        });
    }

    private void openAdLink() {
        // With no ad or an empty URL nothing is launched and opened stays false, so the event
        // reports the ad as unopened.
        if (ad == null || TextUtils.isEmpty(ad.url))
            return;

        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("url", ad.url);
        intent.putExtra("title", ad.title);
        intent.putExtra("AUTO_CLOSE_OPEN_OTHER_BROWSER", true);
        AccountManager accountManager= AccountManager.getInstance();
        // Account values are added only for a logged-in user.
        if (accountManager != null && accountManager.isLoggedIn()) {
            intent.putExtra("Q", accountManager.getQ());
            intent.putExtra("T", accountManager.getT());
            intent.putExtra("KEY_NICK_NAME", accountManager.getNickName());
            intent.putExtra("qid", accountManager.getQid());
        }
        getContext().startActivity(intent);

        // Set only after startActivity has returned.
        opened = true;
    }

    public void setAd(SmallAd ad) {
        this.ad = ad;
    }

    @Override
    public void show() {
        opened = false;
        // On the first show, super.show runs onCreate, which binds imageView, so the image can
        // only be set after this call.
        super.show();

        if (ad != null) {
            // An empty picture address leaves the view's current image in place.
            if (!TextUtils.isEmpty(ad.pic)) {
                imageView.setImageURI(Uri.parse(ad.pic));
            }

            // Saved every time the dialog is shown with an ad, even when the ad has no picture.
            SmallAdHelper.saveLastAdUrl(getContext(), ad.url);
        }
    }
}
