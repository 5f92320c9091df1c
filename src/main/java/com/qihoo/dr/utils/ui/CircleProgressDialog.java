/*
 * A full-screen dialog that shows a circular progress bar with an optional title. Its views exist
 * only after onCreate. Until then setProgress and setTitle just store their values in fields, and
 * initViews applies those stored values once the layout is inflated. After that, both setters
 * update the views directly.
 */
package com.qihoo.dr.utils.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.qihoo.dr.utils.AppResources;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.view.circleProgressBar.CircleProgressBar;

public class CircleProgressDialog extends Dialog {

    private CircleProgressBar progressBar;
    private int progress;
    private int titleResId;
    private TextView titleView;

    public CircleProgressDialog(Context context) {
        // Defaults to the full-screen dialog style; the other constructor lets callers pick any
        // theme.
        this(context, AppResources.StyleRes.fullscreen_dialog);
    }

    public CircleProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window is forced to MATCH_PARENT in both directions and the decor padding is
        // cleared, so the layout covers the whole screen.
        final Window w = getWindow();
        final View rootView = w.getDecorView();
        rootView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        w.setAttributes(lp);
        CommonUtils.setStatusBarBgTransparent(w, null, false);

        // The content view must be set before initViews, which looks the views up by id.
        setContentView(AppResources.LayoutRes.dialog_circle_progressbar);
        initViews();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Applies values cached before onCreate; a progress that was never set stays at the int
     * default of 0.
     */
    private void initViews() {
        progressBar = (CircleProgressBar) findViewById(AppResources.ViewIds.circle_progressbar);
        progressBar.setProgress(progress);
        titleView = (TextView) findViewById(AppResources.ViewIds.title);
        // A titleResId of 0 means no title was set, because valid resource ids are positive.
        if (this.titleResId > 0) {
            titleView.setText(titleResId);
        }
    }

    /**
     * 设置标题
     * @param resId
     */
    @Override
    public void setTitle(int resId) {
        // Cached so that a title set before onCreate is still applied by initViews.
        this.titleResId = resId;
        if(this.titleView != null) {
            titleView.setText(resId);
        }
    }

    /**
     * Cached for the same reason as the title, then pushed to the bar only if the view already
     * exists.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if(progressBar != null) {
            progressBar.setProgress(progress);
        }
    }
}
