/*
 * Moves a child indicator across this LinearLayout by setting its left margin in proportion to
 * progress over max. findProgressView must run after the progressBar child exists and before
 * setProgress, which reads progressView.
 */
package com.qihoo.dr.utils.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.qihoo.dr.utils.AppResources;

public class VideoTrimProgressBar extends LinearLayout {

    private int max;
    public View progressView;


    public VideoTrimProgressBar(Context context) {
        super(context);
    }

    public VideoTrimProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoTrimProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VideoTrimProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void findProgressView() {
        this.progressView = this.findViewById(AppResources.IdRes.progressBar);
    }

    public void setProgress(int progress) {
        // Progress is ignored until max is set to a positive value.
        if (this.max <= 0) {
            return;
        }
        // The travel is the bar width minus the indicator width, so full progress puts the
        // indicator flush right. A 500 px bar with a 20 px indicator at 25 of 100 gives 480 × 0.25
        // = 120.
        int marginLeft = (int)((this.getWidth() - progressView.getWidth()) * ((float)progress / (float)max));
        setProgressMargeLeft(marginLeft);
    }

    private void setProgressMargeLeft(int left) {
        // The cast requires the indicator's layout params to be LinearLayout.LayoutParams. Setting
        // them again triggers a new layout with the new margin.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)progressView.getLayoutParams();
        layoutParams.leftMargin = left;
        progressView.setLayoutParams(layoutParams);
    }


}
