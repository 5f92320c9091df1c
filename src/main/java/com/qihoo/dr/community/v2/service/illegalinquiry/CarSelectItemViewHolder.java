/*
 * Shows one car row with its plate and brand logo, and turns a tap into a car selection. The
 * static selectCar is also used by the presenter for single-car auto-selection. When the car has
 * both engine number and VIN, it submits a violation inquiry for the plate. Otherwise it stores
 * the car in CarSelection, opens the car editor, shows a toast asking for the engine number and
 * finishes the activity.
 */
package com.qihoo.dr.community.v2.service.illegalinquiry;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.v2.service.CarSelection;
import com.qihoo.dr.community.v2.service.caredit.CarEditActivity;
import com.qihoo.dr.community.v2.util.AppContext;
import com.qihoo.dr.utils.ToastUtil;
import com.squareup.picasso.Picasso;

public class CarSelectItemViewHolder extends RecyclerView.ViewHolder {
    @BindView(AppResources.ViewIds.plate_number)
    TextView mPlateNumberTextView;

    @BindView(AppResources.ViewIds.car_logo)
    ImageView mCarLogo;

    private View itemView;
    private IllegalInquiryContract.IllegalInquiryPresenter presenter;

    public CarSelectItemViewHolder(View view, IllegalInquiryContract.IllegalInquiryPresenter presenter) {
        super(view);
        itemView = view;
        this.presenter = presenter;
        // Runs after super, so ButterKnife fills the two annotated view fields from this row's
        // view.
        ButterKnife.bind(this, itemView);

    }


    /**
     * Returns true only in the edit branch, where the activity has already been finished. false
     * means an inquiry was submitted and the caller decides what happens to the activity.
     */
    public static boolean selectCar(Activity activity, final CarSelectItem item, IllegalInquiryContract.IllegalInquiryPresenter presenter) {

        if (item.hasEngineNumber())
            presenter.submitInquiry(item.getPlateNumber());
        else {
            // The car is placed in the shared CarSelection.currentCar before the editor is started
            // with startWithSavedCar.
            CarSelection.currentCar = (item).getCarInfo();
            CarEditActivity.startWithSavedCar(activity);
            ToastUtil.showToastById(AppContext.getContext(), AppResources.CommunityStringRes.v2_car_service_illegal_inquiry_fill_engine_number_first);
            activity.finish();
            return true;
        }
        return false;
    }

    public void bind(final CarSelectItem item) {
        mPlateNumberTextView.setText(item.getPlateNumber());

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the row view's context to be an Activity.
                selectCar((Activity) v.getContext(), item, presenter);
            }
        });

        // A null or empty URL shows the add-car drawable. Otherwise Picasso loads the picture and
        // shows that drawable until the image arrives.
        if (TextUtils.isEmpty(item.getLogoUrl()))
            mCarLogo.setImageResource(AppResources.Drawable2.v2_car_service_add_car_logo);
        else
            Picasso.with(itemView.getContext())
                    .load(item.getLogoUrl())
                    .placeholder(AppResources.Drawable2.v2_car_service_add_car_logo)
                    .into(mCarLogo);
    }
}
