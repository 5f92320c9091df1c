/*
 * Lets the user place a circular geofence on a map, name it, and send it to a server through an
 * IotClient. The fence centre can come from the device location, a tap on the map or on a map POI,
 * a separate location-picker activity, or a search panel with typed suggestions. The radius comes
 * from a vertical seek bar in 500 m steps. The fields center, radius and address are the shared
 * state: every input path writes them, refreshOverlay redraws from them, and fillERailData copies
 * them into erailData when saving. onCreate must read the intent before building the views, and
 * must build the views and the map before initData runs.
 */
package com.qihoo.drive;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.env.CarBrandNames;
import com.qihoo.dr.pojo.GPSInfo;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DensityUtils;
import com.qihoo.dr.utils.DialogUtils;
import com.qihoo.dr.utils.IotClient;
import com.qihoo.dr.utils.IotHttpClient;
import com.qihoo.dr.utils.LocationHelperWrapper;
import com.qihoo.dr.utils.MapUtils2;
import com.qihoo.dr.utils.NetworkUtils;
import com.qihoo.dr.utils.SettingCommon;
import com.qihoo.dr.utils.StringUtil;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.analytics.StatAgentHelper;
import com.qihoo.dr.utils.pojo.JavaBean.ERailList;
import com.qihoo.dr.utils.ui.KeepScreenActivity;
import com.qihoo.dr.utils.ui.TextLoadingDialog;
import com.qihoo.seat.kidwidgetlib.view.VerticalSeekBar;
import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.map.BitmapDescriptorFactory;
import com.norbelix.mobile.lbs.map.Circle;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MapPoi;
import com.norbelix.mobile.lbs.map.MapView;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ActivityAddERail extends KeepScreenActivity {
    private static final String TAG = "ActivityAddERail";
    /**
     * Intent extra key under which the saved fence object is returned to the caller by
     * finishWithResult.
     */
    private static final String RESULT_ERAIL_DATA = "RESULT_ERAIL_DATA";
    private static final String ARG_MODEL = "ARG_MODEL";
    private static final String ARG_ERAIL_DATA = "ARG_ERAIL_DATA";
    private static final String CONFIG_KEY_HAS_SHOW_USER_GUIDE = "HAS_SHOW_ADD_ERAIL_ACTIVITY_USER_GUIDE";
    /**
     * Radius granularity in metres. The seek bar position p maps to 500 + 500*p, so
     * RADIUS_MAX_STEP of 9 gives a range of 500 to 5000 m.
     */
    private static final int RADIUS_STEP = 500;
    private static final int RADIUS_MAX_STEP = 9;
    /**
     * Initial value of radius only. initSeekBar's setProgress(1) fires the seek bar listener
     * during onCreate, which recomputes radius as 1000.
     */
    private static final int RADIUS_DEFAULT = RADIUS_STEP * 1;

    private TextView radiusText;
    private View locateButton;
    private ImageView moreButton;

    private MapView mapView;
    private LatLng center;
    private Marker locateMarker;
    /**
     * Current fence radius in metres. calcRadius writes it from the seek bar, initData writes it
     * from an edited fence, and fillERailData and refreshOverlay read it.
     */
    private int radius = RADIUS_DEFAULT;
    /**
     * Owns the single circle and centre marker drawn for the fence, so redraws move them instead
     * of adding new overlays.
     */
    private RadiusOverlay overlayHelper = new RadiusOverlay();
    private MapCtrl mapCtrl;
    private LocationHelperWrapper locationHelper;
    private Handler handler = new Handler(Looper.getMainLooper());

    private TextView addressText;
    private SeekBar zoomSeekBar;
    // 搜索
    private ActivityGetLocation.PoiTipsAdapter poiAdapter = null;
    private View inputLayout;
    private EditText inputEdit;
    private ListView inputTipsList;
    private Search search = null;
    /**
     * One-shot flag set just before the search text is replaced programmatically with a chosen
     * suggestion. It stops that replacement from triggering a new suggestion request.
     */
    private boolean disableSuggestion;
    /**
     * Location chosen from the search suggestions. It survives closing the panel and is committed
     * as the centre only by the done button.
     */
    private GPSInfo gpsInfo;
    /**
     * Temporary pin shown while browsing suggestions. It is removed from the map when the panel
     * closes, but the object is kept for reuse.
     */
    private Marker pickMarker;
    // 正在保存
    private EditText titleEdit;
    /**
     * Created once and reused both for the offline retry and for saving, so its text is whichever
     * resource it was first created with.
     */
    private TextLoadingDialog loadingDialog;
    private IotClient erailSaver;
    /**
     * Address text for the current centre. saveData refuses to save while this is empty.
     */
    private String address;
    private View infoLayout;
    private View zoomLayout;
    private View noNetworkLayout;
    private View addLayout;
    /**
     * Passed only as the "Model" parameter of the analytics events.
     */
    private String model = "";
    /**
     * Fence passed in by the caller. It is both the input (edit mode, name, icon) and the object
     * mutated and sent on save; when it is null, saving does nothing.
     */
    private ERailList.Data erailData;

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        showUserGuideIfNeed();
    }

    /**
     * Shows the one-time guide overlay only while the add layout is visible, so in offline mode it
     * is deferred until a network retry succeeds. A stored boolean flag makes it appear once per
     * install. Any exception is logged instead of crashing.
     */
    private void showUserGuideIfNeed() {
        try {
            if (addLayout.getVisibility() != View.VISIBLE) {
                return;
            }
            boolean hasShownUserGuide = SettingCommon.getConfigBoolean(this, CONFIG_KEY_HAS_SHOW_USER_GUIDE, false);
            if (!hasShownUserGuide) {
                View decorView = getWindow().getDecorView();
                new UserGuidePopup(this).showGuide(decorView, R.drawable.user_guide_add_erail);
                SettingCommon.setConfigBoolean(this, CONFIG_KEY_HAS_SHOW_USER_GUIDE, true);
            }
        } catch (Throwable th) {
            AppLog.warnWithTrace(TAG, "showUserGuideIfNeed", th);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failed map SDK initialization is only logged, and setup continues.
        boolean isOK = QHAppFactory.init(this);
        if (!isOK) {
            AppLog.error(TAG, "onCreate QHAppFactory.init failed!");
        }
        QHAppFactory.setDebugMode(false);
        setContentView(R.layout.activity_add_e_rail);
        CommonUtils.setStatusBarBgTransparent(getWindow(), this, true);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {//返回按钮
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
        findViewById(R.id.btnBack_input).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputPanel();
            }
        });
        moreButton = (ImageView) findViewById(R.id.btnMore);
        moreButton.setImageResource(R.drawable.btn_tab_bottom_webview_sel);// 选择地址按钮
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatAgentHelper.onEventWithParam(v.getContext(), "connect_remote_Enclosure_position_search", "Model", model);
                openLocationPicker();
            }
        });
        // Must run before the title choice below, because isEditMode reads erailData.
        readIntent();
        if (isEditMode()) {
            ((TextView) findViewById(R.id.textTitle)).setText(R.string.activity_title_edit_e_rail);// 编辑/添加
        } else {
            ((TextView) findViewById(R.id.textTitle)).setText(R.string.activity_title_add_e_rail);
        }
        // Order matters: initViews finds mapView, which initMap needs, and initData needs both the
        // views and the map controller. The seek bar setup inside initViews runs while mapCtrl is
        // still null, so its refreshOverlay call returns without drawing.
        initViews();
        initMap();
        initData();
        updateNetworkState();
        registerKeyboardListener();
    }

    private void registerKeyboardListener() {
        try {
            checkKeyboardShown();
        } catch (Throwable th) {
            AppLog.warnWithTrace(TAG, "checkKeyboardShown", th);
        }
    }

    /**
     * Attaches the global layout listener to the content view, so keyboardShown is recomputed on
     * every layout pass.
     */
    private void checkKeyboardShown() {
        View viewRoot = getWindow().getDecorView();
        View view = viewRoot.findViewById(android.R.id.content);
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void unregisterKeyboardListener() {
        // removeOnGlobalLayoutListener exists only from API 16, so on older devices the listener
        // stays attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                View viewRoot = getWindow().getDecorView();
                View view = viewRoot.findViewById(android.R.id.content);
                view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            } catch (Throwable th) {
                AppLog.warnWithTrace(TAG, "checkKeyboardShown", th);
            }
        }
    }

    // 显示键盘监听
    private boolean keyboardShown;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            try {
                View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
                keyboardShown = isKeyboardShown(contentView);
                AppLog.warn(TAG, "onGlobalLayout isKeyboardShown = " + keyboardShown);
            } catch (Throwable th) {
                AppLog.warnWithTrace(TAG, "mOnGlobalLayoutListener onGlobalLayout", th);
            }
        }
    };

    /**
     * Treats the keyboard as shown when the visible window frame ends more than 100 dp above the
     * content view's bottom. For example, at density 3 the content bottom must exceed the visible
     * bottom by more than 300 px.
     */
    private boolean isKeyboardShown(View contentView) {
        Rect r = new Rect();
        //r will be populated with the coordinates of your view that area still visible.
        contentView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics metrics = contentView.getResources().getDisplayMetrics();
        int heightDiff = contentView.getBottom() - r.bottom;// 两者之差超过100dp,认为键盘已显示?
        return heightDiff > 100 * metrics.density;
    }

    /**
     * Switches between the offline placeholder and the editor. Both branches dismiss the loading
     * dialog, which ends the retry spinner started from the offline layout.
     */
    private void updateNetworkState() {
        if (!NetworkUtils.isNetworkAvailable(this, CarBrandNames.getNames())) {
            //进行网络提示
            showOfflineState();
        } else {
            showOnlineState();
        }
    }

    private void showOnlineState() {
        noNetworkLayout.setVisibility(View.GONE);
        addLayout.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.VISIBLE);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void showOfflineState() {
        noNetworkLayout.setVisibility(View.VISIBLE);
        addLayout.setVisibility(View.GONE);
        moreButton.setVisibility(View.GONE);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Fills the UI from erailData. Its name goes to the title, and fenceNo "1" or "2" selects the
     * title's leading icon. In edit mode it restores the centre, address, camera and radius.
     * Otherwise it starts a device location request instead.
     */
    private void initData() {
        if (erailData == null) {
            return;
        }
        if (!TextUtils.isEmpty(erailData.name)) {
            titleEdit.setText(erailData.name);
        }
        if (!TextUtils.isEmpty(erailData.fenceNo)) {
            if (erailData.fenceNo.equals("1")) {
                titleEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.add_e_rail_title_home, 0, 0, 0);
            } else if (erailData.fenceNo.equals("2")) {
                titleEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.add_e_rail_title_company, 0, 0, 0);
            }
        }
        if (isEditMode()) {
            try {
                double centerLat = Double.parseDouble(erailData.centerLat);
                double centerLng = Double.parseDouble(erailData.centerLng);
                // Both coordinates at zero are treated as no stored centre, so the method returns
                // before the radius is loaded and the default centre stays.
                if (centerLat == 0 && centerLng == 0) {
                    return;
                }
                center = new LatLng(centerLat, centerLng);
                refreshOverlay();
                setAddress(erailData.address);
                // The camera move is posted so it runs after the map view has been laid out.
                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        moveCameraTo(center.latitude, center.longitude);
                    }
                });
                // A stored radius that is not a multiple of 500 is snapped by the seek bar
                // listener when the progress changes. For example, 2300 gives progress
                // (2300-500)/500 = 3, which fires the listener and sets radius to 2000. 1200 gives
                // progress 1, which equals the current progress, so no callback fires and 1200 is
                // kept. A non-numeric value throws and is logged by the catch.
                radius = Integer.parseInt(erailData.radius);// 半径
                radiusText.setText(getRadiusTips(this, radius));
                zoomSeekBar.setProgress(progressFromRadius(radius));
            } catch (Throwable th) {
                AppLog.warnWithTrace(TAG, "initData", th);
            }
        } else {
            requestLocation();
        }
    }

    /**
     * Edit mode means a fence was passed with both centre strings non-empty. Their numeric
     * validity is checked later, in initData.
     */
    private boolean isEditMode() {
        if (erailData != null && !TextUtils.isEmpty(erailData.centerLat) && !TextUtils.isEmpty(erailData.centerLng)) {
            return true;
        }
        return false;
    }

    private void readIntent() {
        if (getIntent() != null) {
            erailData = (ERailList.Data) getIntent().getSerializableExtra(ARG_ERAIL_DATA);
            model = getIntent().getStringExtra(ARG_MODEL);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1025 && data != null) {
            final GPSInfo loc = data.getParcelableExtra("RESULT_LOC");
            AppLog.warn(TAG, "onActivityResult loc = " + loc);
            if (loc == null) {
                return;
            }
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    center = new LatLng(loc.geoLat, loc.geoLng);
                    refreshOverlay();
                    setAddress(loc.addr);
                    moveCameraTo(loc.geoLat, loc.geoLng);
                }
            }, 500);
        }
    }

    private void openLocationPicker() {
        Intent intent = new Intent(this, ActivityGetLocation.class);
        startActivityForResult(intent, 1025);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isInputShown()) {
                hideInputPanel();
                return true;
            } else {
                confirmExit();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean isInputShown() {
        return inputLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Closes the search panel, drops the preview pin, and restores the map controls that the panel
     * covers.
     */
    private void hideInputPanel() {
        inputLayout.setVisibility(View.GONE);
        removeMarker();
        locateButton.setVisibility(View.VISIBLE);
        zoomLayout.setVisibility(View.VISIBLE);
        infoLayout.setVisibility(View.VISIBLE);
    }

    private void removeMarker() {
        // 隐藏原来的锚点
        if (pickMarker != null && mapCtrl != null) {
            mapCtrl.removeOverlay(pickMarker);
        }
    }

    /**
     * Re-places the single preview pin. It is removed first, then repositioned and added, so
     * browsing several suggestions never leaves more than one pin.
     */
    private void showMarker(double lat, double lng) {
        removeMarker();
        if (pickMarker == null) {
            pickMarker = new Marker();
        }
        LatLng pos = new LatLng(lat, lng);
        pickMarker.setPosition(pos);
        pickMarker.setIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.ic_mark_car));
        pickMarker.setAnchor(0.5f, 0.5f);
        mapCtrl.addOrUpdateOverlay(pickMarker);
    }

    /**
     * Looks up the views and wires the listeners: locate, radius seek bar, save, title editing
     * with a 20-character limit, network retry, and the search panel through initInputViews.
     */
    private void initViews() {
        mapView = findViewById(R.id.map);
        radiusText = findViewById(R.id.add_e_rail_radius);
        locateButton = findViewById(R.id.btn_locate);
        locateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 定位
                StatAgentHelper.onEventWithParam(v.getContext(), "connect_remote_Enclosure_position_Location", "Model", model);
                requestLocation();
            }
        });
        infoLayout = findViewById(R.id.e_rail_info_layout);
        zoomLayout = findViewById(R.id.zoom_seek_bar_layout);
        zoomSeekBar = (VerticalSeekBar) findViewById(R.id.zoom_seek_bar);
        zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                AppLog.warn(TAG, "onProgressChanged progress= "
                        + progress + " getMax = " + zoomSeekBar.getMax());
                // The order is radius first, then overlay, then indicator, so both the circle and
                // the floating label use the new radius.
                calcRadius(progress);
                refreshOverlay();
                onZoomProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        initSeekBar();// 缩放条?
        addressText = (TextView) findViewById(R.id.e_rail_addr);
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatAgentHelper.onEventWithParam(ActivityAddERail.this, "connect_remote_Enclosure_position_save", "Model", model);
                saveData();
            }
        });
        // 标题
        titleEdit = findViewById(R.id.e_rail_addr_title);
        titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                AppLog.warn(TAG, "onEditorAction actionId = " + actionId + " event = " + event);
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    titleEdit.clearFocus();
                    CommonUtils.hideSoftInput(ActivityAddERail.this, titleEdit);
                }
                return false;
            }
        });
        // Enforces a 20-character title. The text before each edit is remembered, and any edit
        // that goes over the limit is rolled back with a toast.
        titleEdit.addTextChangedListener(new TextWatcher() {
            private String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                AppLog.warn(TAG, "beforeTextChanged s = " + s + " start = " + start + " after = " + after + " count = " + count);
                if (s != null) {
                    previousText = s.toString();
                } else {
                    previousText = "";
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                AppLog.warn(TAG, "afterTextChanged = " + s);
                String text = titleEdit.getText().toString();
                if (text.length() > 20) {
                    // This setText re-enters the watcher, but the restored text is at most 20
                    // characters, so the nested pass does not roll back again.
                    titleEdit.setText(previousText);
                    if (!TextUtils.isEmpty(titleEdit.getText())) {
                        Selection.setSelection(titleEdit.getText(), titleEdit.getText().length());
                    }
                    ToastUtil.showToastById(ActivityAddERail.this, R.string.e_rail_title_length_tips);
                }
            }
        });
        findViewById(R.id.e_rail_addr_title_edit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatAgentHelper.onEventWithParam(v.getContext(), "connect_remote_Enclosure_position_edit", "Model", model);
                // The edit button toggles title editing. It clears focus and hides the keyboard if
                // focused; otherwise it focuses and opens the keyboard.
                if (titleEdit.hasFocus()) {
                    titleEdit.clearFocus();
                    CommonUtils.hideSoftInput(ActivityAddERail.this, titleEdit);
                } else {
                    titleEdit.requestFocus();
                    CommonUtils.showSoftInput(ActivityAddERail.this, titleEdit);
                    // The caret is moved to the end in a posted runnable, after focus handling has
                    // placed it.
                    titleEdit.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(titleEdit.getText())) {
                                Selection.setSelection(titleEdit.getText(), titleEdit.getText().length());
                            }
                        }
                    });
                }
            }
        });
        noNetworkLayout = findViewById(R.id.no_network_layout);
        // Tapping the offline placeholder shows a spinner and rechecks connectivity one second
        // later. If the check succeeds, the editor appears and the guide may now be shown.
        noNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadingDialog == null) {
                    loadingDialog = TextLoadingDialog.createWithResId(noNetworkLayout.getContext(), R.string.ID_Loading);
                }
                loadingDialog.show();
                noNetworkLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateNetworkState();
                        showUserGuideIfNeed();
                    }
                }, 1000);
            }
        });
        addLayout = findViewById(R.id.add_e_rail_layout);
        initInputViews();
    }

    /**
     * A result is set only when erailData exists, and it is the same object that fillERailData
     * updated before sending.
     */
    private void finishWithResult() {
        if (erailData != null) {
            Intent intent = new Intent();
            intent.putExtra(RESULT_ERAIL_DATA, erailData);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Creates the network client once, but refreshes the account credentials and replaces the
     * callback on every save. On success it dismisses the dialog and returns the fence to the
     * caller. On failure it only dismisses the dialog, so the user stays on the screen.
     */
    private void initSaver() {
        if (erailSaver == null) {
            AccountManager.getInstance();
            erailSaver = new IotClient(this, "");
        }
        AccountManager accountManager = AccountManager.getInstance();
        if (accountManager != null) {
            erailSaver.setUserName(accountManager.getUserName());
            erailSaver.setSessionKey(accountManager.getSessionKey());
            erailSaver.setDeviceId(accountManager.getDeviceId());
        }
        erailSaver.setCallback(new IotHttpClient.RequestCallback() {
            @Override
            public void onSuccess(Object... args) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                finishWithResult();
            }

            @Override
            public void onFail(int statusCode, String errorMsg) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Validates before sending: it needs erailData, a non-empty title and a non-empty address, and
     * shows a toast and returns on the first failure. Only then does it show the saving dialog,
     * prepare the client, copy the state into erailData and send it.
     */
    private void saveData() {
        if (erailData == null) {
            return;
        }
        erailData.name = titleEdit.getText().toString();
        if (TextUtils.isEmpty(erailData.name)) {
            ToastUtil.showToastById(this, R.string.e_rail_no_title_tips);
            return;
        }
        if (TextUtils.isEmpty(address)) {
            ToastUtil.showToastById(this, R.string.e_rail_add_get_addr_error_tips);
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = TextLoadingDialog.createWithResId(this, R.string.ID_saving);
        }
        loadingDialog.show();
        initSaver();
        fillERailData();
        erailSaver.sendRailData(erailData);
    }

    /**
     * Copies the screen state into erailData as strings. It fills qid from the logged-in account
     * only when qid is empty, and keeps the old centre strings when center is null.
     */
    private void fillERailData() {
        if (erailData == null) {
            return;
        }
        erailData.name = titleEdit.getText().toString();
        if (TextUtils.isEmpty(erailData.qid)) {
            AccountManager accountManager = AccountManager.getInstance();
            if (accountManager != null && accountManager.isLoggedIn()) {
                erailData.qid = accountManager.getUserName();
            }
        }
        erailData.radius = String.valueOf(radius);
        erailData.address = address;
        if (center != null) {
            erailData.centerLat = String.valueOf(center.latitude);
            erailData.centerLng = String.valueOf(center.longitude);
        }
    }

    /**
     * Wires the search panel. Typing requests suggestions and a tapped suggestion previews a pin.
     * The clear button empties the field, and the done button commits the previewed location as
     * the fence centre.
     */
    private void initInputViews() {
        inputLayout = findViewById(R.id.input_layout);
        inputEdit = findViewById(R.id.input_text);
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                AppLog.warn(TAG, "onEditorAction actionId = " + actionId + " event = " + event);
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onInputSearch();
                }
                return false;
            }
        });
        inputEdit.addTextChangedListener(new TextWatcher() {
            private String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                AppLog.warn(TAG, "beforeTextChanged s = " + s + " start = " + start + " after = " + after + " count = " + count);
                if (s != null) {
                    previousText = s.toString();
                } else {
                    previousText = "";
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Normalizes typed text: leading characters from WHITESPACE_CHARS are trimmed and
            // newlines become spaces. If the text changed, setText re-enters this watcher, but the
            // nested pass sees text that is already normalized and does not call setText again.
            @Override
            public void afterTextChanged(Editable s) {
                AppLog.warn(TAG, "afterTextChanged = " + s + " isDisableSearchSuggestion = " + disableSuggestion);
                // This branch handles the text set from a chosen suggestion. It only moves the
                // caret to the end and clears the flag, so no new suggestion list appears.
                if (disableSuggestion) {
                    // 设置光标
                    String inputString = inputEdit.getText().toString();
                    Selection.setSelection(inputEdit.getText(), inputString.length());
                    disableSuggestion = false;
                } else {
                    String inputString = inputEdit.getText().toString();
                    String oldString = new String(inputString);
                    inputString = StringUtil.trimPrefixes(inputString, ActivityGetLocation.WHITESPACE_CHARS);
                    if (inputString.contains("\n")) {
                        inputString = inputString.replaceAll("\n", " ");
                    }
                    if (!oldString.equals(inputString)) {
                        inputEdit.setText(inputString);
                    }
                    Selection.setSelection(inputEdit.getText(), inputString.length());
                    // 自动提示
                    requestSuggestions();
                }
            }
        });
        inputTipsList = findViewById(R.id.input_tips_list);
        poiAdapter = new ActivityGetLocation.PoiTipsAdapter(this);
        inputTipsList.setAdapter(poiAdapter);
        inputTipsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Suggestion coordinates are read with y as latitude and x as longitude. The flag
                // is set before setText so the watcher skips requesting suggestions for the
                // address text.
                ActivityGetLocation.PoiItem item = poiAdapter.getPoi(position);
                if (item != null && item.poi != null) {
                    AppLog.warn(TAG, "onItemClick item.mPoiInfo = " + item.poi);
                    if (gpsInfo == null) {
                        gpsInfo = new GPSInfo();
                    }
                    gpsInfo.geoLat = item.poi.y;
                    gpsInfo.geoLng = item.poi.x;
                    gpsInfo.city = item.poi.city;
                    gpsInfo.addr = item.poi.address;
                    inputTipsList.setVisibility(View.GONE);
                    disableSuggestion = true;
                    inputEdit.setText(item.poi.address);
                    // 显示图钉
                    showMarker(gpsInfo.geoLat, gpsInfo.geoLng);
                    moveCameraTo(item.poi.y, item.poi.x);
                }
            }
        });
        findViewById(R.id.get_location_input_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputEdit.setText("");
            }
        });
        findViewById(R.id.btnDone_input).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The done button hides the panel. It changes the centre and address only when a
                // suggestion was chosen at some point; without one, the fence stays as it was.
                inputLayout.setVisibility(View.GONE);
                if (gpsInfo != null) {
                    center = new LatLng(gpsInfo.geoLat, gpsInfo.geoLng);
                    removeMarker();
                    refreshOverlay();
                    setAddress(gpsInfo.addr);
                    CommonUtils.hideSoftInput(ActivityAddERail.this, inputEdit);
                }
            }
        });
    }

    /**
     * Empty input sends no request, so clearing the field leaves the previous suggestions in the
     * adapter.
     */
    private void requestSuggestions() {
        ensureSearch();
        String inputString = inputEdit.getText().toString();
        if (!TextUtils.isEmpty(inputString)) {
            search.searchSuggestion(inputString);
        }
    }

    private void onInputSearch() {
        ensureSearch();
    }

    /**
     * Creates the search client lazily and once. Only the suggestion callback is handled: it
     * rebuilds the adapter from the result list, and it leaves the list empty without showing it
     * when the result has no list.
     */
    private void ensureSearch() {
        if (search == null) {
            search = new Search(this, new Search.SearchListener() {
                @Override
                public void onSearchResult(SearchResult searchResult) {

                }

                @Override
                public void onSearchMapPoi(SearchResult searchResult) {

                }

                @Override
                public void onSearchSuggestion(SearchResult searchResult) {
                    poiAdapter.clear();
                    if (searchResult.getList() == null) {
                        poiAdapter.notifyDataSetChanged();
                        return;
                    }
                    for (SearchResult.PoiInfo poiInfo : searchResult.getList()) {
                        ActivityGetLocation.PoiItem poiItem = new ActivityGetLocation.PoiItem();
                        poiItem.poi = poiInfo;
                        poiAdapter.addItem(poiItem);
                    }
                    poiAdapter.notifyDataSetChanged();
                    inputTipsList.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSearchBus(SearchResult searchResult) {

                }

                @Override
                public void onSearchPoi(SearchResult searchResult) {

                }

                @Override
                public void onSearchNearby(SearchResult searchResult) {

                }
            });
        }
    }

    /**
     * Positions and shows the radius label next to the seek bar thumb. It is skipped while the bar
     * has no height yet, which covers the setProgress calls made during onCreate before layout.
     */
    private void onZoomProgress(int progress) {
        if (zoomSeekBar != null && zoomSeekBar.getMax() > 0) {
            int top = getIndicatorTop(progress / (float) zoomSeekBar.getMax());
            if (top >= 0) {
                moveIndicator(top);
                showRadiusTips();
            }
        }
    }

    /**
     * Centres the label vertically on the computed thumb position by subtracting half of its
     * height.
     */
    private void moveIndicator(int top) {
        int radiusTextHeight = radiusText.getHeight();
        top -= radiusTextHeight / 2;
        setTopMargin(radiusText, top);
    }

    private Runnable hideRadiusRunnable = new Runnable() {
        @Override
        public void run() {
            hideRadiusTips();
        }
    };

    /**
     * Re-shows the radius label and restarts its 3-second hide timer. The pending hide is
     * cancelled, and the listener of any running fade is detached, so an old fade cannot make the
     * label invisible after it has been shown again.
     */
    private void showRadiusTips() {
        radiusText.removeCallbacks(hideRadiusRunnable);
        Animation oldAni = radiusText.getAnimation();
        if (oldAni != null) {
            oldAni.setAnimationListener(null);
        }
        radiusText.clearAnimation();
        radiusText.setText(getRadiusTips(this, radius));
        radiusText.setVisibility(View.VISIBLE);
        radiusText.postDelayed(hideRadiusRunnable, 3000);
    }

    /**
     * Fades the label out over one second. fillAfter keeps it transparent until onAnimationEnd
     * makes it INVISIBLE.
     */
    private void hideRadiusTips() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                radiusText.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        radiusText.startAnimation(alphaAnimation);
    }

    /**
     * Maps a fraction of the bar to a y position. The result is the bar's top margin, plus the
     * thumb offset, plus the fraction of the usable height (bar height minus twice the thumb
     * offset). For example, with margin 100, offset 10, height 400 and progress 3 of 9, the result
     * is 100 + 10 + 380 * 0.333, which is 236. It returns -1 before layout.
     */
    private int getIndicatorTop(float progress) {
        int seekBarHeight = zoomSeekBar.getHeight();
        if (seekBarHeight <= 0) {
            return -1;
        }
        int thumbOffset = zoomSeekBar.getThumbOffset();
        float pos = progress;
        int ret = (int) (getTopMargin(zoomSeekBar)
                + thumbOffset + (seekBarHeight - thumbOffset * 2) * pos);
        AppLog.warn(TAG, "getSeekBarIndicatorTop progress = " + progress + " ret = " + ret);
        return ret;
    }

    /**
     * Assumes the view's layout params are margin params; any other type throws
     * ClassCastException.
     */
    private int getTopMargin(View view) {
        return ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin;
    }

    private void setTopMargin(View view, int top) {
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = top;
        view.setLayoutParams(params);
    }

    /**
     * Seek bar position to metres: progress 0 gives 500, 1 gives 1000, and 9 gives 5000.
     */
    private void calcRadius(int progress) {
        radius = RADIUS_STEP + progress * RADIUS_STEP;
        AppLog.warn(TAG, "calcuRadius mRadius = " + radius + " progress = " + progress);
    }

    /**
     * The inverse of calcRadius, with integer division. For example, 1500 gives 2 and 1200 gives
     * 1; radii below 500 give a non-positive position.
     */
    private int progressFromRadius(int radius) {
        return (radius - RADIUS_STEP) / RADIUS_STEP;
    }

    private void initSeekBar() {
        zoomSeekBar.setMax(RADIUS_MAX_STEP);
        zoomSeekBar.setProgress(1);
    }

    final private static int ANIMATE_DURATION = 300;

    /**
     * The map controller takes longitude before latitude, so the arguments are swapped here.
     */
    private void moveCameraTo(double lat, double lng) {
        mapCtrl.moveTo(lng, lat, ANIMATE_DURATION);
    }

    /**
     * Initializes the map at a fixed fallback coordinate and zoom, with longitude first in init,
     * and seeds center with the same point. It then wires map taps and POI taps to move the fence,
     * and triggers onMapReady 500 ms after the map loads.
     */
    private void initMap() {
        if (center == null) {
            center = new LatLng(39.89438780040109, 116.39795684568526);
        }
        mapView.setTextureView(false);
        mapView.init(this, 116.39795684568526, 39.89438780040109, 12.92f);
        mapCtrl = mapView.getMap();
        mapCtrl.setOnMapStatusChangeListener(new MapCtrl.OnCameraChangeListener() {
            @Override
            public void onCameraChange() {

            }

            @Override
            public void onCameraChangeFinish(int mode) {

            }
        });
        mapCtrl.setOnMapLoadedListener(new MapCtrl.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        onMapReady();
                    }

                }, 500);
            }
        });
        mapCtrl.setOnMapClickListener(new MapCtrl.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                AppLog.warn(TAG, "onMapClick latLng = " + point);
                StatAgentHelper.onEventWithParam(ActivityAddERail.this, "connect_remote_Enclosure_position_position", "Model", model);
                // A plain map tap has no name, so the address is filled asynchronously by reverse
                // geocoding.
                center = point;
                refreshOverlay();
                reverseGeocode(center);
                mapView.post(new Runnable() {

                    @Override
                    public void run() {
                        moveCameraTo(center.latitude, center.longitude);
                    }

                });
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                if (mapPoi == null) {
                    return false;
                }
                StatAgentHelper.onEventWithParam(ActivityAddERail.this, "connect_remote_Enclosure_position_position", "Model", model);
                // For a POI tap, its name is used as the address without geocoding. Returning true
                // marks the tap as handled.
                center = mapPoi.getPosition();
                refreshOverlay();
                setAddress(mapPoi.getName());
                mapView.post(new Runnable() {

                    @Override
                    public void run() {
                        moveCameraTo(center.latitude, center.longitude);
                    }

                });
                return true;
            }
        });
        initLocateMarker();
    }

    private void ensureCenter() {
        if (center == null) {
            center = MapUtils2.getMapCenter(mapView);
        }
    }

    /**
     * Runs after map load. It draws the fence for the current centre and reverse geocodes it, so
     * in edit mode the stored address can be replaced by the geocoded one once the result arrives.
     */
    private void onMapReady() {
        ensureCenter();
        refreshOverlay();
        reverseGeocode(center);
    }

    private void refreshOverlay() {
        overlayHelper.show(this, mapCtrl, center, radius);
    }

    private void initLocateMarker() {
        locateMarker = new Marker();
    }

    @Override
    public void onPause() {
        AppLog.warn(TAG, "onPause");
        super.onPause();
        try {
            mapView.onPause();
        } catch (Throwable th) {
            AppLog.error(TAG, "onDestroy");
        }
    }

    @Override
    public void onResume() {
        AppLog.warn(TAG, "onResume");
        super.onResume();
        try {
            mapView.onResume();
        } catch (Throwable th) {
            AppLog.error(TAG, "onDestroy");
        }
        if (locationHelper != null) {
            locationHelper.onResume();
        }
    }

    @Override
    public void onDestroy() {
        AppLog.warn(TAG, "onDestroy");
        try {
            mapView.onDestroy();
        } catch (Throwable th) {
            AppLog.error(TAG, "onDestroy");
        }
        if (erailSaver != null) {
            erailSaver.release();
        }
        if (locationHelper != null) {
            locationHelper.onDestroy();
        }
        unregisterKeyboardListener();
        super.onDestroy();
    }

    /**
     * Draws the fence as one translucent filled circle with an opaque stroke, plus a centre
     * marker. It keeps both objects across calls so each show call moves them instead of adding
     * duplicates.
     */
    public static class RadiusOverlay {
        LatLng center;
        Marker marker;
        Circle circle;

        /**
         * Creates and styles the circle on first use and returns whether it did so; later calls
         * return false and keep the existing circle. The fill colour has alpha 0x33, which makes
         * it translucent over the map.
         */
        private boolean ensureCircle(Context context) {
            if (circle == null) {
                circle = new Circle();
                circle.setFillColor(0x3300cc33);
                circle.setStrokeColor(0xffffcc00);
                circle.setStrokeWidth((int) DensityUtils.dp2px(context, 0.6f));
                return true;
            } else {
                return false;
            }
        }

        private void updateMarker(Context context, MapCtrl mapCtrl, int radius) {
            if (marker == null) {
                marker = new Marker();
            }
            marker.setPosition(center);
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mark_car));
            marker.setAnchor(0.5f, 0.5f);
            mapCtrl.removeOverlay(marker);// 为什么要先删除
            mapCtrl.addOrUpdateOverlay(marker);
        }

        /**
         * Does nothing when the centre or controller is missing or the radius is not positive.
         * Otherwise it updates and re-adds the circle, remembers the centre, and moves the marker
         * to it.
         */
        public void show(Context context, MapCtrl mapCtrl, LatLng center, int radius) {
            if (center == null || mapCtrl == null || radius <= 0) {
                return;
            }
            ensureCircle(context);
            circle.setCenter(center.latitude, center.longitude);
            circle.setRadius(radius);
            mapCtrl.removeOverlay(circle);// 为什么要先删除
            mapCtrl.addOrUpdateOverlay(circle);
            this.center = center;
            updateMarker(context, mapCtrl, radius);
        }
    }

    /**
     * Formats a radius for display: below 1000 it is whole metres, otherwise kilometres with at
     * most one decimal, using US symbols so the decimal separator is always a dot. For example,
     * 500 shows as "500" in the metres string, 1500 as "1.5" and 2000 as "2" in the km string. It
     * returns null if formatting throws.
     */
    public static String getRadiusTips(Context context, int radius) {
        try {
            String tips;
            if (radius < 1000) {
                tips = context.getString(R.string.e_rail_radius_m, String.valueOf(radius));
            } else {
                String result = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US))
                        .format(radius / 1000f);
                tips = context.getString(R.string.e_rail_radius_km, result);
            }
            return tips;
        } catch (Throwable th) {
            AppLog.warnWithTrace(TAG, "getRadiusTips", th);
            return null;
        }
    }

    /**
     * Asks before leaving. The positive button closes the dialog and finishes the activity without
     * saving, and the negative button only closes the dialog.
     */
    private void confirmExit() {
        Dialog exitDialog = DialogUtils.twoButtonDialogWithTitle(this, R.layout.dialog_exit_confirm, R.string.e_rail_add_activity_exit_tips,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }, null);
        exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        exitDialog.show();

    }

    //=======状态定位==================
    private void onLocationResult() {
        // Called when a locate attempt ends. If there is no fix it shows a toast; with a fix it
        // moves the fence centre there, reverse geocodes the address and centres the camera.
        if (locationHelper != null) {
            GPSInfo gpsInfo = locationHelper.getGpsInfo();
            if (gpsInfo == null) {
                ToastUtil.showToastById(this, R.string.share_photo_message_no_gps);
            } else {
                AppLog.warn(TAG, "onLocationFinish gpsInfo = " + gpsInfo);
                center = new LatLng(gpsInfo.geoLat, gpsInfo.geoLng);
                refreshOverlay();
                reverseGeocode(center);
                mapView.post(new Runnable() {

                    @Override
                    public void run() {
                        moveCameraTo(center.latitude, center.longitude);
                    }

                });
            }
        }
    }

    private void requestLocation() {
        startLocating(locateRunnable);
    }

    /**
     * Creates the location helper lazily, with a 30-second timeout, and reuses it for later locate
     * requests.
     */
    private void startLocating(Runnable runnable) {
        if (locationHelper == null) {
            locationHelper = new LocationHelperWrapper(this);
            locationHelper.setTimeout(30 * 1000L);
        }
        locationHelper.locate(runnable);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AppLog.warn(TAG, "onRequestPermissionsResult requestCode = " + requestCode);
        // Permission results are forwarded so the helper can continue or stop a locate attempt
        // that waited for the grant.
        if (locationHelper != null) {
            locationHelper.onPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private Runnable locateRunnable = new Runnable() {
        @Override
        public void run() {
            onLocationResult();
        }
    };

    //=============异步定位==============
    private void reverseGeocode(LatLng latLng) {
        // Resolves an address for a point asynchronously. A null result, an empty address or no
        // result shows the same error toast. An empty address is still stored, which keeps
        // saveData blocked until a usable address arrives.
        MapUtils2.reverseGeocode(this, latLng, new MapUtils2.GeoCallback() {
            @Override
            public void onResult(GPSInfo info) {
                if (info != null) {
                    setAddress(info.addr);
                    // 如果定位成功,却拿不到合适地址
                    if (TextUtils.isEmpty(info.addr)) {
                        ToastUtil.showToastById(ActivityAddERail.this, R.string.e_rail_add_get_addr_error_tips);
                    }
                } else {
                    ToastUtil.showToastById(ActivityAddERail.this, R.string.e_rail_add_get_addr_error_tips);
                }
            }

            @Override
            public void onNoResult() {
                ToastUtil.showToastById(ActivityAddERail.this, R.string.e_rail_add_get_addr_error_tips);
            }
        });
    }

    /**
     * Keeps the saved address and the visible label in step, since saveData validates the field,
     * not the label.
     */
    private void setAddress(String addr) {
        address = addr;
        addressText.setText(addr);
    }

}
