/*
 * Keeps one reusable Toast that is built on the first show call and reused after that, so each new
 * text replaces the message on screen instead of queuing another toast. The view is borrowed from
 * a throwaway Toast.makeText, so the system's default toast layout is used. cancel drops the
 * instance, and the next show builds a fresh one.
 */
package com.qihoo.dr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

/**
 * class DrToast is a class to show toast
 */
public class DrToast {

    private Context mContext = null;
    private View view = null;
    private Toast toast = null;

    public DrToast(Context context) {
        mContext = context;
    }

    /**
     * Attaches the default view from a makeText toast to a new Toast. Toast.setText needs the
     * standard message text view inside that view, and the borrowed view supplies it.
     */
    private void init() {
        LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = Toast.makeText(mContext, "", Toast.LENGTH_SHORT).getView();
        toast = new Toast(mContext);
        toast.setView(view);
    }

    public void cancel() {
        if (toast != null) {
            toast.cancel();
            // Nulling the field makes the next show call run init again, so a cancelled Toast is
            // never shown a second time.
            toast = null;
        }
    }

    public void show(String strText) {
        if (null == toast) {
            init();
        }
        toast.setText(strText);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public void show(int strTextId) {
        if (null == toast) {
            init();
        }
        toast.setText(strTextId);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public void show(String strText, int nDuration) {
        if (null == toast) {
            init();
        }
        toast.setText(strText);
        toast.setDuration(nDuration);
        toast.show();
    }

    public void show(CharSequence strText, int nDuration) {
        if (null == toast) {
            init();
        }
        toast.setText(strText);
        toast.setDuration(nDuration);
        toast.show();
    }

    public void show(int strTextId, int nDuration) {
        if (null == toast) {
            init();
        }
        toast.setText(strTextId);
        toast.setDuration(nDuration);
        toast.show();
    }

}
