/*
 * Drives the inspection version of the date-setting screen. Picking a date submits it to the car
 * service at once, with no separate save step; commit instead opens a web page from the attached
 * view's activity. A submission shows loading and sends the car id and the formatted date. On
 * success it shows a toast and posts a car refresh event; on failure it shows the server or
 * network error message. Each of these paths uses view without a null check, so attachView must
 * have been called first.
 */
package com.qihoo.dr.community.v2.service.datesetting.inspection;

import android.text.TextUtils;

import com.qihoo.dr.appcommon.eventbus.EventBus;
import com.qihoo.dr.appcommon.presenter.BaseModel;
import com.qihoo.dr.appmodel.WebModel;
import com.qihoo.dr.appmodel.car.CarInfo;
import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.v2.net.NetErrorHelper;
import com.qihoo.dr.community.v2.web.UrlOpener;
import com.qihoo.dr.community.v2.service.CarRefreshEvent;
import com.qihoo.dr.community.v2.service.data.CarBrandService;
import com.qihoo.dr.community.v2.service.datesetting.DueDateSettingContract;
import com.qihoo.dr.community.v2.util.AppContext;
import com.qihoo.dr.community.v2.util.AppUtils;
import com.qihoo.dr.utils.ToastUtil;

import java.util.Calendar;

import rx.Observer;

public class InspectionDueDatePresenter extends DueDateSettingContract.DueDateSettingPresenter<InspectionDueDateInfo> {

    /**
     * The model is built here from the given car.
     */
    public InspectionDueDatePresenter(CarInfo carInfo) {
        model = new InspectionDueDateInfo(carInfo);
    }

    @Override
    public void setDueDate(int year, int month, int day) {
        submitDueDate(year, month, day);
    }

    @Override
    public void commit() {
        openInspectionPage();
    }

    @Override
    protected InspectionDueDateInfo createModel() {
        return createInfo();
    }

    protected InspectionDueDateInfo createInfo() {
        return null;
    }

    private void openInspectionPage() {
        String url = "https://service.example/h5/checkcar/index.html";
        String title = AppUtils.getString(AppResources.CommunityStringRes.due_setting_btn1);
        // view.getActivity() supplies the Activity to open from, so the view must already be attached.
        UrlOpener.InstanceHolder.instance.open(view.getActivity(), url, title, true, true, false);
    }

    // 提交车辆年检信息
    private void submitDueDate(int year, int month, int day) {
        // calendar.set changes only year, month and day, and the month is zero-based as the picker
        // gives it. The date string then comes from the shared AppUtils.dateFormat.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        String inspectionDate = AppUtils.dateFormat.format(calendar.getTime());

        // call api
        view.showLoading();
        // Sends the car id as a string together with the date, and adds the subscription to the
        // presenter's subscriptions.
        subscriptions.add(CarBrandService.Holder.INSTANCE.setInspection(String.valueOf(getModel().getCarInfo().id), inspectionDate)
                .subscribe(new Observer<WebModel>() {
                    @Override
                    public void onCompleted() {
                        // Loading is hidden on completion or on error, never in onNext.
                        view.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        ToastUtil.showToast(AppContext.getContext(), NetErrorHelper.getErrorMessage(e));
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(WebModel model) {
                        handleResponse(model);
                    }

                    public void handleResponse(WebModel model) {
                        // A null response does nothing. An errorCode of 0 counts as success; any
                        // other code shows the server message, but only if one is present.
                        if (model != null) {
                            if (model.errorCode == 0) {
                                ToastUtil.showToastById(AppContext.getContext(), AppResources.CommunityStringRes.due_setting_success);
                                // The refresh event lets other listeners reload car data after the
                                // change.
                                EventBus.SingletonHolder.instance.post(new CarRefreshEvent());
                            } else {
                                if (!TextUtils.isEmpty(model.getErrorMsg())) {
                                    ToastUtil.showToast(AppContext.getContext(), model.getErrorMsg());
                                }
                            }
                        }
                    }
                }));
    }
}
