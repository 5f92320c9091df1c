package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the vendor-modified ZXing capture activity (served by no registry). It shows the
 * caller's layout with its viewfinder and reports to the caller's ResultReceiver (extra
 * "ResultReceiver"): code -1 with "ScanResult" and a "CaptureCloseReceiver" that closes the page.
 * The camera preview and the decoder are the phone's; here a decoded text arrives through
 * handleDecode.
 */
public class CaptureActivity extends Activity {
    protected ResultReceiver mResultReceiver;
    private ViewfinderView viewfinderView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResultReceiver = getIntent().getParcelableExtra("ResultReceiver");
        setContentView(0);
        viewfinderView = findViewfinder(getWindow().getDecorView());
        showViewfinderView(true);
    }

    private static ViewfinderView findViewfinder(View view) {
        if (view instanceof ViewfinderView) {
            return (ViewfinderView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewfinderView found = findViewfinder(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    protected void showViewfinderView(boolean isShow) {
        if (viewfinderView != null) {
            viewfinderView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /** A QR code was read: the caller decides, and closes this page once it has handled it. */
    public void handleDecode(String text) {
        if (mResultReceiver == null) {
            return;
        }
        Bundle result = new Bundle();
        result.putString("ScanResult", text);
        result.putParcelable("CaptureCloseReceiver", new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                finish();
            }
        });
        mResultReceiver.send(-1, result);
    }
}
