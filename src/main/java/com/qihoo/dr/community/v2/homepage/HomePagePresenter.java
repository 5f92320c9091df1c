/*
 * Connects the home page view holder to the recommend fragment and fills the header from a remote
 * configuration. The constructor subscribes to the event bus and turns refresh and load events
 * into fragment calls on the main thread. loadStaticConfiguration builds the repository's
 * observable on a worker thread, then subscribes on the main thread. Each configuration emitted
 * updates the tool entries and, when tips are present, shows them and starts a weather request
 * whose result becomes one more tip. webConfigLoaded and isLoading let loadIfNeeded skip loads,
 * and release ends every subscription held in the shared composite.
 */
package com.qihoo.dr.community.v2.homepage;

import android.os.Handler;
import android.os.Looper;

import com.qihoo.dr.appcommon.eventbus.EventBus;
import com.qihoo.dr.appcommon.log.Logger2;
import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.FragmentRecommend;
import com.qihoo.dr.community.v2.webentry.WebConfigEntryHandler;
import com.qihoo.dr.community.v2.homepage.cloudconfiguration.CloudConfiguration;
import com.qihoo.dr.community.v2.homepage.cloudconfiguration.CloudConfigurationRepository;
import com.qihoo.dr.community.v2.homepage.cloudconfiguration.secondtoolsentry.SecondToolsEntryHolder;
import com.qihoo.dr.community.v2.homepage.cloudconfiguration.secondtoolsentry.SecondToolsEntryItem;
import com.qihoo.dr.community.v2.homepage.cloudconfiguration.tips.TipItem;
import com.qihoo.dr.community.v2.homepage.cloudconfiguration.toolsentry.ToolsEntryHolder;
import com.qihoo.dr.community.v2.homepage.cloudconfiguration.toolsentry.ToolsEntryItem;
import com.qihoo.dr.community.v2.homepage.weather.Weather;
import com.qihoo.dr.community.v2.homepage.weather.WeatherService;
import com.qihoo.dr.utils.PermissionHelper;
import com.qihoo.dr.utils.Analytics;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class HomePagePresenter {

    /**
     * Moves the subscription back onto the main thread after the configuration observable is built
     * on a worker thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds the event bus, weather and configuration subscriptions. Once release() unsubscribes
     * it, RxJava unsubscribes any later addition at once, so a released presenter loads nothing
     * more.
     */
    private CompositeSubscription subscriptions;
    private CloudConfiguration cloudConfiguration;
    private FragmentRecommend recommendFragment;
    private HomePageViewHolder viewHolder;


    private ToolsEntryHolder carSignEntry;
    private ToolsEntryHolder carLookupEntry;
    private ToolsEntryHolder carWashEntry;
    private ToolsEntryHolder carOilEntry;


    private SecondToolsEntryHolder firstSecondToolEntry;
    private SecondToolsEntryHolder secondSecondToolEntry;

    private PermissionHelper permissionHelper;

    /**
     * Set only when a configuration not marked as cached arrives, that is, from the web. isLoading
     * is true from the start of loadStaticConfiguration until the subscription completes or fails.
     */
    private boolean webConfigLoaded;
    private boolean isLoading;


    public void refresh() {
        recommendFragment.scrollTopAndRefresh();
    }

    public HomePagePresenter(HomePageViewHolder viewHolder, FragmentRecommend recommendFragment) {
        this.viewHolder = viewHolder;
        subscriptions = new CompositeSubscription();
        // Observed on the main thread, so the handlers below reach the fragment from the UI
        // thread. Errors and completion are ignored, and after an error no further events arrive.
        subscriptions.add(EventBus.SingletonHolder.instance.observe()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object event) {
                        if (event instanceof HomePageRefreshEvent) {
                            onRefreshRequested();
                        }else if(event instanceof HomePageLoadEvent){
                            onLoadRequested();
                        }
                    }
                }));
        // Registers this presenter with the view holder so the holder can call back into it.
        viewHolder.setCallback(this);
        this.recommendFragment = recommendFragment;

        // Each fixed entry gets two empty strings, a localized title and a local drawable icon.
        // The second-row holders each get an empty item.
        carSignEntry = new ToolsEntryHolder(new ToolsEntryItem("", "",viewHolder.getContext().getString(AppResources.string.v2_car_sign_today)));
        carSignEntry.setIconRes(AppResources.drawable.v2_car_sign);
        carLookupEntry = new ToolsEntryHolder(new ToolsEntryItem("", "",viewHolder.getContext().getString(AppResources.string.v2_car_lookup_issue)));
        carLookupEntry.setIconRes(AppResources.drawable.v2_car_lookup_issue);
        carWashEntry = new ToolsEntryHolder(new ToolsEntryItem("", "",viewHolder.getContext().getString(AppResources.string.v2_car_wash)));
        carWashEntry.setIconRes(AppResources.drawable.v2_car_wash);
        carOilEntry = new ToolsEntryHolder(new ToolsEntryItem("", "",viewHolder.getContext().getString(AppResources.string.v2_car_oil)));
        carOilEntry.setIconRes(AppResources.drawable.v2_car_oil);
        firstSecondToolEntry = new SecondToolsEntryHolder(new SecondToolsEntryItem(""));
        secondSecondToolEntry = new SecondToolsEntryHolder(new SecondToolsEntryItem(""));

    }

    public void onRefreshRequested() {
        recommendFragment.onRefreshRequested();
    }

    public void onLoadRequested() {
        recommendFragment.selectFirstTab();
    }

    public void openUrl(String url, boolean forceBrowser){
        // Only url and the flag are forwarded; the tips pass whether a browser is forced. The
        // other arguments are fixed as "", false, false, false and no activity class.
        recommendFragment.openWebViewWithClass(url, "", false, false, false, null, forceBrowser);
    }

    /**
     * Opens the entry through the shared web entry handler, then logs an analytics event keyed
     * "ID" with the item's unique ID.
     */
    public void onToolsEntryClicked(ToolsEntryItem item) {
        WebConfigEntryHandler.SingletonHolder.INSTANCE.openEntry(viewHolder.getContext(), item);
        Analytics.onEventWithParam(viewHolder.getContext(), "indexButton_Clicks", "ID", item.getUniqueId());
    }

    /**
     * Only a successful response reaches showWeather; a failure is printed and no weather tip is
     * shown. The subscription joins the composite so release() can cancel it.
     */
    public void loadWeather(final String weatherApiUrl){
        subscriptions.add(WeatherService.fetchWeather(weatherApiUrl)
                .subscribe(new Observer<Weather>(){

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(Weather weather) {
                showWeather(weather);
            }
        }));
    }

    /**
     * For realtime "Sunny" and 25 with xiche ["A","B","C"], the title is "Sunny\t\t25℃\t\t\tA：B".
     * xiche is used only with exactly three values, and the third is never read. Without a usable
     * life entry the title ends after the three tabs. A missing realtime block shows nothing at
     * all.
     */
    private void showWeather(Weather weather){
        if(weather == null){
            return;
        }

        if( weather.realtime == null){
            return;
        }

        TipItem tipItem = new TipItem();
        // Type 2 is the same value handleTips uses to pick out the weather tip.
        tipItem.type = 2;

        StringBuilder sb = new StringBuilder();
        sb.append(weather.realtime.weatherName);
        sb.append("\t\t");
        sb.append(weather.realtime.temperature);
        sb.append("℃");
        sb.append("\t\t\t");
        if(weather.life != null && weather.life.size() > 0){
            Weather.Info info =  weather.life.get(0).info;
            if(info != null){
                if(info.xiche != null ){
                    if(info.xiche.size() == 3){
                        sb.append(info.xiche.get(0));
                        sb.append("：");
                        sb.append(info.xiche.get(1));
                    }
                }
            }
        }


        tipItem.title  = sb.toString();
        this.viewHolder.showTip(tipItem);
    }

    public void loadStaticConfiguration(){
        // Set before the thread starts, so a loadIfNeeded call during the load does not start a
        // second one.
        isLoading = true;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Observable<CloudConfiguration> observable= CloudConfigurationRepository.InstanceHolder.INSTANCE.fetchConfiguration();
                    // Keeps changes to subscriptions and the flags on the UI thread. Memory copies
                    // are delivered synchronously here; disk and web results arrive through
                    // observeOn.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            subscriptions.add(observable.subscribe(new Observer<CloudConfiguration>() {
                                @Override
                                public void onCompleted() {
                                    isLoading = false;
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Logger2.logError("loadWHomePageStaticConfiguration fail.", e);
                                    isLoading = false;
                                }

                                @Override
                                public void onNext(CloudConfiguration wHomePageStaticConfiguration) {
                                    // Called once per source in the repository's concat, so one
                                    // load can render up to three times. A failed disk read
                                    // arrives as null and is only logged.
                                    Logger2.logError2("loadWHomePageStaticConfiguration wHomePageStaticConfiguration:"+ Logger2.toDebugString(wHomePageStaticConfiguration));
                                    if(wHomePageStaticConfiguration != null){
                                        // Only web results set the loaded flag. Cached ones leave
                                        // later loadIfNeeded calls free to load again.
                                        if(!wHomePageStaticConfiguration.getFromCache()){
                                            webConfigLoaded = true;
                                        }
                                        onConfigurationLoaded(wHomePageStaticConfiguration);
                                        cloudConfiguration = wHomePageStaticConfiguration;
                                        handleTips(wHomePageStaticConfiguration);
                                    }else{
                                        Logger2.logError2("wHomePageStaticConfiguration is empty");
                                    }
                                }
                            }));
                        }
                    });
                }
            }).start();

    }

    /**
     * If several tips have type 2, the last one wins. Example: [A type 1, W type 2, B type 1]
     * shows [A, B] and loads weather from W's h5Url. Because this runs for each emitted
     * configuration, one load can start several weather requests.
     */
    private void handleTips(CloudConfiguration webConfiguration) {

        if(webConfiguration.tips == null){
            return;
        }

        // 天气提示
        TipItem weatherTips = null;

        List<TipItem> tipItemList = new ArrayList<>();
        for(TipItem item : webConfiguration.tips){
            if(item.type == 2){
                weatherTips = item;
            }else{
                tipItemList.add(item);
            }
        }
        viewHolder.showTips(tipItemList);

        if(weatherTips != null){
            loadWeather(weatherTips.h5Url);
        }else{
            // load default weather
            loadWeather("https://weather.example/api/weather_info.php?app=CarIot&code=");
        }

    }

    /**
     * Only the tool entries reach the view here. A null list leaves the previous entries on
     * screen.
     */
    public void onConfigurationLoaded(CloudConfiguration webConfiguration){
        if(webConfiguration != null){
            Logger2.logError2("onLoadStaticWebConfigurationDataOK is use cache:" + webConfiguration.getFromCache());

            if(webConfiguration.toolsEntries != null){
                viewHolder.setToolsEntries(webConfiguration.toolsEntries);
            }else{
                Logger2.logError("onLoadWebConfigurationDataOK, invalid or no Syzywl entry items configuration.");
            }


        }else{
            Logger2.logError("onLoadWebConfigurationDataOK, invalid or no data items configuration.");
        }
    }

    /**
     * Example: if the first load got only cached data because the web call was throttled or
     * failed, webConfigLoaded is still false. The next call then loads again once isLoading has
     * cleared.
     */
    public void loadIfNeeded(){
        if(!webConfigLoaded && !isLoading){
            loadStaticConfiguration();
        }
    }

    /**
     * Ends every subscription, including in-flight configuration and weather requests.
     */
    public void release() {
        subscriptions.unsubscribe();
        if (permissionHelper != null) {
            permissionHelper.destroy();
        }
    }
}
