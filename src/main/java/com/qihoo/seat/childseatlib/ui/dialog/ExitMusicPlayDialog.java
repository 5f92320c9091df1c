/*
 * Confirmation dialog for leaving music playback. Both constructors fill the inherited title, body
 * and two buttons from string resources. Confirming hands control to the hosting play screen's
 * exitMusic.
 */
package com.qihoo.seat.childseatlib.ui.dialog;

import android.content.Context;

import com.qihoo.seat.childseatlib.R;
import com.qihoo.seat.childseatlib.ui.activity.KidSeatPlayActivity;
import com.qihoo.seat.kidwidgetlib.dialog.KidSmartBaseDialog;

/**
 * 退出播放音乐
 */
public class ExitMusicPlayDialog extends KidSmartBaseDialog {

    public ExitMusicPlayDialog(Context context) {
        super(context);
        initDialog();
    }

    public ExitMusicPlayDialog(Context context, int themeResId) {
        super(context, themeResId);
        initDialog();
    }

    private void initDialog() {
        initManager();
        updateDialogContent();
    }

    private void updateDialogContent() {
        setDialogTitle(mContext.getString(R.string.seat_exit_sleep_title));
        setDialogContent(mContext.getString(R.string.seat_exit_sleep_content));
        setDialogLeftButton(mContext.getString(R.string.ID_Cancel));
        setDialogRightButton(mContext.getString(R.string.ID_OK));
    }

    private void initManager() {
    }

    @Override
    protected void responseConfirm() {
        // The base confirm handling runs first. Then mContext is cast to KidSeatPlayActivity, so
        // the dialog must be created with that activity as its context, or confirming throws
        // ClassCastException.
        super.responseConfirm();
        ((KidSeatPlayActivity) mContext).exitMusic();
    }
}
