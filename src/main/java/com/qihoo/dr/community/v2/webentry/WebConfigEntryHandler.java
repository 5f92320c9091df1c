/*
 * Routes a tapped web-configured entry to its destination. A type 1 entry either opens a
 * car-related native screen (illegal inquiry types or "etcfw") or opens its H5 URL. A type 2 entry
 * posts a homepage load event. Car entries that need login while logged out are kept as one
 * pendingEntry, with a weak reference to the context, and login is started. After a successful
 * login, mLoginReceiver waits one second and then calls openEntry again on the main thread. The
 * shared singleton holds this pending state and both receivers, so a newer deferred entry replaces
 * an older one.
 */
package com.qihoo.dr.community.v2.webentry;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.appcommon.eventbus.EventBus;
import com.qihoo.dr.appcommon.log.Logger2;
import com.qihoo.dr.appmodel.ServiceUtils;
import com.qihoo.dr.appmodel.webconfiguration.WebConfigH5Entry;
import com.qihoo.dr.community.R;
import com.qihoo.dr.community.helper.EtcLauncher;
import com.qihoo.dr.community.v2.web.UrlOpener;
import com.qihoo.dr.community.v2.homepage.HomePageLoadEvent;
import com.qihoo.dr.community.v2.service.caredit.CarEditActivity;
import com.qihoo.dr.community.v2.service.carlist.WCarList;
import com.qihoo.dr.community.v2.service.data.CarBrandService;
import com.qihoo.dr.community.v2.service.illegalinquiry.IllegalInquiryCarSelectActivity;
import com.qihoo.dr.community.v2.service.illegalinquiry.ServiceTypes;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.analytics.StatAgentHelper;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WebConfigEntryHandler {

    /**
     * The holder class is only initialized when INSTANCE is first read, which builds the single
     * handler lazily and once.
     */
    public static class SingletonHolder {
        public static final WebConfigEntryHandler INSTANCE = new WebConfigEntryHandler();
    }

    private WebConfigEntryHandler() {

    }

    /**
     * The context is held weakly so a waiting login does not keep the starting activity alive; the
     * replay later checks that it still exists and is an Activity.
     */
    public static class PendingEntry {
        public WebConfigH5Entry entry;
        public WeakReference<Context> contextRef;
    }

    private PendingEntry pendingEntry;
    
    private boolean isCarEntry(String uniqueId){
        if(TextUtils.isEmpty(uniqueId)){
            return false;
        }
        // "etcfw" is the ETC service id; illegal-inquiry ids are recognized through ServiceTypes.
        return ServiceTypes.isIllegalInquiryType(uniqueId) || uniqueId.equals("etcfw");
    }
    private void startEtcActivity(Context context) {
		try{
			// Any failure, including a context that is not an Activity, is caught and logged, and
			// the stats event is then skipped because it comes after the launch.
			Activity activity = (Activity) context;
        	EtcLauncher.startEtcIfBound(activity);
        	
        	StatAgentHelper.onEvent(context, "home_ETChome");
        }catch(Throwable e){
        	AppLog.warnWithTrace("WebConfigEntryHandler", "startActivityETC", e);
        }
	}
    private void dispatchCarEntry(Context context, WebConfigH5Entry data){
            if(ServiceTypes.isIllegalInquiryType(data.getUniqueId())){

                // With at least one bound car the user picks a car; with none, the user is sent to
                // add one first.
                if(hasBoundCars()){
                    IllegalInquiryCarSelectActivity.start(context);
                }else{
                    CarEditActivity.start(context, CarEditActivity.EditMode.ADD);
                }
            }else if(data.getUniqueId().equals("etcfw")){
            	startEtcActivity(context);
            }
    }
    
    private boolean isEtcEntry(String uniqueId){
    	if(TextUtils.isEmpty(uniqueId)){
            return false;
        }
        return uniqueId.equals("etcfw");
    }
    
    public void openEntry(Context context, WebConfigH5Entry data) {
        // Type 1 is a configured service entry, and type 2 asks the homepage to reload.
        if(data.getType() == 1){
            if (isCarEntry(data.getUniqueId())) {
                /* 检测登陆*/
                if (data.isNeedLogin() && !AccountManager.getInstance().isLoggedIn()) {
                	// Login is always requested with isILLEGAL true for car entries; isEtc is true
                	// only for "etcfw".
                	requestLogin(context, true, isEtcEntry(data.getUniqueId()));

                    // Stored after requestLogin so the login receiver can replay this entry. When
                    // AccountManager is missing, no receiver is registered, but the entry is still
                    // kept.
                    pendingEntry = new PendingEntry();
                    pendingEntry.entry = data;
                    pendingEntry.contextRef = new WeakReference<>(context);
                } else {
                    // Reached when login is not required or already done, which includes the
                    // replay after login. Any stored pending entry is cleared here.
                    dispatchCarEntry(context, data);
                    
                    pendingEntry = null;
                }
            }else {
            	if(!TextUtils.isEmpty(data.getH5Url())){
                    String title = data.getTitle();
                    // Passes the title and login flag through, fixes the fifth argument to false,
                    // and derives the force-browser flag from link_open_type and link_deal_type.
                    UrlOpener.InstanceHolder.instance.open(context, data.getH5Url(), title, data.isNeedLogin(), false, ServiceUtils.isForceBrowser(data.link_open_type, data.link_deal_type));

            	}else{
            		// An entry without an H5 URL shows the no-network message instead of opening
            		// anything.
            		ToastUtil.showToast(context, context.getString(R.string.network_error_message_no_network));
            	}
                pendingEntry = null;
            }
        }else if(data.getType() == 2){
            openHomepage();
        }else {
            Logger2.logError2("not supported type.");
            pendingEntry = null;
        }
    }
    /**
     * 获取车辆列表数据判断是否绑定过车辆
     * @return true 有绑定过车辆 false 未绑定车辆
     */
    private boolean hasBoundCars() {
        CarBrandService service = CarBrandService.Holder.INSTANCE;
        WCarList data = service.getCarList();
        boolean hasBoundCars = false;
        if (data != null) {
            // True only when the response reports success (isBingo) and its result data list is
            // non-empty; a null list is logged and counts as no cars.
            if (data.isBingo()
                    && data.result != null
                    && data.result.data != null
                    && data.result.data.size() > 0) {
                hasBoundCars = true;
            }
        } else {
            Logger2.logError("loadCarList empty data.");
        }
        return hasBoundCars;
    }
    
    private void openHomepage() {
        // Other components subscribed to HomePageLoadEvent on the shared EventBus do the actual
        // loading.
        EventBus bus = EventBus.SingletonHolder.instance;
        bus.post(new HomePageLoadEvent());
    }
    private void requestLogin(Context context, boolean isILLEGAL,boolean isEtc) {
    	AccountManager accountManager = AccountManager.getInstance();
        if (accountManager == null) {
            return;
        }
        // Both receivers are registered before login starts, and each one unregisters both, so
        // whichever outcome arrives first removes the other as well.
        BroadcastUtils.registerLoginReceiver(context, mLoginReceiver);
        BroadcastUtils.registerLoginCancelReceiver(context, mLoginCancelReceiver);
        // The context is cast to Activity, so callers must pass an Activity here.
        accountManager.login((Activity) context, isILLEGAL, isEtc);
    }
    private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            AppLog.warn("WebConfigEntryHandler", "mLoginReceiver ");
            BroadcastUtils.unregister(context, mLoginReceiver);
            BroadcastUtils.unregister(context, mLoginCancelReceiver);
            // A broadcast without an actual logged-in state leaves pendingEntry as it was and
            // replays nothing.
            if (!AccountManager.getInstance().isLoggedIn()) {
            	return;
            }

            // timer emits a single value after 1000 ms and completes. The work runs in onCompleted
            // on the main thread, so the replay happens once, one second after login.
            Observable.timer(1000, TimeUnit.MILLISECONDS)
                    .first()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onCompleted() {
                            if(pendingEntry != null && pendingEntry.contextRef != null){
                                Context context = pendingEntry.contextRef.get();
                                if(context != null && context instanceof Activity){
                                    // Now that the user is logged in, this second openEntry call
                                    // goes straight to dispatchCarEntry.
                                    openEntry(context, pendingEntry.entry);
                                }else{
                                    Logger2.logError("invalid context.");
                                }
                            }
                            // Cleared unconditionally so that a stale entry or a lost context
                            // cannot be replayed by a later login.
                            pendingEntry = null;
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            pendingEntry = null;
                        }

                        @Override
                        public void onNext(Long aLong) {
                        }
                    });
            
        }
    };
    private BroadcastReceiver mLoginCancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A cancelled login only unregisters the receivers; pendingEntry is not cleared here.
            AppLog.warn("WebConfigEntryHandler", "mLoginCancelReceiver ");
            BroadcastUtils.unregister(context, mLoginReceiver);
            BroadcastUtils.unregister(context, mLoginCancelReceiver);
        }
    };
}
