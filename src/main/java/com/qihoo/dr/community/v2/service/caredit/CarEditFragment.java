/*
 * Car add/edit form screen that takes its presenter from the host activity's intent. onCreate
 * deserializes the presenter and attaches the fragment as its view, and onViewCreated starts the
 * presenter and fills the fields from the model's CarInfo. Text watchers upper-case the plate,
 * engine and VIN fields. The title bar's right button or the keyboard's done action saves, and the
 * commit button asks to confirm deletion. A brand picked in CarBrandChooseActivity comes back
 * through onActivityResult and is posted on the EventBus as a CarSelection.
 */
package com.qihoo.dr.community.v2.service.caredit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.qihoo.dr.appcommon.DateUtils;
import com.qihoo.dr.appcommon.eventbus.EventBus;
import com.qihoo.dr.appmodel.car.CarInfo;
import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.v2.base.BasePresenterFragment;
import com.qihoo.dr.community.v2.base.ObjectStore;
import com.qihoo.dr.community.v2.service.carbrandchoose.CarSelection;
import com.qihoo.dr.community.v2.service.carbrandchoose.CarBrand;
import com.qihoo.dr.community.v2.service.carbrandchoose.CarBrandChooseActivity;
import com.qihoo.dr.community.v2.service.carbrandchoose.CarModelItem;
import com.qihoo.dr.community.v2.service.citypicker.provincePicker.ProvincePickerPresenter;
import com.qihoo.dr.community.v2.service.citypicker.selection.provinceList.ProvinceListPresenter;
import com.qihoo.dr.community.v2.service.simpletextlist.SimpleTextListActivity;
import com.qihoo.dr.utils.DialogUtils;
import com.qihoo.dr.utils.ToastUtil;

import java.util.Calendar;

public class CarEditFragment extends BasePresenterFragment<CarEditContract.CarEditPresenter<CarEditContract.CarEditModel>> implements CarEditContract.CarEditView {

    /**
     * Initial date for the registration picker. bindCarInfo sets it from the car's first
     * registration time or today, and each pick updates it; the month is zero-based as in
     * Calendar.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;

    @BindView(AppResources.ViewIds.tv_car_brand) TextView mCarBrandTv;
    @BindView(AppResources.ViewIds.tv_car_city) TextView mCityTv;
    @BindView(AppResources.ViewIds.textTitle) TextView mTitleTv;

    @OnClick(AppResources.ViewIds.tv_car_number)
    public void onClickCarNumberTitle() { showGuideDialog(); }

    @OnClick(AppResources.ViewIds.tv_engine_number)
    public void onClickEngineNumberTitle() { showGuideDialog(); }

    @OnClick(AppResources.ViewIds.ll_car_brand)
    public void onClickCarBrand() { CarBrandChooseActivity.start(this, 100);}

    @OnClick(AppResources.ViewIds.ll_car_city)
    public void onClickCity() { SimpleTextListActivity.start(getActivity(), new ProvincePickerPresenter());}

    @OnClick(AppResources.ViewIds.ll_regist_time)
    public void onClickRegistDate() { showRegistDatePicker();}

    @OnClick(AppResources.ViewIds.tv_car_area)
    public void onClickCarCityShortName() {SimpleTextListActivity.start(getActivity(), new ProvinceListPresenter());}

    @OnClick(AppResources.ViewIds.btn_commit)
    public void onClickCommit() { showDeleteConfirm(); }

    @BindView(AppResources.ViewIds.right_btn) TextView mRightBtn;

    @OnClick(AppResources.ViewIds.right_btn)
    public void onRightBtnClick() { presenter.save(); }

    private void showDeleteConfirm() {
        // Only the positive button's listener deletes and dismisses; the other button has no
        // listener.
        DialogUtils.buttonTextDialog(getActivity(), AppResources.CommunityLayoutRes.common_dialog_confirm_warning, AppResources.CommunityStringRes.add_car_delete_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                presenter.delete();
                dialog.dismiss();
            }
        }, null,AppResources.CommunityStringRes.ID_Delete).show();
    }

    // 注册日期
    @BindView(AppResources.ViewIds.tv_regist_time) TextView mRegistTimeTv;

    // 车牌
    @BindView(AppResources.ViewIds.tv_car_area) Button mCarCityNameBtn;
    @BindView(AppResources.ViewIds.tv_license_number) EditText mLicenseNumberTv;

    // 里程
    @BindView(AppResources.ViewIds.tv_mileage) EditText mMileageTv;

    // 发动机号
    @BindView(AppResources.ViewIds.et_engine_number) EditText mEngineNumEt;

    // 车架号
    @BindView(AppResources.ViewIds.et_car_number) EditText mCarNumEt;

    // 提交按钮
    @BindView(AppResources.ViewIds.btn_commit) TextView mCommitBtn;

    @Override
    public Activity getHostActivity() {
        return super.getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the JSON that CarEditActivity put in the "presenter" extra; the unchecked cast
        // assumes the stored object is a CarEditPresenter.
        String presenterJson = getActivity().getIntent().getStringExtra("presenter");
        presenter = (CarEditContract.CarEditPresenter<CarEditContract.CarEditModel>)ObjectStore.deserialize(presenterJson);
        // Without a presenter the activity is finished, but the fragment lifecycle still
        // continues, which is why onViewCreated checks again.
        if (presenter == null) {
            finishPage();
            return;
        }
        presenter.attachView(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Second guard for the same case: it finishes again and shows a load-failure toast instead
        // of binding views.
        if (presenter == null) {
            finishPage();
            // show toast
            ToastUtil.showToastById(getContext(), AppResources.CommunityStringRes.common_fail_to_load);
            return;
        }
        if (presenter != null) {presenter.onStart();}

        // Runs after onStart, so the model's CarInfo is read once the presenter has started.
        bindCarInfo();
    }

    @Override
    public int getLayoutId() {
        return AppResources.CommunityLayoutRes.add_car_fragment;
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (presenter != null) {
            // The title comes from the model, so the add and modify screens share this layout.
            mTitleTv.setText(presenter.getModel().getTitle());
        }

        mLicenseNumberTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The listener is removed while the text is rewritten in upper case; otherwise
                // setText would re-enter afterTextChanged without end. The cursor is then put back
                // at the end.
                mLicenseNumberTv.removeTextChangedListener(this);
                mLicenseNumberTv.setText(s.toString().toUpperCase());
                mLicenseNumberTv.setSelection(s.length());
                mLicenseNumberTv.addTextChangedListener(this);

                // Only the plate field's watcher refreshes the save button, because the button
                // depends on the brand and the plate.
                updateRightButtonState();
            }
        });

        mEngineNumEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mEngineNumEt.removeTextChangedListener(this);
                // The engine and VIN watchers tell the presenter about the change before
                // rewriting, then upper-case the text the same way as the plate field.
                presenter.onInputChanged();

                mEngineNumEt.setText(s.toString().toUpperCase());
                mEngineNumEt.setSelection(s.length());
                mEngineNumEt.addTextChangedListener(this);
            }
        });

        mCarNumEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mCarNumEt.removeTextChangedListener(this);
                presenter.onInputChanged();

                mCarNumEt.setText(s.toString().toUpperCase());
                mCarNumEt.setSelection(s.length());
                mCarNumEt.addTextChangedListener(this);
            }
        });

        mCarNumEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the VIN keyboard saves, like the right button; returning false leaves
                // the default done handling to run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    presenter.save();
                }

                return false;
            }
        });

        updateRightButtonState();
    }

    /**
     * Fills the form from the model's CarInfo and sets the date picker defaults, then shows or
     * hides the commit button as the model says. Setting the plate, engine and VIN texts here
     * fires the watchers above, so onInputChanged and the save button update may run during
     * binding.
     */
    public void bindCarInfo() {
        // 从model中得到CarInfo
        CarInfo carInfo = presenter.getModel().getCarInfo();
        Calendar calendar = Calendar.getInstance();
        if (carInfo != null) {
            mCarBrandTv.setText(carInfo.brand + " " + carInfo.brandModel);

            if (!TextUtils.isEmpty(carInfo.firstTime)) {
                mRegistTimeTv.setText(carInfo.firstTime);
            }

            // The first two characters go to the region button and the rest to the plate field:
            // ABC123 gives AB and C123. Plates of two characters or fewer are left unset.
            if (!TextUtils.isEmpty(carInfo.plateNumber) && carInfo.plateNumber.length() > 2) {
                mCarCityNameBtn.setText(carInfo.plateNumber.substring(0, 2));
                mLicenseNumberTv.setText(carInfo.plateNumber.substring(2, carInfo.plateNumber.length()));
            }

            mMileageTv.setText(String.valueOf(carInfo.mileage));

            // Loads the first registration date into the calendar so the picker opens on it;
            // without a car, the calendar stays at the current time.
            calendar.setTime(DateUtils.parseDate(carInfo.firstTime));

            if (carInfo.engineNum != null) {
                mEngineNumEt.setText(carInfo.engineNum);
            }

            if (carInfo.vin != null) {
                mCarNumEt.setText(carInfo.vin);
            }
        }

        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);

        // The commit button deletes, so the model decides whether it appears at all.
        mCommitBtn.setVisibility(presenter.getModel().isCommitVisible() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void finishPage() {
        // getActivity is null once the fragment is detached, so finishing is skipped then.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker may return no data; resultCode itself isn't checked.
        if (data == null) { return;}

        if (requestCode == 100) {
            try {

                // The brand, model and style extras become one CarSelection, which is posted on
                // the shared EventBus for whatever subscribes to it.
                CarSelection carSelection = new CarSelection();

                CarBrand brand = (CarBrand)data.getSerializableExtra(CarBrandChooseActivity.brandKey);
                carSelection.brand = brand;

                CarModelItem model = (CarModelItem)(data.getSerializableExtra(CarBrandChooseActivity.modelKey));
                carSelection.model = model;

                CarModelItem style = (CarModelItem)(data.getSerializableExtra(CarBrandChooseActivity.styleKey));
                carSelection.style = style;

                EventBus.SingletonHolder.instance.post(carSelection);
            } catch (Exception error) {
                error.printStackTrace();
            }
        }
    }

    private void showGuideDialog() {
        Dialog guideDialog = new Dialog(getActivity());
        // Both title taps open this same guide dialog; the transparent window background lets the
        // inflated layout supply its own look.
        View dialogContentView = LayoutInflater.from(getActivity()).inflate(AppResources.CommunityLayoutRes.car_edit_guide_dialog, null);
        guideDialog.setContentView(dialogContentView);
        guideDialog.getWindow().setBackgroundDrawableResource(AppResources.Drawable2.transparent);
        guideDialog.show();
    }

    private void showRegistDatePicker() {
        new DatePickerDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Shows the date unpadded with a one-based month: year Y, month 0, day 5 gives
                // Y-1-5.
                mRegistTimeTv.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                selectedYear = year;
                selectedMonth = month;
                selectedDay = dayOfMonth;
            }
        }, selectedYear, selectedMonth, selectedDay).show();
    }

    @Override
    public void showToast(String toast) {

    }

    @Override
    public void refreshCarInfo() {
        // refreshCarInfo only shows the loading dialog and notifySaveSuccess only hides it; unlike
        // showLoading and hideLoading, neither checks the dialog's state first.
        loadingDialog.show();
    }


    @Override
    public void notifySaveSuccess() {
        loadingDialog.hide2();
    }

    @Override
    public void setCarBrand(String brand) {
        mCarBrandTv.setText(brand);
        updateRightButtonState();
    }

    @Override
    public void setCity(String city) {
        mCityTv.setText(city);
    }

    @Override
    public void setCarCityShortName(String shortName) { mCarCityNameBtn.setText(shortName); }

    @Override
    public void showLoading() {
        // Checking isShowing keeps repeated calls from showing or hiding the dialog twice.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.hide2();
        }
    }

    @Override
    public void setCommitText(String text) { mRightBtn.setText(text); }

    @Override
    public CarFormData getFormData() {
        CarFormData formData = new CarFormData();
        // Each field is copied only when it is non-blank after trimming, so blank inputs leave
        // null in CarFormData. Every check runs on its own.
        if (mMileageTv.getText() != null && !TextUtils.isEmpty(mMileageTv.getText().toString().trim())) {
            formData.mileage = mMileageTv.getText().toString().trim();
        } if (mRegistTimeTv.getText() != null && !TextUtils.isEmpty(mRegistTimeTv.getText().toString().trim())) {
            formData.firstRegistTime = mRegistTimeTv.getText().toString().trim();
        } if (mLicenseNumberTv.getText() != null && !TextUtils.isEmpty(mLicenseNumberTv.getText().toString().trim())) {
            // The plate is the region button text plus the trimmed number, so AB and C123 give
            // ABC123; with an empty number, the region is dropped too.
            formData.plateNumber = mCarCityNameBtn.getText() + mLicenseNumberTv.getText().toString().trim();
        } if (mEngineNumEt.getText() != null && !TextUtils.isEmpty(mEngineNumEt.getText().toString().trim())) {
            formData.engineNumber = mEngineNumEt.getText().toString().trim();
        } if (mCarNumEt.getText() != null && !TextUtils.isEmpty(mCarNumEt.getText().toString().trim())) {
            formData.vin = mCarNumEt.getText().toString().trim();
        }
        return formData;
    }

    private void updateRightButtonState() {
        // Save is enabled only when both the brand label and the plate number field are non-empty.
        if (!TextUtils.isEmpty(mCarBrandTv.getText()) && !TextUtils.isEmpty(mLicenseNumberTv.getText().toString())) {
            mRightBtn.setEnabled(true);
        } else {
            mRightBtn.setEnabled(false);
        }
    }
}
