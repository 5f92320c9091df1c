/*
 * Shows a popup for choosing camera or file as an upload source. It tells a listener which option
 * was picked and whether the popup closed with a choice. show clears the selection flag, and a tap
 * on either option sets it and calls onOptionClick. Every dismissal, by cancel, option tap or
 * otherwise, reports the flag through onDismissed and then clears it.
 */
package com.qihoo.dr.community;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.qihoo.dr.utils.AppResources;

public class UploadFileOptionPopup extends OptionPopupWindow implements View.OnClickListener {

    public interface OnUploadOptionListener {
        void onOptionClick(View view, int option);
        void onDismissed(boolean optionSelected);
    }

    private static final int LAYOUT_ID = AppResources.LayoutRes.popup_upload_file_option_select;

    private View cancelButton;
    private TextView cameraView;
    private TextView fileView;
    private boolean optionSelected = false;
    private boolean useReselectLabels;

    private OnUploadOptionListener listener;

    protected UploadFileOptionPopup(Activity activity, int layoutId) {
        super(activity, layoutId);
    }

    public UploadFileOptionPopup setListener(OnUploadOptionListener listener) {
        this.listener = listener;
        return this;
    }

    public static UploadFileOptionPopup create(Activity activity) {
        return new UploadFileOptionPopup(activity, LAYOUT_ID);
    }

    @Override
    public void bindOptions() {
        cancelButton = findChildView(AppResources.IdRes.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        cameraView = (TextView) findChildView(AppResources.IdRes.btn_camera);
        cameraView.setOnClickListener(this);
        fileView = (TextView) findChildView(AppResources.IdRes.btn_file);
        fileView.setOnClickListener(this);

        // Labels are set only after both text views have been found.
        applyOptionLabels();
    }

    private void applyOptionLabels() {
        if (useReselectLabels) {

            if (cameraView != null)
                cameraView.setText(AppResources.StringRes.popup_upload_file_option_camera_re);

            if (fileView != null)
                fileView.setText(AppResources.StringRes.popup_upload_file_option_file_re);

        } else {

            if (cameraView != null) {
                cameraView.setText(AppResources.StringRes.popup_upload_file_option_camera);
            }

            if (fileView != null) {
                fileView.setText(AppResources.StringRes.popup_upload_file_option_file);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Camera is option 0 and file is option 1. Any tap handled here then closes the popup.
        if (id == AppResources.IdRes.btn_camera) {

            // camera
            selectOption(view, 0);
        }
        else if (id == AppResources.IdRes.btn_file) {

            // file
            selectOption(view, 1);
        }

        dismiss();
    }

    public void selectOption(View view, int option) {

        // Set before the listener runs, so the dismiss that follows reports a selection.
        optionSelected = true;

        if (listener != null) {
            listener.onOptionClick(view, option);
        }
    }

    @Override
    public void show(View root) {

        // Cleared on each show, so a choice from an earlier showing is not reported again.
        optionSelected = false;
        super.show(root);
    }

    @Override
    public void dismiss() {

        // The listener is told after the window closes. The flag is cleared afterwards, so a
        // second dismiss call reports false.
        super.dismiss();

        if (listener != null) {
            listener.onDismissed(optionSelected);
        }

        optionSelected = false;  // Reset optionSelected
    }

}
