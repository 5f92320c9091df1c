/*
 * Shows one URL, passed in the launching intent, in a web view with JavaScript and file access
 * turned off, plus an optional fixed title and a progress bar. If no network is available at
 * creation, it starts a NetworkReconnector and a non-cancelable loading dialog, and it loads the
 * page only if the reconnect succeeds while that dialog is still up. On finish it can launch a
 * follow-up activity named by an intent extra and pass along the intent's data URI. The
 * reconnector is stopped in onPause, and the web view is destroyed in onDestroy.
 */
package com.qihoo.drive;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.dr.community.ResultForwardActivity;
import com.qihoo.dr.env.CarBrandNames;
import com.qihoo.dr.utils.Analytics;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.NetworkReconnector;
import com.qihoo.dr.utils.NetworkUtils;
import com.qihoo.dr.utils.ToastUtil;

public class WebViewActivity extends ResultForwardActivity {
    private TextView titleView;
    private WebViewEx webView;
    private String url;
    /**
     * Set when ARG_TITLE is non-empty; once set, page titles reported by the web view never
     * replace the given title.
     */
    private boolean hasCustomTitle;
    private ProgressBar progressBar;

    private ShareProgressDialog loadingDialog;
    /**
     * Only created when the first network check fails, and stopped and nulled in onPause.
     */
    NetworkReconnector networkHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_webview);
        String title = getIntent().getStringExtra("ARG_TITLE");
        titleView = (TextView) findViewById(R.id.textTitle);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            hasCustomTitle = true;
        }
        url = getIntent().getStringExtra("ARG_URL");
        webView = (WebViewEx) findViewById(R.id.protocol);
        webView.setWebViewWrapperListener(new WebViewEx.WebViewWrapperListener() {
            @Override
            public void onTitleReceived(String title) {
                if (!hasCustomTitle) {
                    titleView.setText(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                updateProgress(newProgress);
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeActivity();
            }
        });

        webView.getSettings().setJavaScriptEnabled(false);
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(false);
        settings.setBuiltInZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // With a network, the page loads now; otherwise loading is left to the reconnect success
        // callback.
        if (NetworkUtils.isNetworkAvailable(WebViewActivity.this, CarBrandNames.getNames())){
            loadUrl();
        }else{
            tryConnectNetwork();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only stores the new intent for later getIntent calls, such as the one in finish; the
        // loaded page does not change and no new URL is read.
        setIntent(intent);
    }

    /**
     * The change is posted to the bar's queue so it runs on the UI thread. A value of 100 or more
     * hides the bar, and lower values show it; for example, 40 shows the bar at 40 and 100 hides
     * it.
     */
    private void updateProgress(final int progress) {
        if (progressBar == null) {
            return;
        }
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                if (progress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(progress);
            }
        });
    }

    private void loadUrl() {
        webView.loadUrl(url);
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void closeActivity() {
        dismissLoadingDialog();
        this.finish();
    }

    private void showLoadingDialog() {
        // A dialog object that exists but is not showing is dropped first, so a fresh one is
        // created below.
        if (loadingDialog != null && !loadingDialog.isShowing()){
            dismissLoadingDialog();
        }
        if (loadingDialog == null) {
            loadingDialog = ShareProgressDialog.create(this);
        }
        loadingDialog.setCloseVisible(false);
        loadingDialog.setMessage(getString(R.string.loading_dialog_loading));
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        // Nulling the field on dismiss turns loadingDialog != null into the signal, checked by the
        // reconnect callbacks, that the user is still waiting.
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loadingDialog = null;
            }
        });
        loadingDialog.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissLoadingDialog();
            }
        });
        // The dialog is not cancelable, so a Back key-up closes the whole activity instead;
        // returning false leaves the event to default handling.
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    closeActivity();
                }
                return false;
            }
        });
    }

    private void tryConnectNetwork() {
        AppLog.warn("WebViewActivity","tryConnectNetwork");
        // Each callback acts only while loadingDialog is non-null, so a callback that arrives
        // after the dialog is gone only logs.
        networkHelper = new NetworkReconnector(this, new NetworkReconnector.ReconnectCallback() {
            @Override
            public void onReconnectNetworkSuccess() {
                AppLog.warn("WebViewActivity","tryConnectNetwork onReConnectNetworkSuccess");
                if (loadingDialog!=null){
                    dismissLoadingDialog();
                    loadUrl();
                }
            }

            @Override
            public void onReconnectNetworkTimeout() {
                AppLog.warn("WebViewActivity","tryConnectNetwork onReConnectNetworkTimeout");
                if (loadingDialog!=null) {
                    dismissLoadingDialog();
                    ToastUtil.showToast(WebViewActivity.this, getString(R.string.toast_loading_failed));
                }
            }

            @Override
            public void doDisconnectCamera() {
                AppLog.warn("WebViewActivity","tryConnectNetwork doDisconnectCamera");
                if (loadingDialog!=null) {
                    // Passes whether car Wi-Fi is currently disabled to
                    // DrApplication.disconnectCamera.
                    DrApplication.getInstance().disconnectCamera(!NetworkUtils.isCarWifiEnabled());
                }
            }
        });
        networkHelper.startListening(CarBrandNames.getNames());
        // Shows the loading dialog that the callbacks above check before acting.
        showLoadingDialog();
    }

    private void releaseNetworkHelper() {
        if (networkHelper != null) {
            networkHelper.stop();
            networkHelper = null;
        }
    }

    @Override
    protected void onPause() {
        webView.onPause();
        // Stops listening on every pause, and onResume does not start it again.
        releaseNetworkHelper();

        Analytics.StatAgentHelper.onPageEnd(this,"page_webpage");
        Analytics.StatAgentHelper.onPause(this);
        super.onPause();
    }

    @Override
    public void finish() {
        // Runs before super.finish on every finish, including the one from closeActivity;
        // ARG_ACTIVITY_FINISH holds the class name to start.
        startFinishActivity(this, getIntent().getStringExtra("ARG_ACTIVITY_FINISH"), getIntent().getData());
        super.finish();
    }

    /**
     * Does nothing when clsName is null or empty. Otherwise it starts that class in the context's
     * package with the given data URI, which may be null.
     */
    private static void startFinishActivity(Context context, String clsName, Uri data) {
        if (!TextUtils.isEmpty(clsName)) {
            Intent intent = new Intent();
            intent.setClassName(context, clsName);
            intent.setData(data);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        Analytics.StatAgentHelper.onResume(this);
        Analytics.StatAgentHelper.onPageStart(this, "page_webpage" /*页面统计唯一标识*/);
    }

    @Override
    protected void onDestroy() {
        // Stops loading and destroys the web view before super.onDestroy runs.
        webView.stopLoading();
        webView.destroy();
        webView.setVisibility(View.GONE);
        super.onDestroy();
    }
}
