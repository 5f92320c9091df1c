/*
 * Fetches the banner list over the network through OkHttpUtilsManager as soon as it is
 * constructed. It parses the JSON reply with Gson into BannerBean items and hands the list to the
 * registered listener. The listener can only be set after the constructor has already started the
 * request. A result that arrives while no listener is set is kept in mList but never delivered
 * again unless getBanner is called again.
 */
package com.qihoo.seat.main.manager;

import android.content.Context;

import com.lzy.okgo.callback.StringCallback;
import com.google.gson.Gson;
import com.qihoo.seat.kidnetlib.httputils.OkHttpUtilsManager;
import com.qihoo.seat.kidwidgetlib.banner.bean.BannerBean;
import com.qihoo.seat.main.parser.banner.KidSmartGetBannerItem;
import com.qihoo.seat.main.parser.banner.KidSmartGetBannerListItem;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class AdvBannerInfoManager {

    private StringCallback bannerCallback;
    private Context mContext;
    private Gson mGson;
    private OkHttpUtilsManager mOkHttpUtilsManager;
    private ArrayList<BannerBean> mList;
    public AdvBannerInfoManager(Context context) {
        // The callback must exist before getBanner passes it to the request, hence this order.
        initManager(context);
        initCallback();
        getBanner();
    }
    private void initManager(Context context) {
        mContext = context;
        mOkHttpUtilsManager = new OkHttpUtilsManager(mContext);
        mGson = new Gson();
    }
    private void initCallback() {
        bannerCallback = new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // A reply that parses to null is dropped without notifying the listener.
                mList = convertDataToList(s);
                if (mList != null) {
                    setBannerInfoResponseListener(mList);
                }
            }
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }
        };
    }

    /**
     * Returns null for a null string or a reply lacking data or banner, and an empty list for an
     * empty banner array. Each item becomes a BannerBean from its image and target URLs.
     */
    private ArrayList<BannerBean> convertDataToList(String s) {
        ArrayList<BannerBean> list = new ArrayList<>();
        if (s == null) {
            return null;
        }
        KidSmartGetBannerItem reply = mGson.fromJson(s, KidSmartGetBannerItem.class);
        if (reply != null && reply.getData() != null && reply.getData().getBanner() != null) {
            KidSmartGetBannerListItem[] bannerItem = reply.getData().getBanner();
            for (int i = 0; i < bannerItem.length; i++) {
                list.add(new BannerBean("", bannerItem[i].getImage_url(), bannerItem[i].getTarget_url()));
            }
            return list;
        } else {
            return null;
        }
    }


    /**
     * Can be called again to refetch; each successful reply replaces mList and notifies the
     * listener.
     */
    public void getBanner() {
        mOkHttpUtilsManager.getBanner(bannerCallback);
    }


    private BannerInfoReceiveListener mBannerInfoReceiveListener;
    public interface BannerInfoReceiveListener{
        void onBannerInfoReceived(ArrayList<BannerBean> mList);
    }

    public void setBannerInfoReceiveListener(BannerInfoReceiveListener bannerInfoReceiveListener) {
        mBannerInfoReceiveListener = bannerInfoReceiveListener;
    }

    /**
     * Despite the setter-like name, this delivers the list to the registered listener, if any.
     */
    public void setBannerInfoResponseListener(ArrayList<BannerBean> mList) {
        if (mBannerInfoReceiveListener != null) {
            mBannerInfoReceiveListener.onBannerInfoReceived(mList);
        }
    }

}
