/*
 * Shows a full-screen, untitled dialog saying no camera was found. Its back and acknowledge
 * buttons close it, and a help button opens AppConfig.articleUrl through
 * AccountManager.openWebPage. onCreateView styles and sizes the window, inflates the layout, wires
 * the buttons through bindViews and locks the host activity to portrait. onDestroyView hands
 * orientation back to the system.
 */
package com.qihoo.drive;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.qihoo.dr.config.AppConfig;
import com.qihoo.dr.utils.CommonUtils;

public class CameraNotFoundDialog extends DialogFragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // requestWindowFeature must run before the dialog's content is set, so the theme and
        // no-title calls both come ahead of inflation.
        getDialog().getContext().setTheme(R.style.fullscreen_dialog);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window=getDialog().getWindow();
        // Clearing the decor padding and forcing MATCH_PARENT width and height lets the dialog
        // cover the whole screen instead of the default inset window.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params=window.getAttributes();
        params.width= WindowManager.LayoutParams.MATCH_PARENT;
        params.height=WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        CommonUtils.setStatusBarBgTransparent(window, null, true);
        View rootView = inflater.inflate(R.layout.fragment_camera_not_find, container, false);
        bindViews(rootView);

        // The portrait lock lasts until onDestroyView resets it to unspecified.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        return rootView;
    }

    private void bindViews(View rootView) {
        TextView titleView = (TextView) rootView.findViewById(R.id.textTitle);
        if (titleView != null) {
            titleView.setText(R.string.ID_Camera_List_Title);
        }

        View btnBack = rootView.findViewById(R.id.btnBack);
        if (btnBack != null) {
            btnBack.setOnClickListener(this);
        }

        View btnCameraI_known = rootView.findViewById(R.id.btn_camera_not_find_i_known);
        if (btnCameraI_known != null) {
            btnCameraI_known.setOnClickListener(this);
        }

        View btnProblem = rootView.findViewById(R.id.btn_problem);
        if (btnProblem != null) {
            btnProblem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.qihoo.drive.DrAccount.AccountManager.openWebPage(getActivity(), getString(R.string.app_name),
                            AppConfig.articleUrl);
                }
            });

            // In international mode the help button becomes INVISIBLE, so it still takes up its
            // space in the layout.
            if (CommonUtils.isInternational(btnProblem.getContext())) {
                btnProblem.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both known buttons dismiss inside the switch, and the call after the switch dismisses
        // for any other view that reaches this listener.
        int viewId = v.getId();
        switch (viewId) {
            case R.id.btnBack:
            case R.id.btn_camera_not_find_i_known:
                dismiss();
                break;
        }

        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Activity activity = getActivity();
        // getActivity can be null once the fragment is detached, and the reset is skipped then.
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
}
