/*
 * Home tab fragment that inflates its layout and sets up one AddNewDeviceView for adding a child
 * seat. onCreateView inflates the layout. init then creates the banner manager, finds the view,
 * tags it with DeviceManager.DEVICE_TYPE_CHILD_SEAT and registers this fragment as its click
 * listener.
 */
package com.qihoo.seat.main.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.seat.R;
import com.qihoo.seat.kidwidgetlib.banner.bean.BannerBean;
import com.qihoo.seat.kidwidgetlib.base.BaseFragment;
import com.qihoo.seat.main.manager.AdvBannerInfoManager;
import com.qihoo.seat.main.manager.DeviceManager;
import com.qihoo.seat.main.ui.view.AddNewDeviceView;

import java.util.List;

/**
 * A.智能家居fragment
 */

public class KidSmartHomeFragment extends BaseFragment implements View.OnClickListener {
    private View mView;

    private Context mContext;

    private AdvBannerInfoManager mAdvBannerInfoManager;

    private AddNewDeviceView mChildSeat;

    private List<BannerBean> bannerList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_kid_tab_home,container,false);
        init();
        return mView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored when the fragment is attached, which happens before onCreateView.
        mContext = context;
    }

    private void init(){
        initManager();
        initView();
        addListeners();
    }

    private void initManager(){
        mAdvBannerInfoManager = new AdvBannerInfoManager(getActivity());
    }

    private void initView() {
        mChildSeat = (AddNewDeviceView) mView.findViewById(R.id.add_child_seat);
        // The type decides what the view's add icon does; AddNewDeviceView calls
        // DeviceManager.addDevice only when the type is non-zero.
        mChildSeat.setAddDeviceType(DeviceManager.DEVICE_TYPE_CHILD_SEAT);
    }

    private void addListeners(){
        // This listens on the whole compound view, while the add icon inside it keeps its own
        // listener set by AddNewDeviceView.
        mChildSeat.setOnClickListener(this);
    }

    protected void startKidDetailActivity(String url) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void openStoryMainView(){
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {

        }
    }
}
