/*
 * A WebView that keeps link navigation inside itself by installing a plain WebViewClient, and
 * passes the chrome client's title and progress callbacks on to one optional listener. The
 * listener can be set or replaced at any time, because each callback reads the field only when it
 * fires.
 */
package com.qihoo.drive;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView that keeps its pages inside itself and tells its listener each page's title and
 * loading progress.
 */
public class WebViewEx extends WebView {

    public interface WebViewWrapperListener {
        void onTitleReceived(String title);

        void onProgressChanged(WebView view, int newProgress);
    }

    private WebViewWrapperListener listener;

    public WebViewEx(Context context) {
        this(context, null);
    }

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Callbacks that arrive before a listener is set, or after it is set to null, are
                // dropped.
                if (listener != null) {
                    listener.onTitleReceived(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (listener != null) {
                    listener.onProgressChanged(view, newProgress);
                }
            }
        });
    }

    public void setWebViewWrapperListener(WebViewWrapperListener listener) {
        this.listener = listener;
    }
}
