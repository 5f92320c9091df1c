package com.qihoo.drive;

import android.app.Activity;
import android.view.View;

import com.qihoo.dr.community.OptionPopupWindow;

public class UserCancelPopup extends OptionPopupWindow implements View.OnClickListener {
    private View cancelTextView;
    private View cancelButton;

    protected UserCancelPopup(Activity context, int contentRes) {
        super(context, contentRes);
    }

    public static UserCancelPopup create(Activity context){
        return new UserCancelPopup(context, R.layout.popup_user_cancel);
    }

    /**
     * Both ids must exist in the content layout, because the views are used without a null check.
     */
    @Override
    public void bindOptions() {
        cancelTextView = findChildView(R.id.tv_user_cancel);
        cancelTextView.setOnClickListener(this);


        cancelButton = findChildView(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The text option runs setupPopup before dismissing; the cancel button only dismisses.
        if (id == R.id.tv_user_cancel) {
            setupPopup();
            dismiss();
        } else if (id == R.id.btn_cancel) {
            dismiss();
        }
    }

    private void setupPopup(){
    }
}
