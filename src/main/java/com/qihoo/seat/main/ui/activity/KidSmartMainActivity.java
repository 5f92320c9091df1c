/*
 * Main tabbed screen with home, activity, parenting and manager tabs under one title bar. Each
 * resume fetches the bound device list. On success the callback keeps the raw result, sets the
 * config manager's bound status from the errcode (0 means bound, while any other code or a parse
 * failure means not bound) and redraws the current tab. setSelectedTab resets all tab visuals,
 * lets the chosen show method set the title, the highlight and possibly mFragment, and then swaps
 * mFragment into the container. An unbind notice from the shared UnbindDeviceCallback also starts
 * a fresh list fetch.
 */
package com.qihoo.seat.main.ui.activity;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qihoo.seat.R;
import com.qihoo.seat.kidnetlib.httputils.OkHttpUtilsManager;
import com.qihoo.seat.kidnetlib.httputils.base.KidSmartStringCallback;
import com.qihoo.seat.kidnetlib.httputils.parser.base.KidSmartResBaseItem;
import com.qihoo.seat.kidutilslib.callback.UnbindDeviceCallback;
import com.qihoo.seat.kidutilslib.manager.KidSmartConfigManager;
import com.qihoo.seat.kidutilslib.manager.KidSmartQDasManager;
import com.qihoo.seat.kidutilslib.utils.PermissionUtils;
import com.qihoo.seat.kidwidgetlib.base.BaseActivity;
import com.qihoo.seat.main.ui.fragment.KidSmartHomeBoundFragment;
import com.qihoo.seat.main.ui.fragment.KidSmartHomeFragment;
import com.qihoo.seat.main.ui.fragment.KidSmartParentingFragment;
import com.qihoo.seat.main.utils.KidSmartLoginUtils;
import com.qihoo.seat.main.utils.Consts;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class KidSmartMainActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout mLlHome, mLlActivity, mLlParenting, mLLManager, llLoadingBle;

    private ImageView mIvHome, mIvActivity, mIvParenting, mIvManager, childActivity;

    private ImageView mIvAddDevice;

    /**
     * Tab indices used by the switch in setSelectedTab and stored in currentTab; any other index
     * only resets the tab visuals and re-shows mFragment.
     */
    private final int KID_SMART_TAB_HOME = 0;
    private final int KID_SMART_TAB_ACTIVITY = 1;
    private final int KID_SMART_TAB_PARENTING = 2;
    private final int KID_SMART_TAB_MANAGER = 3;

    /**
     * Window in milliseconds for the double back press: a second press less than 2000 ms after the
     * first one exits.
     */
    private final int KID_SMART_TIMEOUT = 2000;
    private long mExitAppTime;

    private FragmentManager mFragmentManager;

    /**
     * Holds the fragment last chosen by a show method. Only the home and parenting branches assign
     * it, so the activity and manager branches keep whatever fragment came before.
     */
    private Fragment mFragment;

    private FragmentTransaction transcation;

    /**
     * Starts on home, and it is the tab that selectFragmentByResult redraws after each device list
     * response.
     */
    private int currentTab = KID_SMART_TAB_HOME;

    private TextView mTvHome, mTvActivity, mTvParenting, mTvManager, mTvMainViewTitle;

    private ColorStateList mTabTextColors;

    private RelativeLayout rlKidsmartMainviewTitleBar;

    private KidSmartConfigManager mKidSmartConfigManager;
    private Gson mGson;
    private OkHttpUtilsManager mOkHttpUtilsManager;

    private String viewFrom = null;

    /**
     * Raw JSON of the last device list response, handed to the bound home fragment as an argument;
     * it is null until the first response arrives.
     */
    private String deviceList = null;

    private KidSmartStringCallback getDeviceListCallback;

    private static final int MAX_CLICK_TIME = 9;
    private int clickTitleTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kid_smart_main);
        init();
        // Read after init so the label view exists; these default colors are what resetTabStatus
        // restores on every tab.
        mTabTextColors = mTvHome.getTextColors();
    }

    @Override
    protected void onDestroy() {
        // Clears the shared unbind listener so the singleton no longer points at this activity
        // once it is destroyed.
        UnbindDeviceCallback.getInstance().setUnbindDeviceRecievedListener(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume, so coming back from the add device screen reloads the list
        // and redraws the tab.
        getDeviceList();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onQDasResume() {
        KidSmartQDasManager.statisticActivityResumeQDas(this, false);
    }

    @Override
    public void onQDasPause() {
        KidSmartQDasManager.statisticActivityPauseQDas(this, false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs the whole setup again for the new intent, which rebuilds the managers and the
        // callback, looks the views up again and registers the listeners again.
        init();
    }

    /**
     * Order matters here. initData and initCallback create the manager and the callback that
     * getDeviceList needs, and initView must run before addListeners, which sets listeners on
     * those views.
     */
    private void init() {
        requestPermission();
        initData();
        initCallback();
        initView();
        addListeners();
    }

    private void setUnbindDeviceListener(){
        UnbindDeviceCallback.getInstance().setUnbindDeviceRecievedListener(new UnbindDeviceCallback.UnbindDeviceListener() {
            @Override
            public void onUnbindDeviceSuccessReceived(String msg) {
                // Refetches the list so that the bound status and the home tab reflect the unbind.
                getDeviceList();
            }
        });
    }

    private void getDeviceList() {
        // The result arrives in getDeviceListCallback; init creates both the manager and the
        // callback before the first onResume calls this.
        mOkHttpUtilsManager.getBoundDeviceList(getDeviceListCallback);
    }

    private void initCallback() {

        getDeviceListCallback = new KidSmartStringCallback(){
            @Override
            public void onSuccess(String result, Call call, Response response) {
                super.onSuccess(result, call, response);
                deviceList = result;
                selectFragmentByResult(result);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // On error only the base handling runs, so the stored bound status and the visible
                // tab stay as they were.
                super.onError(call, response, e);
            }
        };
    }

    private void getViewFrom() {
        // The look around value hides the activity and parenting tabs, the login value shows all
        // four, and any other value changes nothing.
        viewFrom = getIntent().getStringExtra(Consts.VIEW_FROM);
        if (viewFrom.equals(Consts.OPEN_FROM_VIEW_LOOK_AROUND)) {
            mLlActivity.setVisibility(View.GONE);
            mLlParenting.setVisibility(View.GONE);
        } else if (viewFrom.equals(Consts.OPEN_FROM_VIEW_LOGIN)) {
            mLlHome.setVisibility(View.VISIBLE);
            mLlActivity.setVisibility(View.VISIBLE);
            mLlParenting.setVisibility(View.VISIBLE);
            mLLManager.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        mOkHttpUtilsManager = new OkHttpUtilsManager(this);
        mKidSmartConfigManager = KidSmartConfigManager.getInstance(this);
        mGson = new Gson();
        mFragmentManager = getFragmentManager();
        transcation = mFragmentManager.beginTransaction();
    }

    private void initView() {
        rlKidsmartMainviewTitleBar = (RelativeLayout) findViewById(R.id.rl_kidsmart_mainview_title_bar);
        mLlHome = (LinearLayout) findViewById(R.id.ll_tab_home);
        mLlActivity = (LinearLayout) findViewById(R.id.ll_tab_activity);
        mLlParenting = (LinearLayout) findViewById(R.id.ll_tab_parenting);
        mLLManager = (LinearLayout) findViewById(R.id.ll_tab_manager);
        mIvHome = (ImageView) findViewById(R.id.iv_tab_home);
        mIvActivity = (ImageView) findViewById(R.id.iv_tab_activity);
        mIvParenting = (ImageView) findViewById(R.id.iv_tab_parenting);
        mIvManager = (ImageView) findViewById(R.id.iv_tab_manager);
        mTvHome = (TextView) findViewById(R.id.tv_tab_home);
        mTvActivity = (TextView) findViewById(R.id.tv_tab_activity);
        mTvParenting = (TextView) findViewById(R.id.tv_tab_parenting);
        mTvManager = (TextView) findViewById(R.id.tv_tab_manager);
        mTvMainViewTitle = (TextView) findViewById(R.id.tv_title_kidsmart_mainview);
        mIvAddDevice = (ImageView) findViewById(R.id.iv_add_device_kidsmart_mainview);
        childActivity = (ImageView) findViewById(R.id.iv_child_activity);
        llLoadingBle = (LinearLayout) findViewById(R.id.ll_loading_ble);
    }

    private void addListeners() {
        mLlHome.setOnClickListener(this);
        mLlActivity.setOnClickListener(this);
        mLlParenting.setOnClickListener(this);
        mLLManager.setOnClickListener(this);
        mIvAddDevice.setOnClickListener(this);
        childActivity.setOnClickListener(this);
        mTvMainViewTitle.setOnClickListener(this);
        setUnbindDeviceListener();
    }

    private void requestPermission() {
        // Asks only for those of storage read, storage write and fine location that are not yet
        // granted, with 5003 as the request code; when all three are granted nothing is requested.
        List<String> mPermissionList = PermissionUtils.getPermissionsNotGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        if (null != mPermissionList && mPermissionList.size() > 0) {
            ActivityCompat.requestPermissions(KidSmartMainActivity.this,
                    mPermissionList.toArray(new String[mPermissionList.size()]), 5003);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_tab_home) {
            openHomeTab();
        } else if (id == R.id.ll_tab_activity) {
            openActivityTab();
        } else if (id == R.id.ll_tab_parenting) {
            openParentingTab();
        } else if (id == R.id.ll_tab_manager) {
            openManagerTab();
        } else if (id == R.id.iv_add_device_kidsmart_mainview) {
            showAddDevicesView();
        } else if (id == R.id.iv_child_activity) {
            // The child activity action runs only when KidSmartLoginUtils reports a logged in
            // user.
            if(KidSmartLoginUtils.getLoginStatus(KidSmartMainActivity.this)) {
               openChildActivity();
            }
        }

    }

    private void openChildActivity() {
    }

    private void openManagerTab() {
        setSelectedTab(KID_SMART_TAB_MANAGER);
    }

    private void openParentingTab() {
        setSelectedTab(KID_SMART_TAB_PARENTING);
    }

    private void openActivityTab() {
        setSelectedTab(KID_SMART_TAB_ACTIVITY);
    }

    private void openHomeTab() {
        setSelectedTab(KID_SMART_TAB_HOME);
    }

    private void resetTabStatus() {

        mIvHome.setImageResource(R.drawable.tab_home_normal);
        mIvActivity.setImageResource(R.drawable.tab_activity_normal);
        mIvParenting.setImageResource(R.drawable.tab_parenting_normal);
        // The manager tab uses the setting drawables, both here and in showManagerFragment.
        mIvManager.setImageResource(R.drawable.tab_setting_normal);
        mTvHome.setTextColor(mTabTextColors);
        mTvActivity.setTextColor(mTabTextColors);
        mTvParenting.setTextColor(mTabTextColors);
        mTvManager.setTextColor(mTabTextColors);
    }

    /**
     * Icons and labels are reset first so that only the chosen tab shows its selected state.
     */
    private void setSelectedTab(int index) {
        resetTabStatus();
        switch (index) {
            case KID_SMART_TAB_HOME:
                showHomeFragment();
                break;
            case KID_SMART_TAB_ACTIVITY:
                showActivityFragment();
                break;
            case KID_SMART_TAB_PARENTING:
                showParentingFragment();
                break;
            case KID_SMART_TAB_MANAGER:
                showManagerFragment();
                break;
        }
        // mFragment is null until a home or parenting branch has run, for example when the
        // activity tab is tapped before the first list response; in that case nothing is swapped
        // in.
        if (mFragment != null) {
            // commitAllowingStateLoss lets the swap go ahead when a network callback lands after
            // the state is saved, where commit would throw; such a swap can be lost on restore.
            mFragmentManager.beginTransaction().replace(R.id.fl_fragment_container, mFragment).commitAllowingStateLoss();
        }
    }

    private void showHomeFragment() {
        currentTab = KID_SMART_TAB_HOME;
        updateTitle(getResources().getString(R.string.tab_home));
        updateTab(mIvHome, R.drawable.tab_home_selected, mTvHome);
        // The status comes from the last selectFragmentByResult. With errcode 0 it is true and the
        // bound fragment receives the list JSON; otherwise the unbound home fragment is shown.
        if (mKidSmartConfigManager.getDeviceBoundStatus()) {
            mFragment = new KidSmartHomeBoundFragment();
            // Arguments are set on the new fragment before setSelectedTab adds it, since
            // setArguments must come before the fragment is attached.
            setDeviceListForFragment(deviceList);
        } else {
            mFragment = new KidSmartHomeFragment();
        }
        // Called after mFragment is set because updateRightAdd picks the add button's visibility
        // from the fragment's type.
        updateTitleBarRightButton();
    }

    private void setDeviceListForFragment(String deviceList){
        Bundle bundle = new Bundle();
        bundle.putString(Consts.BUNDLE_KEY_DEVICE_LIST, deviceList);
        mFragment.setArguments(bundle);
    }

    private void showActivityFragment() {
        currentTab = KID_SMART_TAB_ACTIVITY;
        updateTitle(getResources().getString(R.string.tab_activity));
        updateTab(mIvActivity, R.drawable.tab_activity_selected, mTvActivity);
        // mFragment is not reassigned here, so the add button follows the fragment still held; for
        // example, it stays visible if the bound home fragment was the last one.
        updateTitleBarRightButton();
    }

    private void showParentingFragment() {
        currentTab = KID_SMART_TAB_PARENTING;
        updateTitle(getResources().getString(R.string.tab_parenting));
        updateTab(mIvParenting, R.drawable.tab_parenting_selected, mTvParenting);
        mFragment = new KidSmartParentingFragment();
        updateTitleBarRightButton();
    }

    private void showManagerFragment() {
        currentTab = KID_SMART_TAB_MANAGER;
        updateTitle(getResources().getString(R.string.tab_manager));
        updateTab(mIvManager, R.drawable.tab_setting_selected, mTvManager);
        updateTitleBarRightButton();
    }

    private void updateTab(ImageView imageView, int drawableId, TextView textView) {
        imageView.setImageResource(drawableId);
        // The selected label uses red_color, and resetTabStatus puts back the colors saved in
        // onCreate.
        textView.setTextColor(getResources().getColor(R.color.red_color));
    }

    private void showAddDevicesView(){
        startActivity(this, KidSmartAddDeviceActivity.class);
    }

    private void updateTitle(String title) {
        mTvMainViewTitle.setText(title);
    }

    private void updateRightActivity() {
    }

    private void updateRightAdd() {
        // The add device button shows only for the bound home fragment; the unbound home fragment
        // and every other fragment hide it.
        if (mFragment instanceof KidSmartHomeBoundFragment) {
            mIvAddDevice.setVisibility(View.VISIBLE);
        } else if (mFragment instanceof KidSmartHomeFragment) {
            mIvAddDevice.setVisibility(View.GONE);
        } else {
            mIvAddDevice.setVisibility(View.GONE);
        }
    }

    private void updateTitleBarRightButton() {
        updateRightAdd();
        updateRightActivity();
    }

    @Override
    public void onBackPressed() {
        // mExitAppTime starts at 0, so the first press always shows the toast. Presses at 0 ms and
        // 1500 ms exit, while presses at 0 ms and 2500 ms only restart the window and show the
        // toast again.
        if (System.currentTimeMillis() - mExitAppTime < KID_SMART_TIMEOUT) {
            super.onBackPressed();
        } else {
            mExitAppTime = System.currentTimeMillis();
            Toast.makeText(this, getString(R.string.kidsmart_press_exit_app), Toast.LENGTH_SHORT).show();
        }
    }

    private void selectFragmentByResult(String result) {
        deviceList = result;
        try{
            // Only the errcode of the shared base response is read here; the list itself stays as
            // raw text in deviceList.
            KidSmartResBaseItem kidSmartResBaseItem = mGson.fromJson(result, KidSmartResBaseItem.class);
            if(kidSmartResBaseItem.getErrcode() == 0){
                mKidSmartConfigManager.setDeviceBoundStatus(true);
                mKidSmartConfigManager.commit();
            }else{
                mKidSmartConfigManager.setDeviceBoundStatus(false);
                mKidSmartConfigManager.commit();
            }

        }catch (Exception e){
            mKidSmartConfigManager.setDeviceBoundStatus(false);
            mKidSmartConfigManager.commit();
        }
        // Redraws the current tab so the home tab switches between the bound and unbound fragments
        // under the new status.
        setSelectedTab(currentTab);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }
}
