/*
 * Fetches the service configuration and the user's car list and pushes the results into a View2.
 * The constructor hands itself to the view, whose setPresenter calls subscribeEvents,
 * loadConfiguration and possibly loadCarList before the constructor returns. subscribeEvents
 * registers a receiver that empties the car cards, listens on the event bus for car add and
 * refresh events, and builds the status client that failed car-list replies go to. Every Rx
 * subscription sits in one composite, so release can drop them all together with the receiver and
 * client.
 */
package com.qihoo.dr.community.v2.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.appcommon.eventbus.EventBus;
import com.qihoo.dr.appcommon.log.Logger2;
import com.qihoo.dr.appmodel.iotlogin.IOTLogoutOKEvent;
import com.qihoo.dr.community.FragmentRecommend;
import com.qihoo.dr.community.v2.service.carlist.WCarList;
import com.qihoo.dr.community.v2.service.carlist.WebCarInfo;
import com.qihoo.dr.community.v2.service.data.CarBrandService;
import com.qihoo.dr.community.v2.service.data.ServiceConfiguration;
import com.qihoo.dr.community.v2.service.webconfigpanels.carmaintenancepanel.CarMaintenancePanelModel;
import com.qihoo.dr.community.v2.service.webconfigpanels.carscards.CarCardModel;
import com.qihoo.dr.community.v2.service.webconfigpanels.carscards.CarCardModelList;
import com.qihoo.dr.community.v2.service.webconfigpanels.publishtipspanel.PublishTipsQueue;
import com.qihoo.dr.community.v2.service.webconfigpanels.shoppanel.ShopPanelData;
import com.qihoo.dr.community.v2.service.webconfigpanels.toolsentrypanel.ToolsEntryGroup;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.IotClient;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ServicePresenter implements ServiceContract.Presenter {

    private CompositeSubscription subscriptions;
    private ServiceContract.View2 view;
    private FragmentRecommend.RecommendListener profileListener;

    /**
     * Created in subscribeEvents and null until then, which is why its users check it.
     */
    private IotClient statusClient;



    /**
     * Fields must be set before setPresenter, since the view calls straight back into methods that
     * use view and subscriptions. configReceiver is also ready, because field initializers run
     * before the constructor body.
     */
    public ServicePresenter(ServiceContract.View2 view, FragmentRecommend.RecommendListener profileListener) {
        this.view = view;
        this.profileListener = profileListener;
        this.subscriptions = new CompositeSubscription();

        this.view.setPresenter(this);
    }

    /**
     * Any broadcast that reaches this receiver resets the car cards to an empty list.
     */
    private BroadcastReceiver configReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            view.showEmptyCarCards();
        }
    };

    public void registerConfigReceiver() {
        BroadcastUtils.registerReceiver(view.getContext(), configReceiver);
    }

    public void unregisterConfigReceiver() {
        BroadcastUtils.unregisterReceiver(view.getContext(), configReceiver);
    }

    @Override
    public void subscribeEvents() {
        registerConfigReceiver();
        // Bus events are handled on the main thread. Add events reload cars and select the last
        // card; refresh events reload without moving the selection.
        subscriptions.add(EventBus.SingletonHolder.instance.observe().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {

            @Override
            public void onError(Throwable e) {
                Logger2.logError("RxBus event error.", e);
            }

            @Override
            public void onNext(Object o) {
                if (o   instanceof CarAddEvent) {
                    loadCarList(true);
                } else if (o instanceof CarRefreshEvent) {
                    loadCarList(false);
                }
                else if(o instanceof IOTLogoutOKEvent){
                }
            }

            @Override
            public void onCompleted() {

            }
        }));

        initStatusClient();
    }

    /**
     * Credentials are copied once, when events are subscribed, and the retry action reloads cars
     * and jumps to the last card. Without an account manager the client is still created, but with
     * no credentials or retry.
     */
    private void initStatusClient() {
        statusClient = new IotClient(view.getContext(), null);
        AccountManager am = AccountManager.getInstance();
        if(am!=null) {
            statusClient.setUserName(am.getUserName());
            statusClient.setSessionKey(am.getSessionKey());
            statusClient.setDeviceId(am.getDeviceId());
            statusClient.setRetryAction(new Runnable() {
                @Override
                public void run() {
                    loadCarList(true);
                }
            });
        }
    }

    /**
     * Does nothing until initStatusClient has created the client.
     */
    public void showErrorCode(int errorCode) {
        if(statusClient!=null){
            statusClient.handleFail(errorCode,"");
        }
    }

    @Override
    public void loadConfiguration() {
        // The observable is used as returned, with no observeOn, so the view calls below run on
        // whatever thread it emits on. Each emission is cast to ServiceConfiguration.
        subscriptions.add(CarBrandService.Holder.INSTANCE.loadServiceConfiguration().subscribe(new Observer<Object>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Logger2.logError("startLoadConfiguration fail.", e);
            }

            @Override
            public void onNext(Object o) {
                handleConfiguration((ServiceConfiguration) o);
            }

            public void handleConfiguration(ServiceConfiguration configuration) {
                ShopPanelData shopData;

                // A null configuration is logged and leaves every panel as it was.
                if (configuration == null) {
                    Logger2.logError("startLoadConfiguration get null");
                    return;
                }

                Logger2.logError2("startLoadConfiguration result:" + Logger2.toDebugString(configuration));

                // publish tips.
                if (configuration.tipsSection != null && configuration.tipsSection.size() > 0) {
                    view.showPublishTips(new PublishTipsQueue(configuration.tipsSection));
                } else {
                    view.hidePublishTips();
                }

                // daily tools entry.
                if (configuration.dailySection != null && configuration.dailySection.size() > 0) {
                    view.showToolsEntries(new ToolsEntryGroup(ToolsEntryGroup.wrapEntries(configuration.dailySection)));
                }

                // car maintenance.
                if (configuration.serviceSection != null && configuration.serviceSection.size() > 0) {
                    view.showCarMaintenance(new CarMaintenancePanelModel(CarMaintenancePanelModel.fromEntries(configuration.serviceSection)));
                } else {
                    view.hideCarMaintenance();
                }

                // Shop data is built only from non-empty sections, and each empty section clears
                // its own part. For example, no banners but 4 goods calls clearShopEntries and
                // then shows a panel with 4 cells. If both sections are empty, the whole panel is
                // hidden.
                shopData = null;

                // banner.
                if (configuration.bannerSection != null && configuration.bannerSection.size() > 0) {
                    shopData = new ShopPanelData();
                    shopData.setBanners(ShopPanelData.wrapBanners(configuration.bannerSection));
                } else {
                    // hide.
                    view.clearShopEntries();
                }

                // goods.
                if (configuration.goodsSection != null && configuration.goodsSection.size() > 0) {
                    if (shopData == null) shopData = new ShopPanelData();
                    shopData.setCells(ShopPanelData.toGridItems(configuration.goodsSection));
                } else {
                    // hide.
                    view.clearShopDeals();
                }

                if (shopData == null) {
                    view.hideShopPanel();
                } else {
                    view.showShopPanel(shopData);
                }
            }
        }));
    }

    @Override
    public void loadCarList(final boolean selectToTop) {
        // Each call adds a new subscription without cancelling earlier ones, so overlapping loads
        // each reach the view and the last to arrive wins.
        subscriptions.add(CarBrandService.Holder.INSTANCE.loadCarList().subscribe(new Observer<Object>() {
            // Set only after a reply is handled, so onError blanks the cards only when no reply
            // came through. An error after a good reply keeps the shown cards.
            boolean received = false;

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Logger2.logError("loadCarList onError error.", e);
                if (!received) {
                    CarCardModelList carCards = new CarCardModelList();
                    view.showCarCards(carCards, selectToTop);
                }
            }

            @Override
            public void onNext(Object o) {
                handleCarList((WCarList) o);
            }

            public void handleCarList(WCarList carList) {
                Logger2.logError2("loadCarList onNext "+Logger2.toDebugString(carList)+", toTop:"+selectToTop);

                if (carList != null) {
                    // A non-bingo reply sends its error code to the status client and leaves the
                    // current cards unchanged. A null list, a null result or empty data each show
                    // an empty card list.
                    if(carList.isBingo()){
                        if (carList.result != null) {
                            if (carList.result.data != null && carList.result.data.size() > 0) {
                                CarCardModelList carCards = new CarCardModelList();
                                List<CarCardModel> car1cards = new ArrayList<CarCardModel>();
                                for (WebCarInfo car: carList.result.data) {
                                    // One card model per car, in the order the server returned
                                    // them; with selectToTop the last of these ends up selected.
                                    car1cards.add(new CarCardModel(car));
                                }
                                carCards.setItems(car1cards);
                                view.showCarCards(carCards, selectToTop);
                            } else {
                                Logger2.logError("loadCarList empty data3.");
                                CarCardModelList carCards = new CarCardModelList();
                                view.showCarCards(carCards, selectToTop);
                            }
                        } else {
                            Logger2.logError("loadCarList empty data2.");
                            CarCardModelList carCards = new CarCardModelList();
                            view.showCarCards(carCards, selectToTop);
                        }
                    }else{
                        showErrorCode(carList.getErrorCode());
                    }
                } else {
                    Logger2.logError("loadCarList empty data.");
                    CarCardModelList carCards = new CarCardModelList();
                    view.showCarCards(carCards, selectToTop);
                }

                received = true;
            }
        }));
    }

    @Override
    public void onProfileClick() {
        profileListener.onProfileClick();
    }

    @Override
    public void release() {
        // clear unsubscribes everything but keeps the composite usable, so subscribeEvents could
        // add to it again later.
        subscriptions.clear();
        unregisterConfigReceiver();
        if(statusClient!=null){
            statusClient.release();
        }
    }
}
