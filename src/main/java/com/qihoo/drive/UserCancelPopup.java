/*
 * Option popup that offers account cancellation. bindOptions makes this popup the click listener
 * of the cancel text and the close button. onClick then either opens the cancel web activity and
 * dismisses, or only dismisses.
 */
package com.qihoo.drive;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.qihoo.drive.DrAccount.AccountManager;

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

    @Override
    public void bindOptions() {
        // findChildView results are used without a null check, so the popup_user_cancel layout
        // must contain both ids.
        cancelTextView = findChildView(R.id.tv_user_cancel);
        cancelTextView.setOnClickListener(this);


        cancelButton = findChildView(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_user_cancel) {
            setupPopup();
            dismiss();
        } else if (id == R.id.btn_cancel) {
            dismiss();
        }
    }

    /** Opens the account's cancel page with the signed-in account's cookies. */
    private void setupPopup(){
        AccountManager am = AccountManager.getInstance();
        Intent intent = new Intent(activity, ActivityUserCancelWebView.class);
        // The page URL comes from the user_cancel_url string, and the Q, T and qid extras are read
        // from AccountManager at click time.
        intent.putExtra("url", activity.getString(R.string.user_cancel_url));
        intent.putExtra("Q", am.getQ());
        intent.putExtra("T", am.getT());
        intent.putExtra("qid", am.getQid());
        activity.startActivity(intent);
    }
}
