/*
 * Binds one car card page. ButterKnife fills the view fields at construction, bind pushes a
 * CarCardModel's texts into them, and the click handlers open the due-date setting screen or the
 * car editor for the bound car. bind keeps the model, so later clicks act on the car last shown.
 * The valuation figure stays hidden behind a "see value" button until that button is tapped.
 */
package com.qihoo.dr.community.v2.service.webconfigpanels.carscards;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.qihoo.dr.appmodel.car.CarInfo;
import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.v2.service.CarSelection;
import com.qihoo.dr.community.v2.service.caredit.CarEditActivity;
import com.qihoo.dr.community.v2.service.datesetting.DueDateSettingActivity;
import com.qihoo.dr.community.v2.util.AppUtils;
import com.qihoo.dr.utils.Analytics;
import com.squareup.picasso.Picasso;

public class CarsCardsItemViewHolder {
    /**
     * Last model passed to bind. It is null until then, and the click handlers check for that.
     */
    private CarCardModel cardModel;
    private View itemView;
    private int position = -2;

    public CarsCardsItemViewHolder(View v, int currentPosition) {
        itemView = v;
        // Must run before any field is used, because bind and every click handler rely on the
        // fields it assigns.
        ButterKnife.bind(this, itemView);
        position = currentPosition;
    }

    @BindView(AppResources.ViewIds.car_number)
    TextView mPlateNumber;
    @BindView(AppResources.ViewIds.car_brand)
    TextView mCarBrand;
    @BindView(AppResources.ViewIds.car_model)
    TextView mCarModel;
    @BindView(AppResources.ViewIds.car_logo)
    ImageView mLogoImageView;
    @BindView(AppResources.ViewIds.car_insurance_value)
    TextView mInsuranceDayValue;
    @BindView(AppResources.ViewIds.car_check_value)
    TextView mCarCheckDayValue;
    @BindView(AppResources.ViewIds.car_valuetion_value)
    TextView mCarValue;
    @BindView(AppResources.ViewIds.car_valuation_btn_see_value)
    View mSeeCarValueBtn;
    @BindView(AppResources.ViewIds.edit)
    View mBtnEdit;

    public void bind(CarCardModel model) {
        this.cardModel = model;
        mPlateNumber.setText(model.getPlateNumber());
        // With a real price, the figure starts hidden and the reveal button shows. Without one,
        // the "-" text shows directly and there is nothing to reveal.
        if (model.hasValuation()) {
            mCarValue.setVisibility(View.GONE);
            mSeeCarValueBtn.setVisibility(View.VISIBLE);
        } else {
            mCarValue.setVisibility(View.VISIBLE);
            mSeeCarValueBtn.setVisibility(View.GONE);
        }
        mCarValue.setText(model.getValuationText());
        mCarBrand.setText(model.getBrand());
        mCarModel.setText(model.getModel());
        // Loads only when the URL is non-empty and AppUtils.parseUri returns non-null; otherwise
        // the image view is left as it is. Picasso shows the placeholder while it fetches.
        if (!TextUtils.isEmpty(model.getLogoUrl()) && AppUtils.parseUri(model.getLogoUrl()) != null) {
            Picasso.with(itemView.getContext())
                    .load(model.getLogoUrl())
                    .placeholder(AppResources.Drawable2.v2_car_service_add_car_logo)
                    .into(mLogoImageView);
        }
        mInsuranceDayValue.setText(model.getInsuranceDueText());
        mCarCheckDayValue.setText(model.getInspectionDueText());
        // Posted so it runs after layout, when getHitRect and the button's size describe the drawn
        // button.
        mBtnEdit.post(new Runnable() {
            @Override
            public void run() {
                // enlarge the edit button's touch area through its parent
                Rect bounds = new Rect();
                mBtnEdit.getHitRect(bounds);
                // Grows the box by one full height above and below and one full width on each
                // side. For example, a 40x20 button at (100,50)-(140,70) becomes (60,30)-(180,90),
                // three times as wide and tall. Each bind replaces the parent's single touch
                // delegate.
                bounds.top -= mBtnEdit.getHeight();
                bounds.bottom += mBtnEdit.getHeight();
                bounds.left -= mBtnEdit.getWidth();
                bounds.right += mBtnEdit.getWidth();
                TouchDelegate delegate = new TouchDelegate(bounds, mBtnEdit);
                ((View) mBtnEdit.getParent()).setTouchDelegate(delegate);
            }
        });
    }

    @OnClick(AppResources.ViewIds.car_valuation_click_zone)
    public void onValuationUrlClick() {
    }

    @OnClick(AppResources.ViewIds.car_insurance_click_zone)
    public void onCardInsuranceValueClick() {
        // The event is logged before the null check, so it is recorded even when no screen is
        // launched.
        Analytics.StatAgentHelper.onEvent(itemView.getContext(), "service_car_card_insurance");
        if (cardModel != null) {
            CarInfo current = cardModel.getCarInfo();
            DueDateSettingActivity.launch(itemView.getContext(),
                    current,
                    DueDateSettingActivity.DueDateType.INSURANCE);
        }
    }

    @OnClick(AppResources.ViewIds.car_check_click_zone)
    public void onCardCheckValueClick() {
        Analytics.StatAgentHelper.onEvent(itemView.getContext(), "service_car_card_auto_insurance");
        if (cardModel != null) {
            CarInfo current = cardModel.getCarInfo();
            DueDateSettingActivity.launch(itemView.getContext(),
                    current,
                    DueDateSettingActivity.DueDateType.INSPECTION);
        }
    }

    @OnClick(AppResources.ViewIds.car_logo)
    public void onCardLogoClick() {
    }

    @OnClick(AppResources.ViewIds.edit)
    public void onEditClick() {
        Analytics.StatAgentHelper.onEvent(itemView.getContext(), "service_edit_car_card");
        if (cardModel != null) {
            CarInfo current = cardModel.getCarInfo();
            // The chosen car is stored in the shared CarSelection.currentCar before the editor
            // starts in MODIFY mode.
            CarSelection.currentCar = current;
            CarEditActivity.start(itemView.getContext(), CarEditActivity.EditMode.MODIFY);
        }
    }

    @OnClick(AppResources.ViewIds.car_valuation_btn_see_value)
    public void onSeeValueClick() {
        // Reveals the figure that bind hid. The next bind hides it again if the car has a price.
        mCarValue.setVisibility(View.VISIBLE);
        mSeeCarValueBtn.setVisibility(View.GONE);
    }
}
