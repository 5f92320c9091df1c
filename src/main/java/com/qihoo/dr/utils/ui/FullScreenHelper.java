/*
 * Hides and restores the status and navigation bars for one view. scheduleHide posts a hide
 * runnable 300 ms ahead, and showSystemUi restores the bars and withdraws any hide still pending,
 * so a show that comes between the two calls wins.
 */
package com.qihoo.dr.utils.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import com.qihoo.dr.utils.AppLog;

public class FullScreenHelper {

  private View targetView;

  public FullScreenHelper(View targetView) {
    this.targetView = targetView;
  }
  /**
   * Created with the looper of the constructing thread, so the helper must be built on a thread
   * that has one.
   */
  private final Handler handler = new Handler();
  private final Runnable hideRunnable = new Runnable() {
    @SuppressLint("InlinedApi")
    @Override
    public void run() {
      if (targetView == null) return;
      // Delayed removal of status and navigation bar
      int flags;
      // With sticky immersive mode, a swipe shows the bars for a moment without clearing these
      // flags.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        // Use immersive mode
        flags = View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
      } else {
        // Use lean back mode
        flags = View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
      }
      targetView.setSystemUiVisibility(flags);
      AppLog.warn("FullScreenHelper","mHidePart2Runnable run");
    }
  };

  /**
   * Each call posts another copy; they all apply the same flags.
   */
  public void scheduleHide(){
    // Schedule a runnable to hide the system UI after a delay
    handler.postDelayed(hideRunnable, 300);
  }

  public void showSystemUi(){
    if (targetView == null) return;
    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
    {
      targetView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
    else
    {
      targetView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
    // Removes every pending post of hideRunnable, so a scheduled hide cannot undo this show.
    handler.removeCallbacks(hideRunnable);
  }

}
