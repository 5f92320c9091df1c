package com.qihoo.dr.adapter;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Shared parts of the thumbnail grid adapters (local photos, local videos, camera photos).
 */
public class ThumbnailGridAdapter {

    /**
     * A thumbnail cell: its frame, its position in the grid, and the highlight that plays over a
     * just-selected cell.
     */
    public abstract static class AbstractViewHolder {
        public View thumbnailLayout;
        public View selectAnimationView;
        public int position;

        /** Shows the highlight and fades it out. */
        public void showSelectAnimation() {
            if (selectAnimationView == null) {
                return;
            }
            selectAnimationView.setVisibility(View.VISIBLE);
            AlphaAnimation fade = new AlphaAnimation(1f, 0f);
            fade.setDuration(1000);
            fade.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    selectAnimationView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            selectAnimationView.startAnimation(fade);
        }

        public void hideSelectAnimation() {
            if (selectAnimationView == null) {
                return;
            }
            selectAnimationView.clearAnimation();
            selectAnimationView.setVisibility(View.GONE);
        }
    }
}
