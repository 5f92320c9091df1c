/*
 * Sets up and drives ObjectAnimator loops and runs one-shot alpha fades on views. The initAnimator
 * overloads configure linear, restarting repeats with a chosen or fixed duration; rotateCover then
 * starts, pauses or resumes that animator from a play flag; and showAndHiddenAnimation fades a
 * view in or out.
 */
package com.qihoo.seat.kidutilslib.utils;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

public class AnimatorUtil {

    public static void initAnimator(ObjectAnimator animator, int time) {
        if (animator == null) return;
        animator.setInterpolator(new LinearInterpolator());//不停顿。
        animator.setRepeatMode(ObjectAnimator.RESTART); //设定重复播放。
        animator.setRepeatCount(ObjectAnimator.INFINITE); //设定播放次数，无限转圈。
        animator.setDuration(time);//设定一圈时间。
    }

    /**
     * The count is the number of repeats after the first run, so count 2 plays three cycles and 0
     * plays one; time is in milliseconds.
     */
    public static void initAnimator(ObjectAnimator animator, int time, int count) {
        if (animator == null) return;
        animator.setInterpolator(new LinearInterpolator());//不停顿。
        animator.setRepeatMode(ObjectAnimator.RESTART); //设定重复播放。
        animator.setRepeatCount(count); //设定播放次数
        animator.setDuration(time);//设定一圈时间。
    }

    /**
     * A fixed 10000 ms means one cycle every 10 seconds.
     */
    public static void initAnimator(ObjectAnimator animator) {
        if (animator == null) return;
        animator.setInterpolator(new LinearInterpolator());//不停顿。
        animator.setRepeatMode(ObjectAnimator.RESTART); //设定重复播放。
        animator.setRepeatCount(ObjectAnimator.INFINITE); //设定播放次数，无限转圈。
        animator.setDuration(10000);//设定一圈时间。
    }

    /**
     * A paused animator still reports isRunning, which is why the paused case sits in the else
     * branch, and why pause can also be reached while already paused, where it does nothing.
     */
    public static void rotateCover(ObjectAnimator animator, boolean isPlaying) {
        if (animator == null) return;
        if (isPlaying) {//点击了播放按钮。
            if (!animator.isRunning()) { //当前没有播放动画，则开始播放动画。
                animator.start();
            } else if (animator.isPaused()) {//当前有正在播放的动画，则恢复当前动画。
                animator.resume();
            }
        } else {//点击了暂停按钮。
            if (animator.isRunning()) { //当前有正在播放的动画，则暂停动画。
                animator.pause();
            }
        }
    }

    public enum AnimationState {STATE_SHOW, STATE_HIDDEN}

    /**
     * 视图加载时：显示隐藏页做一个简单动画
     *
     * @param view
     */
    public static void showAndHiddenAnimation(final View view, AnimationState state, long duration) {
        // Both alphas start at 0, so a null state leaves visibility untouched and runs a 0-to-0
        // fade.
        float startAlpha = 0;
        float endAlpha = 0;
        if (state == AnimationState.STATE_SHOW) {
            view.setVisibility(View.VISIBLE);
            startAlpha = 0;
            endAlpha = 1;
        } else if (state == AnimationState.STATE_HIDDEN) {
            view.setVisibility(View.INVISIBLE);
            startAlpha = 1;
            endAlpha = 0;
        }
        //监听动画渐变
        AlphaAnimation alphaAnimation = new AlphaAnimation(startAlpha, endAlpha);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the animation at the end drops the fill-after alpha, leaving the
                // visibility set at the start to decide whether the view shows.
                view.clearAnimation();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.setAnimation(alphaAnimation);
        alphaAnimation.start();
    }
}
