/*
 * Drives a ProgressBar with a timed animation instead of real progress. startAnimation eases the
 * value from the start of the range toward the maximum (or back again) over a long duration, and
 * finishAnimation replaces that run with a one-second sweep to the end or to 0. Both animators
 * push every frame through setProgress, which updates the bar and the listener. The shared
 * finishing flag keeps a cancelled run from reporting onAnimationEnd. The listener is dropped
 * after it receives one end callback, so it must be set again before the next run.
 */
package com.qihoo.dr.utils.ui;

import android.content.Context;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.qihoo.dr.utils.AppLog;

public class FakeProgressBar {
    /**
     * Public, and read only when startAnimation builds the forward animator, so a change takes
     * effect on the next call.
     */
    public long duration = 1000 * 60 * 20;//动画持续20分钟
    private FakeProgressListener listener;
    private ProgressBar progressBar;
    /**
     * Holds the start run only; finishAnimation builds a local animator and never stores it here,
     * so cancelAnimation cannot stop a finish sweep.
     */
    private com.nineoldandroids.animation.ValueAnimator animator;
    /**
     * Last value passed to setProgress; finishAnimation starts its sweep from here.
     */
    private int progress;
    /**
     * Android's decelerate curve is 1 - (1 - t)^(2 * factor), so with 3 the value is about 98% of
     * the way there when half the time has passed (1 - 0.5^6).
     */
    private float interpolatorFactor = 3;
    private int maxProgress;//最大progress，对应duration这么长的时间
    private int startProgress;
    /**
     * Stays true from finishAnimation until the next startAnimation clears it; while true, the
     * start animator's end callback is suppressed.
     */
    boolean finishing;

    public FakeProgressBar(Context context,ProgressBar progressBar){
        this.progressBar = progressBar;
    }

    public static interface FakeProgressListener{
        void onAnimationEnd();
        void onFinishEnd();
        void onProgressChanged(int progress);
    }

    public void setListener(FakeProgressListener listener){
        this.listener = listener;
    }

    public void clearListener(){
        this.listener = null;
    }

    /**
     * startProgress always applies, but maxProgress is read only when no ProgressBar is attached
     * (see getMaxProgress).
     */
    public void setRange(int startProgress,int maxProgress){
        this.startProgress = startProgress;
        this.maxProgress = maxProgress;
    }

    /**
     * An attached bar's own max wins over the value from setRange.
     */
    private int getMaxProgress(){
        if(this.progressBar!=null)
        {
            return this.progressBar.getMax();
        }
        else
        {
            return this.maxProgress;
        }
    }

    private int getStartProgress(){
        return this.startProgress;
    }


    public int getProgress()
    {
        return this.progress;
    }

    //call this to set progress from outside
    public void setProgress(int progress)
    {
        // Runs on every animation frame as well as on outside calls; the stored value is not
        // clamped to the range.
        this.progress = progress;
        if(progressBar!=null)
        {
            progressBar.setProgress(progress);
        }
        if(listener!=null)
        {
            listener.onProgressChanged(progress);
        }
    }

    /**
     * dir > 0 runs from startProgress to max over duration. Any other value runs from max back
     * to startProgress over 2 * 60 * 1000 = 120,000 ms.
     */
    public void startAnimation(int dir){
        // Held true while the previous run is cancelled, so its end callback stays silent.
        finishing = true;
        // The range is read before the old run is cancelled. With start 0 and a bar max of 100,
        // dir > 0 animates 0 to 100.
        int max = getMaxProgress();
        int startProgress = getStartProgress();
        AppLog.warn("FakeProgressBar","startAnimation dir = "+dir+" max = "+max);
        cancelAnimation();
        // Cleared so that this new run's own end is reported to the listener.
        finishing = false;
        animator = new com.nineoldandroids.animation.ValueAnimator();
        DecelerateInterpolator interpolator;
        if(dir>0)
        {
            interpolator = new DecelerateInterpolator(interpolatorFactor);
            animator.setDuration(duration);
            animator.setIntValues(new int[]{startProgress, max});
        }
        else
        {
            // A factor of 20 gives 1 - (1 - t)^40. At t = 0.1 (12 s) under 2% of the distance
            // remains, so the reverse run is almost at startProgress early in its two minutes.
            interpolator = new DecelerateInterpolator(20);
            animator.setDuration(2*60*1000);
            animator.setIntValues(new int[]{max,startProgress});
        }
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener(){

            @Override
            public void onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator animation) {
                // The cast holds because setIntValues makes the animated value an Integer.
                int target = (Integer)animation.getAnimatedValue();
                setProgress(target);
            }
        });
        animator.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener(){

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) 
            {
                // Skipped while finishing is set, which covers the cancels done inside
                // startAnimation and finishAnimation; after one delivery the listener is cleared.
                if(listener!=null && finishing == false)
                {
                    listener.onAnimationEnd();
                    listener = null;
                }
            }

            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {}

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {}

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {}});
        animator.start();
    }

    /**
     * Stops the start run only and leaves finishing unchanged.
     */
    public void cancelAnimation(){
        if(this.animator!=null)
        {
            this.animator.cancel();
        }
    }

    /**
     * dir > 0 sweeps from the current progress to the maximum, and any other value sweeps to 0
     * rather than to startProgress. The sweep takes 1000 ms on an accelerating t² curve, so it is
     * halfway at about 707 ms.
     */
    public void finishAnimation(int dir,final Runnable onFinish)
    {
        // Set before cancelling so that the start run's end callback stays silent.
        finishing = true;
        if(this.animator!=null)
        {
            this.animator.cancel();
        }
        com.nineoldandroids.animation.ValueAnimator animator = new com.nineoldandroids.animation.ValueAnimator();
        animator.setDuration(1000);
        animator.setInterpolator(new AccelerateInterpolator());
        if(dir>0)
        {
            animator.setIntValues(new int[]{getProgress(),getMaxProgress()});
        }
        else
        {
            animator.setIntValues(new int[]{getProgress(),0});
        }
        animator.addUpdateListener(new com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener(){

            @Override
            public void onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator animation) {
                int target = (Integer)animation.getAnimatedValue();
                setProgress(target);
            }
        });
        animator.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener(){

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation)
            {
                // onFinishEnd reaches the listener at most once; onFinish then runs even when no
                // listener is set.
                if(listener!=null)
                {
                    listener.onFinishEnd();
                    listener = null;
                }

                if(onFinish!=null)
                {
                    onFinish.run();
                }
            }

            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {}

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {}

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {}
        });
        animator.start();
    }

}
