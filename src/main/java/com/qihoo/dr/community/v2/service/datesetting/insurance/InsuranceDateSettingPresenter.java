/*
 * Presents the insurance due-date screen. It wraps the given car in an InsuranceDateSettingInfo
 * model. When the user picks a date, it sends that date with the car's id to the car service,
 * showing a loading state while the request is held in the inherited subscriptions. A reply with a
 * zero errorCode shows a success toast and posts a CarRefreshEvent on the event bus. Other replies
 * and network errors surface as toasts.
 */
package com.qihoo.dr.community.v2.service.datesetting.insurance;

import android.text.TextUtils;

import com.qihoo.dr.appcommon.eventbus.EventBus;
import com.qihoo.dr.appcommon.presenter.BaseModel;
import com.qihoo.dr.appmodel.WebModel;
import com.qihoo.dr.appmodel.car.CarInfo;
import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.v2.net.NetErrorHelper;
import com.qihoo.dr.community.v2.service.CarRefreshEvent;
import com.qihoo.dr.community.v2.service.data.CarBrandService;
import com.qihoo.dr.community.v2.service.datesetting.DueDateSettingContract;
import com.qihoo.dr.community.v2.util.AppContext;
import com.qihoo.dr.community.v2.util.AppUtils;
import com.qihoo.dr.utils.ToastUtil;

import java.util.Calendar;

import rx.Observer;

public class InsuranceDateSettingPresenter extends DueDateSettingContract.DueDateSettingPresenter {


    public InsuranceDateSettingPresenter(CarInfo carInfo) {
        // The model is set here directly. saveInsuranceDate later reads the car back through
        // getModel() cast to InsuranceDateSettingInfo, so whatever getModel() returns must be of
        // that type.
        model = new InsuranceDateSettingInfo(carInfo);
    }

    @Override
    protected BaseModel createModel() {
        // Delegates to createInfo(), which returns null in this class; the model this presenter
        // uses comes from the constructor.
        return createInfo();
    }

    @Override
    public void commit() {
        resetState();
    }

    @Override
    public void setDueDate(int year, int month, int dayOfMonth) {
        // 提交保险
        saveInsuranceDate(year, month, dayOfMonth);
    }

    private void saveInsuranceDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, so month 0 with day 15 means January 15. The time-of-day
        // fields keep the current moment's values, and AppUtils.dateFormat decides how much of the
        // result reaches the server.
        calendar.set(year, month, day);
        String date = AppUtils.dateFormat.format(calendar.getTime());
        // The loading state is undone by hideLoading, either in onCompleted or in onError.
        view.showLoading();
        subscriptions.add(
                CarBrandService.Holder.INSTANCE.setInsurance(String.valueOf(((CarInfo) ((InsuranceDateSettingInfo) getModel()).getData()).id), date).subscribe(new Observer<WebModel>() {

                    @Override
                    public void onNext(WebModel webModel) {
                        handleSubmitResult(webModel);
                    }

                    @Override
                    public void onCompleted() {
                        view.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        e.printStackTrace();
                        // The toast text is whatever NetErrorHelper maps the throwable to.
                        ToastUtil.showToast(AppContext.getContext(), NetErrorHelper.getErrorMessage(e));
                    }

                    public void handleSubmitResult(WebModel result) {
                        // A null reply shows nothing. A nonzero code shows the server's message
                        // only when that message is non-empty.
                        if (result != null) {
                            if (result.errorCode == 0) {
                                ToastUtil.showToastById(AppContext.getContext(), AppResources.CommunityStringRes.due_setting_success);
                                CarRefreshEvent ev = new CarRefreshEvent();
                                // Notifies any CarRefreshEvent subscribers that the car's data has
                                // changed.
                                EventBus.SingletonHolder.instance.post(ev);
                            } else if (!TextUtils.isEmpty(result.getErrorMsg())) {
                                ToastUtil.showToast(AppContext.getContext(), result.getErrorMsg());
                            }
                        }
                    }
                }));
    }

    private void resetState() {

    }

    protected InsuranceDateSettingInfo createInfo() {

        return null;
    }
}
