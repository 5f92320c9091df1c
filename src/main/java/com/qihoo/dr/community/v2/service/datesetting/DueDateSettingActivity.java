/*
 * Shows a car's due date as separate year, month and day digits with a count of days remaining,
 * and lets the user pick a new date or press a commit button. The presenter is chosen by type in
 * launch, passed through the intent as a serialized string, and restored in onCreate; its model
 * supplies every text on the screen. Picking a date stores it in the year, month and day fields,
 * redraws the digits and forwards the date to the presenter. The presenter must be attached and
 * the views bound before initViews and initData run.
 */
package com.qihoo.dr.community.v2.service.datesetting;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.dr.appcommon.DateUtils;
import com.qihoo.dr.appmodel.car.CarInfo;
import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.v2.base.BasePresenterActivity;
import com.qihoo.dr.community.v2.base.ObjectStore;
import com.qihoo.dr.community.v2.service.datesetting.inspection.InspectionDueDatePresenter;
import com.qihoo.dr.community.v2.service.datesetting.insurance.InsuranceDateSettingPresenter;
import com.qihoo.dr.community.v2.util.AppContext;
import com.qihoo.dr.community.v2.util.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.Calendar;

public class DueDateSettingActivity extends BasePresenterActivity<DueDateSettingContract.DueDateSettingPresenter<BaseDateSettingInfo>>
        implements DueDateSettingContract.DueDateSettingView {

    /**
     * Selects which presenter launch builds; each value maps to one presenter class.
     */
    public enum DueDateType {
        INSPECTION, INSURANCE
    }

    /**
     * Holds the date in Calendar terms, so month is zero-based and January is 0. The three fields
     * stay 0 until initData or the picker sets them.
     */
    private int year;
    private int month;
    private int day;

    @BindView(AppResources.ViewIds.car_logo)
    SimpleDraweeView mIvLogo;
    @BindView(AppResources.ViewIds.car_number)
    TextView mTvCarNum;
    @BindView(AppResources.ViewIds.car_model)
    TextView mTvCarModel;
    @BindView(AppResources.ViewIds.tv_remaining_days)
    TextView mTvRemainingDays;
    @BindView(AppResources.ViewIds.year1)
    TextView mTvYear1;
    @BindView(AppResources.ViewIds.year2)
    TextView mTvYear2;
    @BindView(AppResources.ViewIds.year3)
    TextView mTvYear3;
    @BindView(AppResources.ViewIds.year4)
    TextView mTvYear4;
    @BindView(AppResources.ViewIds.month1)
    TextView mTvMonth1;
    @BindView(AppResources.ViewIds.month2)
    TextView mTvMonth2;
    @BindView(AppResources.ViewIds.day1)
    TextView mTvDay1;
    @BindView(AppResources.ViewIds.day2)
    TextView mTvDay2;
    @BindView(AppResources.ViewIds.btn_commit)
    View mCommitBtn;

    /**
     * Builds the presenter for the given type and starts this activity with it serialized under
     * the "presenter" extra, which is the key onCreate reads.
     */
    public static void launch(Context context, CarInfo carInfo, DueDateType type) {
        DueDateSettingContract.DueDateSettingPresenter presenter;
        if (type == DueDateType.INSPECTION) {
            presenter = new InspectionDueDatePresenter(carInfo);
        } else if (type == DueDateType.INSURANCE) {
            presenter = new InsuranceDateSettingPresenter(carInfo);
        } else {
            // Reached only for a null type, because both enum values are handled above; no
            // activity is started.
            return;
        }

        Intent intent = new Intent(context, DueDateSettingActivity.class);
        intent.putExtra("presenter", ObjectStore.serialize(presenter));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is restored before any view work because every later step reads its model.
        // A null result from ObjectStore.deserialize closes the activity.
        presenter = (DueDateSettingContract.DueDateSettingPresenter<BaseDateSettingInfo>)
                ObjectStore.deserialize(getIntent().getStringExtra("presenter"));
        if (presenter == null) {
            finish();
            return;
        }

        // Attaching first lets the presenter call showLoading and getActivity on this view.
        presenter.attachView(this);

        setContentView(AppResources.CommunityLayoutRes.due_date_setting_activity);
        // Binding must follow setContentView so the annotated fields find their views in the
        // inflated layout.
        ButterKnife.bind(this);

        initViews();
        initData();
    }

    private void initData() {
        Calendar calendar = Calendar.getInstance();
        // With no stored date the calendar keeps today, so the digits start at the current date;
        // otherwise the stored string is parsed. The stored date always comes from
        // getInspectionTime, whatever the presenter type.
        if (!TextUtils.isEmpty(presenter.getModel().getInspectionTime())) {
            calendar.setTime(DateUtils.parseDate(presenter.getModel().getInspectionTime()));
        }
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        updateDateViews();

        // 更新logo
        Picasso.with(AppContext.getContext())
                .load(presenter.getModel().getCarInfo().brandPic)
                .placeholder(AppResources.Drawable2.v2_car_service_add_car_logo)
                .into(mIvLogo);

        // 提交按钮
        mCommitBtn.setVisibility(presenter.getModel().isCommitVisible() ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills the fixed texts from the model and applies one typeface, loaded from assets, to all
     * eight digit views.
     */
    private void initViews() {
        mTvCarNum.setText(presenter.getModel().getCarInfo().plateNumber);
        mTvCarModel.setText(presenter.getModel().getCarInfo().brand);

        TextView textTitle = (TextView) findViewById(AppResources.ViewIds.textTitle);
        TextView topTip = (TextView) findViewById(AppResources.ViewIds.top_tip);
        TextView bottomTip = (TextView) findViewById(AppResources.ViewIds.bottom_tip);
        Button btnCommit = (Button) findViewById(AppResources.ViewIds.btn_commit);
        TextView tvPrompt = (TextView) findViewById(AppResources.ViewIds.tv_prompt);

        textTitle.setText(presenter.getModel().getTitle());
        topTip.setText(presenter.getModel().getTip());
        btnCommit.setText(presenter.getModel().getButtonText());
        tvPrompt.setText(presenter.getModel().getPromptText());
        bottomTip.setText(presenter.getModel().getBottomTip());

        // set font
        Typeface fontDin = Typeface.createFromAsset(AppUtils.getAppContext().getAssets(), "DINCond-Regular.otf");
        mTvYear1.setTypeface(fontDin);
        mTvYear2.setTypeface(fontDin);
        mTvYear3.setTypeface(fontDin);
        mTvYear4.setTypeface(fontDin);
        mTvMonth1.setTypeface(fontDin);
        mTvMonth2.setTypeface(fontDin);
        mTvDay1.setTypeface(fontDin);
        mTvDay2.setTypeface(fontDin);
    }

    @OnClick(AppResources.ViewIds.btn_edit)
    public void edit() {
        showDatePicker();
    }

    @OnClick(AppResources.ViewIds.btn_commit)
    public void onCommit() {
        presenter.commit();
    }

    private void showDatePicker() {
        // A year of 0 means the fields were never filled, so the picker opens on today instead of
        // on year 0.
        if (year == 0) {
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }
        DatePickerDialog dialog = new DatePickerDialog(this,
                DatePickerDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        DueDateSettingActivity.this.year = year;
                        DueDateSettingActivity.this.month = month;
                        DueDateSettingActivity.this.day = dayOfMonth;
                        // The digits are redrawn before the presenter is told, so the screen shows
                        // the new date even if the presenter's request later fails.
                        updateDateViews();

                        presenter.setDueDate(DueDateSettingActivity.this.year,
                                DueDateSettingActivity.this.month,
                                DueDateSettingActivity.this.day);
                    }
                }, year, month, day);
        dialog.show();
    }

    /**
     * Splits each number into decimal digits. For example, year 2024 gives 2, 0, 2 and 4;
     * zero-based month 8 becomes 9 and shows 0 and 9; day 5 shows 0 and 5.
     */
    private void updateDateViews() {
        try {
            mTvYear1.setText(String.valueOf(year % 10000 / 1000));
            mTvYear2.setText(String.valueOf(year % 1000 / 100));
            mTvYear3.setText(String.valueOf(year % 100 / 10));
            mTvYear4.setText(String.valueOf(year % 10 / 1));

            mTvMonth1.setText(String.valueOf((month + 1) % 100 / 10));
            mTvMonth2.setText(String.valueOf((month + 1) % 10 / 1));

            mTvDay1.setText(String.valueOf(day % 100 / 10));
            mTvDay2.setText(String.valueOf(day % 10 / 1));

            // remaining days
            Calendar to = Calendar.getInstance();
            Calendar settingTime = Calendar.getInstance();
            // Only year, month and day are replaced, so settingTime keeps the current time of day.
            settingTime.set(year, month, day);
            int remainingDays = DateUtils.daysBetween(to, settingTime);
            // A negative count means the date has already passed and shows the fixed overdue text.
            // Zero or more is formatted by the model.
            if (remainingDays < 0) {
                mTvRemainingDays.setText(AppResources.CommunityStringRes.due_setting_over_due);
            } else {
                mTvRemainingDays.setText(presenter.getModel().formatRemainingDays(remainingDays));
            }
        } catch (Exception e) {
            // Any exception while drawing is printed and swallowed, so views set before it keep
            // their new text.
            e.printStackTrace();
        }
    }

    @Override
    public void showLoading() {
        // loadingDialog comes from the base class; the presenter shows and hides it around its
        // network call.
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        loadingDialog.hide2();
    }

    @Override
    public Activity getActivity() {
        // Gives presenters an Activity to open pages from.
        return this;
    }
}
