/*
 * Delivers a per-seat music list using KidseatMusicListDataRepo2 and the cookie given at
 * construction, with at most one result posted to the main thread. Each emission's own string is
 * ignored; instead the repo's current cache is read, because the network stage emits the raw JSON
 * envelope while the repo's doOnNext has already stored the extracted list. The first non-empty
 * value posted calls onSuccess and clears mCallback. Errors report onFail(-1, null) only when
 * nothing was delivered.
 */
package com.qihoo.dr.kidtransplant.musicList;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.IotHttpClient;

import rx.Observable;
import rx.Observer;
import rx.subscriptions.CompositeSubscription;

public class KidseatMusicListGetter2 {
    private static final String TAG = "KidseatMusicListGetter2";

    private Context mContext;
    private CompositeSubscription mCompositeSubscription;

    private Handler mHandlerUI = new Handler(Looper.getMainLooper());
    private IotHttpClient.RequestCallback mCallback;
    /**
     * Passed to Retrofit on every load so the filtered request carries the session.
     */
    private String mCookie;

    public KidseatMusicListGetter2(Context context, String fullCookie) {
        mContext = context;
        mCompositeSubscription = new CompositeSubscription();
        mCookie = fullCookie;
    }

    public void getKidseatMusicList(final String sn, final String mac, final String fwVersion, IotHttpClient.RequestCallback callback) {
        mCallback = callback;

        new Thread(new Runnable() {
            @Override
            public void run() {
                Observable<String> observable = KidseatMusicListDataRepo2.KidseatMusicListDataRepoHolder.INSTANCE.loadKidseatMusicList(mContext, sn, mac, fwVersion, mCookie);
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
                            public void onNext(String s) {
                                AppLog.warn(TAG, "1011getKidseatMusicList onNext");
                                // doOnNext runs before this onNext, so after the network stage
                                // this reads the freshly extracted list; if parsing failed, it
                                // reads the value an earlier stage stored.
                                final String musicList = KidseatMusicListDataRepo2.KidseatMusicListDataRepoHolder.INSTANCE.getCurrentCache();
                                if (mCallback != null) {
                                    mHandlerUI.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // an earlier posted result may already have consumed the callback
                                            if(mCallback != null && !TextUtils.isEmpty(musicList)) {
                                                mCallback.onSuccess(musicList);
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

}
