/*
 * Shows the QR move-car screen with a help button, an OK button that returns RESULT_OK, and an ad
 * banner. loadAd fetches the ad configuration through IotHttpClient, parses it with Gson into
 * adConfig, and showAd then loads its icon into the banner. A tap on the banner opens adConfig
 * through WebEntryLauncher once it has loaded. The launcher is created first in onCreate and
 * released in finish.
 */
package com.qihoo.dr.community;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.appmodel.webconfiguration.WebConfigH5Entry;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.IotHttpClient;
import com.qihoo.dr.utils.fresco.ThumbDraweeView;
import com.qihoo.dr.utils.ui.KeepScreenActivity;

public class ActivityQRMoveCar extends KeepScreenActivity {

    private WebConfigH5Entry adConfig;
    private ThumbDraweeView adView;

    private WebEntryLauncher adPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adPresenter = new WebEntryLauncher(this);
        setContentView(AppResources.CommunityLayoutRes.activity_qr_move_car);
        CommonUtils.setStatusBarBgTransparent(getWindow(), this, true);

        findViewById(AppResources.ViewIds.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(AppResources.ViewIds.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK is set only here; the back button finishes without setting a result.
                setResult(RESULT_OK);
                finish();
            }
        });

        ImageView moreButton = (ImageView) findViewById(AppResources.ViewIds.btnMore);
        moreButton.setImageResource(AppResources.Drawable2.qr_move_car_help);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://app.example/h5/movecar/faq.html";
                // Opens a fixed help page through AccountManager.openUrl.
                AccountManager.openUrl(ActivityQRMoveCar.this, "", url);
            }
        });
        ((TextView) findViewById(AppResources.ViewIds.textTitle)).setText(AppResources.CommunityStringRes.activity_title_qr_move_car);

        adView = (ThumbDraweeView) findViewById(AppResources.ViewIds.ad);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the ad config has loaded, or after loading failed, do nothing.
                if (adConfig != null) {
                    adPresenter.open(false, false, null, adConfig);
                }
            }
        });

        loadAd();

    }

    private void loadAd() {
        IotHttpClient.getQRMoveCarAd(this, new IotHttpClient.RequestCallback() {
            @Override
            public void onSuccess(Object... results) {
                try {
                    // An empty result shows no ad; a parse error or a non-string first result is
                    // logged and ignored.
                    if (results == null || results.length <= 0) {
                        return;
                    }

                    String json = (String) results[0];
                    adConfig = new Gson().fromJson(json, WebConfigH5Entry.class);
                    showAd();
                } catch (Throwable e) {
                    AppLog.error("ActivityQRMoveCar", "getQRMoveCarAd");
                }
            }

            // Request failures are ignored and no ad image is loaded.
            @Override
            public void onFail(int errno, String errorMsg) {

            }
        });

    }

    private void showAd() {
        if (this.adConfig == null) {
            return;
        }

        // Requests the icon at the banner's current pixel width, passing 0 as the height.
        adView.setImageURIWithSize(Uri.parse(adConfig.getIconUrl()), adView.getWidth(), 0);
    }

    @Override
    public void finish() {
        super.finish();
        // Back and OK both close the screen through here, so the launcher is released when either
        // is used.
        adPresenter.release();
    }
}
