/*
 * Shows a list of bound devices built from a JSON string passed in the fragment arguments.
 * onCreateView inflates the layout and reads the string. init then runs initManager, initView and
 * loadDeviceList in that order, because parsing needs the Gson instance and the item list, and its
 * result goes into the adapter that initView attaches to the ListView. loadDeviceList turns each
 * parsed entry into a BoundDeviceItem and hands the whole list to BoundDeviceListAdapter.
 */
package com.qihoo.seat.main.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.http.client.callback.RequestCallback;
import com.google.gson.Gson;
import com.qihoo.seat.R;
import com.qihoo.seat.kidnetlib.httputils.OkHttpUtilsManager;
import com.qihoo.seat.kidnetlib.httputils.parser.devicelist.KidSmartBoundDeviceItem;
import com.qihoo.seat.kidnetlib.httputils.parser.devicelist.KidSmartBoundDeviceListItem;
import com.qihoo.seat.kidwidgetlib.banner.bean.BannerBean;
import com.qihoo.seat.kidwidgetlib.base.BaseFragment;
import com.qihoo.seat.main.manager.AdvBannerInfoManager;
import com.qihoo.seat.main.parser.bound.BoundDeviceItem;
import com.qihoo.seat.main.ui.adapter.BoundDeviceListAdapter;
import com.qihoo.seat.main.utils.Consts;

import java.util.ArrayList;
import java.util.List;

/**
 * B.智能家居board fragment
 */

public class KidSmartHomeBoundFragment extends BaseFragment {
    private View mView;

    private Context mContext;

    private OkHttpUtilsManager mOkHttpUtilsManager;
    private AdvBannerInfoManager mAdvBannerInfoManager;

    private ListView mDevicesList;
    private BoundDeviceListAdapter adapter;

    private ProgressBar loadBleProgress;//蓝牙loading框

    private Gson mGson; //json解析器

    /**
     * Created in initManager, then cleared and refilled by each successful loadDeviceList before
     * being passed to the adapter.
     */
    private List<BoundDeviceItem> mBoundDevicesList;

    private RequestCallback getDeviceListCallback;

    private ArrayList<BannerBean> bannerList;

    /**
     * Raw JSON text read from the arguments under Consts.BUNDLE_KEY_DEVICE_LIST; it is null when
     * that key holds no value.
     */
    private String deviceList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_kid_tab_bound,container,false);
        deviceList = getArguments().getString(Consts.BUNDLE_KEY_DEVICE_LIST);
        // init must come after the inflate, since initView looks up child views inside mView.
        init();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void init(){
        // Order matters: initManager creates mGson and mBoundDevicesList, and initView creates the
        // adapter, and loadDeviceList uses all three.
        initManager();
        initView();
        loadDeviceList(deviceList);
        addListeners();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for resource lookups in setAdvBannerListener; it stays null until the fragment is
        // attached.
        mContext = context;
    }

    private void initManager(){
        mOkHttpUtilsManager = new OkHttpUtilsManager(getActivity());
        mGson = new Gson();
        mAdvBannerInfoManager = new AdvBannerInfoManager(getActivity());

        mBoundDevicesList = new ArrayList<BoundDeviceItem>();
    }

    private void initView() {
        loadBleProgress = (ProgressBar) mView.findViewById(R.id.pb_loading_ble);
        mDevicesList = (ListView) mView.findViewById(R.id.lv_bound_devices_list);
        adapter = new BoundDeviceListAdapter(getActivity());
        // The divider height is in pixels, so it is one pixel at any screen density.
        mDevicesList.setDividerHeight(1);
        mDevicesList.setAdapter(adapter);
    }

    private void addListeners(){
    }

    protected void startKidDetailActivity(String url) {

    }

    private void setAdvBannerListener(){
        // Fallback colour for when no context is attached; otherwise the theme's colorPrimary
        // replaces it.
        int color = Color.argb(0xFF, 0x3F, 0x51, 0xB5);
        if(mContext != null){
            color = mContext.getResources().getColor(R.color.colorPrimary);
        }

    }

    private void loadDeviceList(String deviceList){
        // Gson returns null for null input, which the next check turns into a no-op; malformed
        // text throws instead of returning null.
        KidSmartBoundDeviceListItem reply = mGson.fromJson(deviceList, KidSmartBoundDeviceListItem.class);
        if(reply == null)
            return;
        // Only errcode 0 counts as success; any other code leaves the current list and adapter as
        // they were.
        if(reply.getErrcode() == 0) {
            KidSmartBoundDeviceItem[] data = reply.getData();
            if(data == null)
                return;
            // Clearing first makes each call replace the rows rather than append, so a 3-entry
            // reply after a 5-entry one leaves 3 rows.
            if(mBoundDevicesList != null)
                mBoundDevicesList.clear();
            for(int i = 0; i < data.length; i++){
                // device_name becomes the title and product becomes the type; sn, admin and mac
                // are copied across as they are.
                BoundDeviceItem bdi = new BoundDeviceItem();
                bdi.setDeviceTitle(data[i].getDevice_name());
                bdi.setDeviceType(data[i].getProduct());
                bdi.setSn(data[i].getSn());
                bdi.setAdmin(data[i].getAdmin());
                bdi.setMac(data[i].getMac());
                mBoundDevicesList.add(bdi);
            }
            // notifyDataSetChanged makes the ListView rebuild its rows from the new data.
            adapter.setBoundDevicesList(mBoundDevicesList);
            adapter.notifyDataSetChanged();
        }
    }
}
