/*
 * Hosts the account-closing web page in a WebViewFragment: it exposes a JavaScript bridge named
 * Client and passes JavaScript prompts to the fragment's NewSafeWebView. When the page calls
 * accountCloseSuccess, the bridge posts a logout to the main thread; accountCloseCancel only logs.
 */
package com.qihoo.drive;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.qihoo.drive.DrAccount.NewSafeWebView;
import com.qihoo.dr.DrAccount.WebViewFragment;
import com.qihoo.dr.pojo.NoProguard;
import com.qihoo.dr.utils.AppLog;

public class FragmentUserCancelWebView extends WebViewFragment {

    private JavascriptInterface jsInterface3 = new JavascriptInterface();
    /**
     * Bound to the main looper because WebView calls JavaScript bridge methods on a background
     * thread, and the logout must run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    @Override
    protected void addJsInterface(WebView view) {
        view.addJavascriptInterface(jsInterface3, "Client");
    }

    @Override
    protected WebChromeClient createChromeClient() {
        return new WebChromeClient(){
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                AppLog.warn("FragmentUserCancelWebView", "onJsPrompt url = " + url + " message = " + message + " defaultValue = " + defaultValue + " result = " + result);

                // 交给安全WebView处理JS提示
                try{
                    ((NewSafeWebView)webView).handleJsPrompt(view, url, message, defaultValue, result);
                }catch (Throwable tr){
                    AppLog.warnWithTrace("FragmentUserCancelWebView", "onJsPrompt", tr);
                }
                // Returning true marks the prompt as handled, so the WebView shows no default
                // prompt dialog, even when handleJsPrompt threw.
                return true;
            }
        };
    }

    class JavascriptInterface extends NoProguard {
        @android.webkit.JavascriptInterface
        public void accountCloseSuccess(){
            AppLog.warn("FragmentUserCancelWebView", "accountCloseSuccess");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AccountDialog.logout(getActivity());
                }
            });

        }

        @android.webkit.JavascriptInterface
        public void accountCloseCancel(){
            AppLog.warn("FragmentUserCancelWebView", "accountCloseCancel");
        }
    }
}
