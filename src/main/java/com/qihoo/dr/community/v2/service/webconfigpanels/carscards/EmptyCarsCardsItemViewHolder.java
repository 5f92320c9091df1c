/*
 * Shows the placeholder card and decides what a tap anywhere on it does. When needLogin is set, a
 * tap opens login; otherwise it asks the user to bind a phone or opens the car editor in add mode.
 * bind can run again on the same holder, and each call replaces the card's click listener to match
 * the model's current flag.
 */
package com.qihoo.dr.community.v2.service.webconfigpanels.carscards;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.v2.service.caredit.CarEditActivity;
import com.qihoo.dr.utils.Analytics;

public class EmptyCarsCardsItemViewHolder {

    /**
     * Card root that receives the click listener.
     */
    private View itemView;
    @BindView(AppResources.ViewIds.car_number)
    TextView mCarNumberTextView;
    @BindView(AppResources.ViewIds.car_model)
    TextView mModelTextView;
    @BindView(AppResources.ViewIds.tag_text)
    TextView mTagTextView;

    public EmptyCarsCardsItemViewHolder(View v) {
        itemView = v;
        ButterKnife.bind(this, itemView);
    }

    public void bind(EmptyCarCardModel newItem) {
        mCarNumberTextView.setText(newItem.getTitleText());
        mModelTextView.setText(newItem.getDescriptionText());
        mTagTextView.setText(newItem.getButtonText());
        if (newItem.isNeedLogin()) {
            // The view's context is cast to Activity, so the card must be inflated from an
            // Activity context.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //go login
                    AccountManager am = AccountManager.getInstance();
                    // Without an account manager, the tap does nothing.
                    if (am == null) {
                        return;
                    }
                    am.showLogin((Activity) view.getContext(), true, false);
                }
            });
        } else {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AccountManager am = AccountManager.getInstance();
                    // Phone binding is checked first. A null manager falls through to the add-car
                    // path, and the analytics event is logged only on that path.
                    if (am != null && !am.isPhoneBound()) {
                        am.showBindMobileDialog((Activity) view.getContext(), AppResources.CommunityStringRes.bind_mobile_phone_service_title, "");
                    } else {
                        Analytics.StatAgentHelper.onEvent(itemView.getContext(), "service_add_car_card");
                        CarEditActivity.start(itemView.getContext(), CarEditActivity.EditMode.ADD);
                    }
                }
            });
        }
    }
}
