/*
 * Hosts only a feedback dialog. The activity finishes whenever the dialog is closed, either by the
 * back key or by the dialog's click listener, so the activity never stays open without the dialog.
 */
package com.qihoo.drive;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.qihoo.dr.utils.ui.KeepScreenActivity;

public class ActivityFeedBack extends KeepScreenActivity {

    private FeedbackDialog feedbackDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (feedbackDialog == null) {
            feedbackDialog = new FeedbackDialog(this);
            feedbackDialog.setAnimated(false);
            // The dialog is not cancelable, so the back key is handled only by the key listener
            // below.
            feedbackDialog.setCancelable(false);
            feedbackDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean handle = false;
                    // Only the back key's down event is consumed; the dialog is dismissed and the
                    // activity finished. All other keys and actions return false and pass through.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        ActivityFeedBack.this.finish();
                        handle = true;
                    }
                    return handle;
                }
            });

            feedbackDialog.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    feedbackDialog.dismiss();
                    ActivityFeedBack.this.finish(); //Activity指向的是自己
                }
            });
        }

        feedbackDialog.show();
    }


}
