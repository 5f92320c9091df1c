/*
 * Full-screen, focusable popup that shows one guide image centered over a parent view and closes
 * when the user lifts a finger anywhere on it. The constructor inflates user_guide_popup.
 * setupViews then gives the popup a transparent background, installs the touch handler and finds
 * the image view that showGuide fills.
 */
package com.qihoo.drive;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.qihoo.dr.utils.AppResources;

public class UserGuidePopup extends PopupWindow {

    public static final int TRANSPARENT_COLOR = Color.argb(0x00, 0x00, 0x00, 0x00);
    private View contentLayout;
    private ImageView guideImage;
    private Context context;

    public UserGuidePopup(Context context) {
        super(LayoutInflater.from(context).inflate(AppResources.LayoutRes.user_guide_popup, null, false),
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);

        this.context = context;
        contentLayout = getContentView();
        setupViews();
    }

    public void showGuide(View parentView, int resId) {
        try {
            // Nothing is shown without a parent, an image view and a positive resource id;
            // exceptions from setting the image or showing the popup are ignored.
            if (parentView != null && guideImage != null && resId > 0) {
                guideImage.setImageResource(resId);
                showAtLocation(parentView, Gravity.CENTER, 0, 0);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void setupViews() {
        setBackgroundDrawable(new ColorDrawable(TRANSPARENT_COLOR));
        setTouchable(true);

        contentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dismiss();
                }
                // Every touch is consumed and only ACTION_UP dismisses, so a press followed by a
                // drag still closes the popup on release.
                return true;
            }
        });

        guideImage = (ImageView) contentLayout.findViewById(AppResources.IdRes.guid_image);
    }
}
