/*
 * Guide overlay built on TransparentDialog. When setTopPadding has set a positive value,
 * onContentReady sets the height of the view R.id.top to topPadding minus 93.66 dp in pixels (cast
 * to int) minus calcTopOffset; at density 1, topPadding 300 with an offset of 20 gives 300 − 93 −
 * 20 = 187. Any error is logged, not thrown.
 */
package com.qihoo.drive;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.DensityUtils;

public class VideoMaskUserGuide extends TransparentDialog {
    private int topPadding;

    public VideoMaskUserGuide(Activity activity) {
        super(activity);
    }

    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    @Override
    protected void onContentReady(View rootView) {
        try {
            AppLog.warn("VideoMaskUserGuide", "adjustUI paddingTop = " + topPadding);
            if (topPadding > 0) {
                View top = rootView.findViewById(R.id.top);
                ViewGroup.LayoutParams topLayoutParams = top.getLayoutParams();
                topLayoutParams.height = topPadding - ((int) DensityUtils.dp2px(rootView.getContext(), 93.66f)) - calcTopOffset();
                top.setLayoutParams(topLayoutParams);
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace("VideoMaskUserGuide", "adjustUI", e);
        }
    }
}
