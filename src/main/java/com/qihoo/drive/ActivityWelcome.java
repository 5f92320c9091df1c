/*
 * Runs the splash screen: after one-time startup work it checks on a background thread whether
 * this is a first run and whether a splash ad is available, then on the main thread chooses one of
 * three paths. With an ad it shows the image and starts a 3-second timeout; on a first domestic
 * run it shows the wizard; otherwise it opens ActivityMain after 500 ms. The skip button, ad
 * click, wizard completion and timeout all end in openMainActivity, showWizard or openAdDetail.
 * adTimeoutPending lets onResume re-arm the timeout that onPause cancels, and finish reports
 * whether the ad was opened.
 */
package com.qihoo.drive;

import com.qihoo.drive.DrAccount.WebViewActivity;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.qihoo.drive.AdHelper.AdInfo;
import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.community.ResultForwardActivity;
import com.qihoo.dr.community.helper.TagsUtils;
import com.qihoo.dr.config.AppConfig;
import com.qihoo.dr.env.SettingsPrefs;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.ImageCacheUtils;
import com.qihoo.dr.utils.analytics.StatAgentHelper;
import com.qihoo.dr.utils.ui.ScaleImageView;

public class ActivityWelcome extends ResultForwardActivity {
    private static final String TAG = "ActivityWelcome";

    /**
     * Created while the activity is constructed on the main thread, so every runnable posted here
     * runs on the UI thread.
     */
    private Handler handler = new Handler();
    private View btnSkip;
    private ScaleImageView adImageView;
    private View logoLayout;
    private View logoImage;
    private View welcomeBg;
    private WizardPage wizardPage;
    /**
     * Written by the background thread in initViews just before loadAd posts its runnable, so the
     * posted code and later clicks see the stored value.
     */
    private boolean firstRun = false;
    private AdInfo adInfo;
    private boolean adClicked = false;
    /**
     * True from the moment an ad is shown until the timeout fires or the user skips or clicks the
     * ad; onResume uses it to restore the timeout that onPause removed.
     */
    private boolean adTimeoutPending = false;

    /**
     * Failures are only logged, so a window problem never stops the splash from starting.
     */
    private void releaseWindowBackground() {
        try {
            getWindow().setBackgroundDrawable(null);
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "releaseBackgroundDrawable", e);
        }
    }

    @Override
    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {
        DrApplication.initEarly();
        adClicked = false;

        releaseWindowBackground();

        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_welcome);

        initStatusBar();
        initViews();
        StatAgentHelper.init(this);

        // Tag loading and the small-ad request happen only for the non-international build.
        if (!CommonUtils.isInternational(this)) {
            TagsUtils.loadTagsFromServer(this);
            DrApplication.getInstance().requestSmallAd();
        }

        ImageCacheUtils.loadFromServer();
    }

    private void initStatusBar() {
        try {
            // Both branches make the status bar transparent; only API 28 and above also set the
            // flags that lay content out full screen behind it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                CommonUtils.setStatusBarBgTransparent(getWindow(), this, false);
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                CommonUtils.setStatusBarBgTransparent(getWindow(), this, false);
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "initStatusBar", e);
        }
    }

    /**
     * The stat is sent only when an ad was loaded; adClicked is true only after openAdDetail, so a
     * skip or timeout reports "unopen".
     */
    @Override
    public void finish() {
        super.finish();
        if (adInfo != null) {
            StatAgentHelper.onEventWithTwoParams(this, "splash_screen_ad", "operation", adClicked ? "open" : "unopen",
                                                 "ID", adInfo.content);
        }
    }

    /**
     * Replacing the intent makes the getIntent().getData() calls in openMainActivity and
     * openAdDetail forward the newest launch data.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    private void initViews() {
        welcomeBg = findViewById(R.id.welcome_bg);
        btnSkip = findViewById(R.id.btn_skip);
        adImageView = findViewById(R.id.iv_ad);
        logoLayout = findViewById(R.id.layout_logo);
        // Cancelling the timeout first keeps it from firing later and launching a second
        // navigation; routing then matches adTimeoutRunnable.
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adTimeoutPending = false;
                handler.removeCallbacks(adTimeoutRunnable);
                if (firstRun && !CommonUtils.isInternational(ActivityWelcome.this)) {
                    showWizard();
                    return;
                }
                openMainActivity();
            }
        });

        TextView version = findViewById(R.id.tv_version);
        version.setText("V4.9.7.0");

        logoImage = findViewById(R.id.iv_welcome_logo);
        wizardPage = findViewById(R.id.wizard_page);
        wizardPage.setOnWizardPageListenter(new WizardPage.OnWizardPageListener() {
            @Override
            public void onWizardPage() {
                openMainActivity();
            }
        });

        // isFirstRun reads preferences off the main thread, and loadAd runs afterwards on the same
        // thread, so firstRun is set before the posted UI work reads it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                firstRun = isFirstRun();
                loadAd();
            }
        }).start();
    }

    /**
     * Clearing first_run in the background makes the wizard a one-time screen unless test mode
     * forces it; the welcome background and logo are hidden behind it.
     */
    private void showWizard() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SettingsPrefs.setBoolean("first_run", false);
            }
        }).start();
        if (wizardPage != null) {
            wizardPage.setVisibility(View.VISIBLE);
        }
        setWelcomeBgVisible(false);
    }

    /**
     * Hiding also removes the logo layout, but showing does not bring it back.
     */
    private void setWelcomeBgVisible(boolean visible) {
        if (welcomeBg != null) {
            if (visible) {
                welcomeBg.setVisibility(View.VISIBLE);
            } else {
                logoLayout.setVisibility(View.GONE);
                welcomeBg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on the background thread; only the ad lookup happens here, and all view changes are
     * posted to the main thread.
     */
    private void loadAd() {
        adInfo = AdHelper.getCurrentAd();
        AppLog.warn(TAG, "showAdIfNeed mAd = " + adInfo);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adInfo != null) {
                    showAd(adInfo);
                    scheduleNavigation(true);
                } else {
                    hideAd();
                    scheduleNavigation(false);
                }
            }
        });
    }

    private void showAd(final AdInfo adInfo) {
        btnSkip.setVisibility(View.VISIBLE);
        logoLayout.setVisibility(View.GONE);
        logoImage.setVisibility(View.VISIBLE);
        adImageView.setVisibility(View.VISIBLE);
        // The bitmap is decoded synchronously on the main thread from the cached file path.
        adImageView.setBitmap(BitmapFactory.decodeFile(adInfo.path));
        AppLog.warn(TAG, "showAd ad = " + adInfo.content);
        // The click handler is attached only when content is non-empty, because content is the URL
        // opened by openAdDetail.
        if (!TextUtils.isEmpty(adInfo.content)) {
            adImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAdDetail(adInfo);
                }
            });
        }
        setWelcomeBgVisible(false);
    }

    /**
     * ActivityMain is started first and the ad page second with NEW_TASK, so the web page appears
     * on top and main is underneath when it closes.
     */
    private void openAdDetail(AdInfo adInfo) {
        adTimeoutPending = false;
        handler.removeCallbacks(adTimeoutRunnable);
        Intent bIntent = new Intent(this, ActivityMain.class);
        try {
            bIntent.setData(getIntent().getData());
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "openAdDetail", e);
        }
        startActivity(bIntent);
        Intent adIntent = new Intent(this, WebViewActivity.class);
        adIntent.putExtra("url", adInfo.content);
        adIntent.putExtra("AUTO_CLOSE_OPEN_OTHER_BROWSER", true);
        // Account credentials are added only when an account manager exists; otherwise the page
        // opens without them.
        AccountManager accountManager = DrApplication.getInstance().getAccountManager();
        if (accountManager != null) {
            adIntent.putExtra("Q", accountManager.getQ());
            adIntent.putExtra("T", accountManager.getT());
            adIntent.putExtra("qid", accountManager.getQid());
        }
        adIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(adIntent);
        // Set before finish so the stat sent from finish reports "open".
        adClicked = true;
        finish();
    }

    private void hideAd() {
        btnSkip.setVisibility(View.GONE);
        adImageView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
		StatAgentHelper.onResume(this);
		StatAgentHelper.onPageStart(this, "page_welcome");
        // Re-arms a full 3000 ms rather than the remaining time: leaving at 2 s and returning
        // gives another 3 s. Removing first prevents a double post.
        if (adTimeoutPending) {
            handler.removeCallbacks(adTimeoutRunnable);
            handler.postDelayed(adTimeoutRunnable, 3000L);
        }
    }

    /**
     * With an ad, navigation waits for the timeout; a first domestic run shows the wizard at once;
     * otherwise the background shows for 500 ms before main opens.
     */
    private void scheduleNavigation(boolean adLoaded) {
        if (adLoaded) {
            adTimeoutPending = true;
            handler.postDelayed(adTimeoutRunnable, 3000L);
        } else if (firstRun && !CommonUtils.isInternational(this)) {
            showWizard();
        } else {
            setWelcomeBgVisible(true);

            handler.postDelayed(mainRunnable, 500);

        }
    }

    @Override
    protected void onPause() {
		StatAgentHelper.onPageEnd(this, "page_welcome");
		StatAgentHelper.onPause(this);
        // Only the ad timeout is removed; mainRunnable still fires while paused, and
        // adTimeoutPending stays set so onResume can restore the timeout.
        if (handler != null) {
            handler.removeCallbacks(adTimeoutRunnable);
        }
        super.onPause();
    }

    private void openMainActivity() {
        Intent intent = new Intent();
        intent.setClass(this, ActivityMain.class);
        try {
            // Forwards the launching intent's data URI so ActivityMain can act on a deep link;
            // failure is logged and main opens without it.
            intent.setData(getIntent().getData());
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "showMainActivity", e);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Test mode always reports a first run, so the wizard appears on every launch; otherwise a
     * missing key counts as a first run.
     */
    private boolean isFirstRun() {
        if (AppConfig.testMode) {
            return AppConfig.testMode;
        }

        return SettingsPrefs.getBoolean("first_run", true);
    }

    /**
     * Shares the first-run routing with the skip button and clears the pending flag so onResume
     * will not re-post it.
     */
    private Runnable adTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            adTimeoutPending = false;
            handler.removeCallbacks(adTimeoutRunnable);
            if (firstRun && !CommonUtils.isInternational(ActivityWelcome.this)) {
                showWizard();
            } else {
                openMainActivity();
            }
        }
    };

    private Runnable mainRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(mainRunnable);
            openMainActivity();
        }
    };
}
