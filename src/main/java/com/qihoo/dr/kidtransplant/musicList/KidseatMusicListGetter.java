/*
 * Fetches the shared music configuration from KidseatMusicListDataRepo and picks the entry for the
 * seat's configuration version, delivering at most one result on the main thread. The subscription
 * is started from a new thread, and every emission (memory, prefs, network) is matched in turn.
 * The first non-empty match to be posted calls onSuccess and clears mCallback, so later emissions
 * are dropped. An error calls onFail(-1, null) only if nothing has been delivered; onCompleted
 * does nothing, so when no emission matches, the callback is never called.
 */
package com.qihoo.dr.kidtransplant.musicList;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.dr.pojo.CameraModel;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.IotHttpClient;
import com.qihoo.dr.utils.KidseatCommonUtils;

import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.subscriptions.CompositeSubscription;

public class KidseatMusicListGetter {
    private static final String TAG = "KidseatMusicListGetter";

    private Context mContext;
    /**
     * Collects each subscription started by getKidseatMusicList.
     */
    private CompositeSubscription mCompositeSubscription;

    /**
     * Bound to the main looper so every callback runs on the UI thread, whichever thread the
     * emission arrived on.
     */
    private Handler mHandlerUI = new Handler(Looper.getMainLooper());
    /**
     * Each getKidseatMusicList call overwrites it; whichever posted result runs first with a
     * non-empty value consumes it.
     */
    private IotHttpClient.RequestCallback mCallback;

    public KidseatMusicListGetter(Context context) {
        mContext = context;
        mCompositeSubscription = new CompositeSubscription();
    }

    public void getKidseatMusicList(final String sn, IotHttpClient.RequestCallback callback) {
        mCallback = callback;

        // The memory stage has no scheduler, so its onNext runs on this worker thread; the prefs
        // and network stages deliver on the main thread through observeOn.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Observable<String> observable = KidseatMusicListDataRepo.KidseatMusicListDataRepoHolder.INSTANCE.loadKidseatMusicList(mContext);
                mCompositeSubscription.add(observable
                        .subscribe(new Observer<String>() {

                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable throwable) {
                                AppLog.warnWithTrace(TAG, "1011getKidseatMusicList fail.", throwable);
                                mHandlerUI.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mCallback != null) {
                                            mCallback.onFail(-1, null);
                                            mCallback = null;
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onNext(String allMusicList) {
                                AppLog.warn(TAG, "1011getKidseatMusicList onNext");
                                if (mCallback != null) {
                                    // Matching happens before posting, on the emitting thread; an
                                    // empty or null match is posted but ignored, leaving the
                                    // callback for a later emission.
                                    final String musiceListMatched = matchMusicList(sn, allMusicList);
                                    mHandlerUI.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // an earlier posted result may already have consumed the callback
                                            if(mCallback != null && !TextUtils.isEmpty(musiceListMatched)) {
                                                mCallback.onSuccess(musiceListMatched);
                                                mCallback = null;
                                            }
                                        }
                                    });
                                }
                            }

                        }));
            }
        }).start();
    }

    /**
     * Example: {"music_config":{"2":"A","3":"B"}} gives "B" for a seat whose config version is
     * "3"; version "5" is absent, so isNull is true and the default key "2" gives "A". An empty sn
     * or configuration returns null, and a missing music_config throws inside the try and returns
     * null.
     */
    public String matchMusicList(String sn, String allMusicList) {
        AppLog.warn(TAG, "1011matchMusicList sn = " + sn);

        if(TextUtils.isEmpty(sn) || TextUtils.isEmpty(allMusicList)) {
            return null;
        }

        CameraModel cameraModel = KidseatCommonUtils.getCameraModel(mContext, sn);
        String configVersion = cameraModel != null ? cameraModel.getConfigVersion() : null;
        // An unknown seat, or one without a config version, uses the default version key.
        if(TextUtils.isEmpty(configVersion)) {
            configVersion = getDefaultMusicVer();
        }

        String musiceListMatched = null;
        try {
            JSONObject allMusicListObj = new JSONObject(allMusicList);
            JSONObject musicConfigObj = allMusicListObj.optJSONObject("music_config");
            musiceListMatched = musicConfigObj.optString(musicConfigObj.isNull(configVersion) ? getDefaultMusicVer() : configVersion);

        } catch(Throwable e) {
            AppLog.warnWithTrace(TAG, "1011matchMusicList", e);
        }

        AppLog.warn(TAG, "1011matchMusicList sn = " + sn + " cameraModel = " + cameraModel);
        AppLog.warn(TAG, "1011matchMusicList allMusicList = " + allMusicList);
        AppLog.warn(TAG, "1011matchMusicList musiceListMatched = " + musiceListMatched);
        return musiceListMatched;
    }

    /**
     * Key used when the seat has no config version or the configuration lacks an entry for it.
     */
    private String getDefaultMusicVer() {
        return "2";
    }

}
