/*
 * A DialogFragment that stretches its dialog to fill the screen with no title and dismisses itself
 * when a broadcast registered through BroadcastUtils arrives. The receiver is registered in
 * onCreateView and unregistered in onDestroyView, so it lives exactly as long as the fragment's
 * view. A dismiss is reported to an optional OnDismissListener. Subclasses can supply, through
 * createCustomView, the view that receives the bottom-padding adjustment.
 */
package com.qihoo.dr.utils.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.qihoo.dr.utils.AppResources;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.CommonUtils;

public class FullScreenDialogFragment extends DialogFragment {

    /**
     * At most one listener is kept; setting a new one replaces the old, and null clears it.
     */
    private OnDismissListener dismissListener;

    /**
     * 监听广播并dismiss
     */
    private BroadcastReceiver dismissReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // dismissAllowingStateLoss avoids the exception that a plain dismiss throws when the
            // broadcast arrives after the host's state has been saved.
            dismissAllowingStateLoss();

        }
    };

    private void registerDismissReceiver() {
        BroadcastUtils.registerReceiver(getActivity(), dismissReceiver);
    }

    private void unregisterDismissReceiver() {
        BroadcastUtils.unregisterReceiver(getActivity(), dismissReceiver);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog title bar; the theme comes from the app's style
        // resources.
        setStyle(DialogFragment.STYLE_NO_TITLE,
                AppResources.StyleRes.tab_fragment_dialog);
    }

    /**
     * The default createCustomView returns null, so the dialog window's decor view is used. A
     * non-null content view is handed to the hook first, and its result is used if it is not null.
     */
    protected View resolveContentView(View content) {
        View retView = (content != null ? createCustomView(content) : null);


        if(retView == null) {
            retView = getDialog().getWindow().getDecorView();
        };
        return retView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Padding is applied to the resolved view, which may differ from the view passed in.
        view = resolveContentView(view);
        CommonUtils.adjustPagePaddingBottom(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The dialog already exists when onCreateView runs, so its window can be resized here to
        // MATCH_PARENT in both directions.
        Window w = getDialog().getWindow();
        final View rootView = w.getDecorView();
        rootView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        w.setAttributes(lp);
        // Paired with unregisterDismissReceiver in onDestroyView; registering elsewhere would
        // break that pairing.
        registerDismissReceiver();

        CommonUtils.setStatusBarBgTransparent(w, null, true);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterDismissReceiver();
    }

    // notified when the dialog is dismissed
    public interface OnDismissListener {
        void onDialogDismissed(FullScreenDialogFragment dialogFragment);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A local copy is read once, so the null check and the call use the same listener.
        OnDismissListener listener = dismissListener;
        if (listener != null) {
            listener.onDialogDismissed(this);
        }
    }

    public void setDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Hook for subclasses; returning null keeps the decor view as the target of the padding
     * adjustment.
     */
    protected View createCustomView(View content) {
        return null;
    }
}
