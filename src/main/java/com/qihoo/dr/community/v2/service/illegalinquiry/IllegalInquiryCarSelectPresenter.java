/*
 * Drives the car-selection screen for violation inquiries. On construction it registers with the
 * view, and if the car list holds exactly one car it selects that car at once. loadData turns the
 * car list into CarSelectItems for the view, or shows an empty state. Choosing a car with engine
 * number and VIN requests a violation inquiry URL for its plate. A zero errorCode then finishes
 * the activity and opens that URL. Inquiry requests are held in inquirySubscriptions, which
 * release() clears.
 */
package com.qihoo.dr.community.v2.service.illegalinquiry;

import android.app.Activity;
import android.content.Context;

import com.qihoo.dr.appcommon.log.Logger2;
import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.v2.net.NetErrorHelper;
import com.qihoo.dr.community.v2.service.caredit.WebViolationInquiryUrl;
import com.qihoo.dr.community.v2.service.carlist.WCarList;
import com.qihoo.dr.community.v2.service.carlist.WebCarInfo;
import com.qihoo.dr.community.v2.service.data.CarBrandService;
import com.qihoo.dr.community.v2.util.AppContext;
import com.qihoo.dr.community.v2.util.AppUtils;
import com.qihoo.dr.community.v2.web.UrlOpener;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.subscriptions.CompositeSubscription;

public class IllegalInquiryCarSelectPresenter extends IllegalInquiryContract.IllegalInquiryPresenter {

    private Context context;
    private IllegalInquiryContract.IllegalInquiryView view;
    private CompositeSubscription inquirySubscriptions = new CompositeSubscription();


    public IllegalInquiryCarSelectPresenter(IllegalInquiryContract.IllegalInquiryView view) {
        this.view = view;
        context = view.getContext();
        view.setPresenter(this);
        // Runs inside the constructor, before any loadData call. With a single car, the activity
        // can therefore be finished before the list is ever shown.
        autoSelectSingleCar();
    }


    @Override
    public void loadMore() {
        // Only starts the loading indicator; nothing further is fetched.
        view.startLoading();
    }

    @Override
    public void loadData() {
        // getCarList is read directly with no subscription, so the rows reflect whatever the
        // service returns at this moment.
        WCarList cars = CarBrandService.Holder.INSTANCE.getCarList();

        // A null list, a false isBingo(), a null result and an empty data list all lead to the
        // same empty state; only the null list is logged.
        if (cars != null) {
            if (cars.isBingo()) {
                if (cars.result != null) {
                    // Each WebCarInfo becomes one CarSelectItem in the same order. For example,
                    // three cars give three rows, after which loading is marked finished.
                    if (cars.result.data != null && cars.result.data.size() > 0) {
                        List<CarSelectItem> itemList = new ArrayList<>();
                        for (WebCarInfo carInfo : cars.result.data) {
                            itemList.add(new CarSelectItem(carInfo));
                        }
                        view.showCarList(itemList);
                        view.finishLoading();
                    } else {
                        showEmptyState();
                    }
                } else {
                    showEmptyState();
                }

            } else {
                showEmptyState();
            }
        } else {
            Logger2.logError("loadCarList empty data.");
            showEmptyState();
        }

    }

    /**
     * 如果只有一辆车，就直接选中进行下一步操作
     */
    private void autoSelectSingleCar() {
        WCarList cars = CarBrandService.Holder.INSTANCE.getCarList();

        if (cars != null) {
            // Exactly one car triggers selection; zero or several cars leave the choice to the
            // user.
            if (cars.isBingo() && cars.result != null && cars.result.data != null && cars.result.data.size() == 1) {
                CarSelectItem carSelectItem = new CarSelectItem(cars.result.data.get(0));
                selectCar(carSelectItem);
            }
        }
    }

    private void selectCar(CarSelectItem carSelectItem) {

        if (view != null) {
            if (carSelectItem != null) {
                Activity activity = (Activity) view.getContext();
                // false means an inquiry was submitted, so the activity is finished here right
                // away, before the reply arrives. true means selectCar already finished it after
                // opening the editor.
                if (!CarSelectItemViewHolder.selectCar(activity, carSelectItem, this)) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Ends loading, shows the empty view and turns off load-more, in that order.
     */
    private void showEmptyState() {
        view.finishLoading();
        view.showEmptyView();
        view.disableLoadMore();
    }


    @Override
    public void submitInquiry(String plateNumber) {
        // Progress is hidden in handleInquiryResult, onCompleted or onError, so on success
        // hideProgress runs twice.
        view.showProgress();
        inquirySubscriptions.add(

                CarBrandService.Holder.INSTANCE.getViolationUrl(plateNumber).subscribe(new Observer<WebViolationInquiryUrl>() {
                    @Override
                    public void onNext(WebViolationInquiryUrl webViolationInquiryUrl) {
                        handleInquiryResult(webViolationInquiryUrl);
                    }

                    @Override
                    public void onCompleted() {
                        view.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideProgress();
                        ToastUtil.showToast(AppContext.getContext(), NetErrorHelper.getErrorMessage(e));
                        Logger2.logError("commit error:", e);
                    }

                    public void handleInquiryResult(WebViolationInquiryUrl result) {
                        view.hideProgress();
                        if (result != null && result.errorCode == 0) {
                            // A failed cast or finish is only logged, and the URL is still opened
                            // afterwards.
                            try {
                                ((Activity) view.getContext()).finish();
                            } catch (Throwable e) {
                                AppLog.warnWithTrace("IllegalInquiryCarSelectPresenter", "onNext", e);

                            }

                            // Opens the returned URL with the lookup-issue title, using the
                            // context captured in the constructor; the three boolean flags go to
                            // UrlOpener as they stand.
                            UrlOpener.InstanceHolder.instance.open(context, result.getResult().url, AppUtils.getString(AppResources.CommunityStringRes.v2_car_lookup_issue),
                                    true, false, false);
                            // Dropping the stored context releases the activity reference once the
                            // page has been opened.
                            context = null;
                        } else {
                            ToastUtil.showToast(AppContext.getContext(), result.getErrorMsg());
                        }
                    }
                }));

    }

    @Override
    public void release() {
        super.release();

        // clear() unsubscribes pending requests but leaves inquirySubscriptions usable, unlike
        // unsubscribe().
        inquirySubscriptions.clear();
    }
}
