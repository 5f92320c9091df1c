/*
 * Hosts a web page in a WebView and lets it ask for a video through a JavaScript object named
 * "inform". The picker result goes to onActivityResult, which starts TrimShareVideoActivity. The
 * clip path then arrives as EXTRA_VIDEO_URL in the intent seen by onCreate or onNewIntent.
 * uploadVideo runs InformLoadTask on its own thread and reports back to the page on the UI thread.
 */
package com.qihoo.dr.community.v2.inform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qihoo.dr.ShareVideo.TrimShareVideoActivity;

import org.json.JSONObject;

/**
 * The traffic-violation report page. The page asks for a video (inform.pickVideo()); the chosen
 * video is trimmed to a short clip by TrimShareVideoActivity, which comes back here with the clip.
 * The clip is uploaded and the page is told the result: onVideoUploaded(code, url), code 0 with
 * the video's address.
 */
public class InformWebViewActivity extends Activity {
    /**
     * Extra holding the page address; when it is missing or empty no page is loaded, but the
     * bridge is still set up.
     */
    public static final String ARG_URL = "ARG_URL";
    /**
     * Extra holding the local path of the trimmed clip that uploadVideo sends.
     */
    static final String EXTRA_VIDEO_URL = "intent_key_video_url";
    /**
     * Request code that onActivityResult matches to know the result came from pickVideo.
     */
    static final int REQUEST_PICK_VIDEO = 1;

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        // The page needs JavaScript to call the bridge, and the javascript: call in uploadVideo
        // needs it too.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link clicks inside this WebView instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        // The bridge is added before loadUrl so that the first page load already sees
        // window.inform.
        webView.addJavascriptInterface(new Bridge(), "inform");
        WindowResizeHelper.attach(this);
        String url = getIntent().getStringExtra(ARG_URL);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        // If the launching intent carries no clip path, uploadVideo returns at once.
        uploadVideo(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        uploadVideo(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result with no Uri is dropped, and the page is not told.
        if (requestCode == REQUEST_PICK_VIDEO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Intent trim = new Intent(this, TrimShareVideoActivity.class);
            trim.setData(data.getData());
            trim.putExtra("ARG_FROM_ACTIVITY", InformWebViewActivity.class.getName());
            startActivity(trim);
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    private void uploadVideo(Intent intent) {
        String path = intent.getStringExtra(EXTRA_VIDEO_URL);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The callback runs on the worker thread, so it posts to the UI thread because the WebView
        // may only be touched there.
        new Thread(new InformLoadTask(this, new InformLoadTask.LoadCallback() {
            @Override
            public void onLoaded(final InformLoadTask.LoadResult res) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // JSONObject.quote turns the data into a quoted JavaScript string literal,
                        // so a null data with code 0 gives javascript:onVideoUploaded(0,"").
                        webView.loadUrl("javascript:onVideoUploaded(" + res.code + ","
                                + JSONObject.quote(res.data == null ? "" : res.data) + ")");
                    }
                });
            }
        }, path, true)).start();
    }

    private class Bridge {
        @JavascriptInterface
        public void pickVideo() {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("video/*");
            // The chosen video comes back to onActivityResult under REQUEST_PICK_VIDEO.
            startActivityForResult(pick, REQUEST_PICK_VIDEO);
        }
    }
}
