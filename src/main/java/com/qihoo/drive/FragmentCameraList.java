/*
 * Lets the user pick a camera Wi-Fi access point and starts connecting to it. On view creation a
 * CameraApMonitor is built and a scan begins: Wi-Fi is enabled, a scan receiver is registered, and
 * a one-second poll of the monitor's list runs on uiHandler. The monitor's update callback posts
 * its list, and the poll posts the list once it is non-empty; CameraListHandler hands either to
 * onCameraListLoaded, which swaps the progress bar for the list or a not-found panel. Choosing an
 * entry either asks for a password or calls connectManually, which defers this dialog's dismissal
 * by 200 ms and returns the ManualConnectListener's answer.
 */
package com.qihoo.drive;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.dr.camera.CameraUtils;
import com.qihoo.dr.config.AppConfig;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.ui.FullScreenDialogFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FragmentCameraList extends FullScreenDialogFragment {
    private static final String TAG_LOG = "FragmentCameraList";

    protected SwipeRefreshLayout refreshLayout;
    private TextView cameraNotFoundTips;

    /**
     * Set in onAttach from the host activity, which must be a BaseCarDvrActivity, and cleared in
     * onDetach.
     */
    private BaseCarDvrActivity activityListener = null;
    private WifiApAdapter cameraAdapter = null;
    private PasswordInputDialog passwordDialog;
    /**
     * Set together with selectedCameraAP whenever an entry is chosen.
     */
    private boolean pendingConnect = false;
    private CameraAP selectedCameraAP;
    private ManualConnectListener manualConnectListener;
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            onItemSelected(position);
        }
    };
    private View rootView = null;
    private View notFoundLayout = null;
    private final View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startRefreshCameraAPList();
        }
    };
    /**
     * Carries both the list-loaded messages and the repeating apCheckRunnable, on the looper of
     * the thread that creates the fragment.
     */
    private Handler uiHandler = new CameraListHandler(this);
    private Handler retryHandler = null;
    private CameraApMonitor cameraApScanner = null;
    private final int refreshRequestCode = 101;
    /**
     * Cleared in onCreateView and set in onDestroyView; the poll checks it so that it stops once
     * the views are gone.
     */
    private boolean viewDestroyed;
    private String selectedModel;

    /**
     * Routes a tapped or auto-picked row. If the network is encrypted and has no stored password,
     * a known network that is not DisplayStrings.isJ501Ssid connects directly, and anything else
     * gets the password prompt. Otherwise the row is marked as connecting, any stored password is
     * copied onto the entry, and it connects. Example: an open network with no stored password
     * skips the prompt and connects with its password left unchanged.
     */
    private void onItemSelected(int position) {
        // A null item ends the selection without changing any state.
        CameraAP cameraAP = (CameraAP) cameraAdapter.getItem(position);
        if (cameraAP == null) {
            return;
        }
        pendingConnect = true;
        selectedCameraAP = cameraAP;

        String password = CameraUtils.getCameraPassword2(getContext(), cameraAP.getSSID());
        if (cameraAP.getEncrypted() && TextUtils.isEmpty(password)) {
            if (!DisplayStrings.isJ501Ssid(cameraAP.getSSID())
                    && CameraConnector.isKnownNetwork(getContext(), cameraAP.getSSID())) {
                connectManually(cameraAP);
            } else {
                //此处应弹出游客密码填充输入框
                showPasswordDialog(cameraAP);
            }
        } else {
            //弹出列表展示连接状态
            cameraAdapter.setConnectingIndex(position);
            if (!TextUtils.isEmpty(password)) {
                cameraAP.setPassword(password);
            }
            cameraAdapter.notifyDataSetChanged();
            //manually connect
            connectManually(cameraAP);
        }
    }

    public void setManualConnectListener(ManualConnectListener manualConnectListener) {
        this.manualConnectListener = manualConnectListener;
    }

    public interface ManualConnectListener {
        boolean connectManually(CameraAP cameraAP);
    }

    public void setSelectedModel(String model) {
        selectedModel = model;
    }

    public String getSelectedModel() {
        // An empty or null model falls back to J511, and that is also what onSaveInstanceState
        // stores in that case.
        return TextUtils.isEmpty(selectedModel) ? "J511" : selectedModel;
    }

    @Override
    protected View createCustomView(View view) {
        return view.findViewById(R.id.real_container);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.warn(TAG_LOG, "onCreateView");
        viewDestroyed = false;

        // Restored first, so getSelectedModel reflects the saved value for the rest of view
        // creation.
        restoreSelectedModel(savedInstanceState);

        super.onCreateView(inflater, container, savedInstanceState);

        // Built with the application context. Each list update unregisters the scan receiver and
        // posts the list to uiHandler.
        cameraApScanner = new CameraApMonitor(DrApplication.getInstance().getApplicationContext()) {
            @Override
            protected void onApListUpdated(List<CameraAP> list) {
                stopScanning();
                postCameraList(list);
            }
        };

        rootView = inflater.inflate(R.layout.fragment_camera_list, container, false);
        initTitleBar(rootView);
        initViews(rootView);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Closing this dialog also closes an open password prompt and unregisters the scan
        // receiver.
        super.onDismiss(dialog);
        if (passwordDialog != null) {
            passwordDialog.dismiss();
            passwordDialog = null;
        }

        stopScanning();

        getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host of any other type is rejected with a ClassCastException carrying the
            // activity's description.
            activityListener = (BaseCarDvrActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentCameraListInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        activityListener = null;
    }

    @Override
    public void onDestroyView() {
        AppLog.warn(TAG_LOG, "onDestroyView");
        super.onDestroyView();

        viewDestroyed = true;
    }

    public boolean connectManually(final CameraAP ap) {
        AppLog.warn(TAG_LOG, "onManualConnect cameraAP = " + ap);
        try {
            // Dismissal is posted 200 ms later on the calling thread's looper, so the listener
            // call below runs while this fragment is still showing. The method returns the
            // listener's result, or false when no listener is set or anything in the block throws.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FragmentCameraList.this.dismiss();
                }
            }, 200);

            if (manualConnectListener != null) {
                return manualConnectListener.connectManually(ap);
            }
        } catch (Throwable tr) {
            AppLog.warnWithTrace(TAG_LOG, "onManualConnect", tr);
        }

        return false;
    }

    private void showPasswordDialog(final CameraAP cameraAP) {
        // A prompt is built only when none exists, so its title, its model and the access point
        // its confirm button fills all come from the call that built it. Its dismiss listener
        // clears the field, so the next call builds a fresh prompt.
        if (passwordDialog == null) {
            passwordDialog = new PasswordInputDialog(getContext(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The typed password is stored on the access point before connecting, so it
                    // travels with the entry to the ManualConnectListener.
                    String password = passwordDialog.getPassword();
                    cameraAP.setPassword(password);
                    connectManually(cameraAP);
                }
            });

            passwordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    passwordDialog = null;
                }
            });
            if (cameraAP != null) {
                passwordDialog.setDialogTitle(cameraAP.getSSID());
            }
            passwordDialog.setDeviceModel(getSelectedModel());
        }
        passwordDialog.show();
    }

    /**
     * These visibility helpers do nothing until rootView is inflated, or when the target view id
     * is missing from the layout.
     */
    private void setProgressBarVisible(boolean visible) {
        if (rootView == null) {
            return;
        }
        View progress = rootView.findViewById(R.id.CameraAPList_progress_bar_layout);
        if (progress == null) {
            return;
        }
        progress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setTitleVisible(boolean visible) {
    }

    private void setListVisible(boolean visible) {
        if (rootView == null) {
            return;
        }
        ListView listView = (ListView) rootView.findViewById(R.id.CameraAPList_ListView);
        if (listView == null) {
            return;
        }
        listView.setVisibility(visible ? View.VISIBLE : View.GONE);

        // The swipe container is shown and hidden with the list, so pull-to-refresh is reachable
        // only while entries are listed.
        if (refreshLayout != null) {
            refreshLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setNotFoundVisible(boolean visible) {
        if (notFoundLayout == null) {
            return;
        }

        notFoundLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The layout must contain CameraAPList_ListView and camera_not_find, because both are used
     * without null checks. The adapter starts with an empty list, and the first scan begins at the
     * end.
     */
    void initViews(View rootView) {
        ListView listView = (ListView) rootView.findViewById(R.id.CameraAPList_ListView);
        listView.setCacheColorHint(0);
        List<CameraAP> cachedList = new ArrayList<CameraAP>();
        cameraAdapter = new WifiApAdapter(getActivity(), cachedList);
        listView.setAdapter(cameraAdapter);
        listView.setOnItemClickListener(itemClickListener);
        notFoundLayout = rootView.findViewById(R.id.camera_not_find);
        cameraNotFoundTips = (TextView) notFoundLayout.findViewById(R.id.camera_not_find_tips);

        TextView retryButton = (TextView) notFoundLayout.findViewById(R.id.btn_camera_not_find_i_known);
        if (retryButton != null) {
            // The retry label is an HTML-formatted resource string rendered with Html.fromHtml.
            retryButton.setText(Html.fromHtml(getContext().getString(R.string.camera_list_wifi_no_found_refresh_v2)));
            retryButton.setOnClickListener(retryClickListener);
        }

        View btnProblem = notFoundLayout.findViewById(R.id.btn_problem);
        if (btnProblem != null) {
            btnProblem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.qihoo.drive.DrAccount.AccountManager.openWebPage(getActivity(), getString(R.string.app_name),
                            AppConfig.articleUrl);
                }
            });

            if (CommonUtils.isInternational(getContext())) {
                btnProblem.setVisibility(View.GONE);
            }
        }

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.CameraAPList_ListView_layout);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh rescans without resetViews, so the current list stays
                    // visible while the spinner runs until stopRefreshing.
                    startRefresh(uiHandler);
                }
            });
        }

        startRefreshCameraAPList();
    }

    private void initTitleBar(View rootView) {
        TextView titleView = (TextView) rootView.findViewById(R.id.textTitle);
        if (titleView != null) {
            titleView.setText(getString(R.string.btn_connect_device_v2));
        }

        // There is no null check here, so the layout must include title_bar_bottom_line and
        // btnBack.
        rootView.findViewById(R.id.title_bar_bottom_line).setVisibility(View.GONE);

        View btnBack = rootView.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentCameraList.this.dismiss();
            }
        });
    }

    /**
     * Used for the first scan and by the retry button. It shows only the progress bar, then scans.
     */
    private void startRefreshCameraAPList() {
        resetViews();
        startRefresh(uiHandler);
    }

    private void resetViews() {
        setNotFoundVisible(false);
        setListVisible(false);
        setProgressBarVisible(true);
        setTitleVisible(false);
    }

    /**
     * Takes a finished scan result on the UI thread. An empty list hides the list and shows the
     * not-found panel. One entry shows the list and selects row 0, which may connect and dismiss
     * at once. Three entries just show the list. A null list shows the not-found panel. In every
     * case the progress bar is hidden at the end.
     */
    private void onCameraListLoaded(List<CameraAP> listCameraAP) {
        AppLog.warn(TAG_LOG, "refreshCameraAPListFinish");

        stopRefreshing();
        // The adapter's previous list is emptied before the new one replaces it.
        if (cameraAdapter.getApList() != null) {
            cameraAdapter.getApList().clear();
        }

        if (listCameraAP != null) {
            cameraAdapter.setApList(listCameraAP);
            cameraAdapter.notifyDataSetChanged();
            if (listCameraAP.size() > 0) {
                setListVisible(true);
            } else {
                setListVisible(false);
            }
            if (listCameraAP.size() == 0) {
                //if no camera AP then show no camera found view.
                setNotFoundVisible(true);
            } else if (listCameraAP.size() == 1) {
                //if only one camera AP then select it directly.
                onItemSelected(0);
            }
        } else {
            //if camera list is null.
            setNotFoundVisible(true);
            setListVisible(false);
        }

        setProgressBarVisible(false);
        setTitleVisible(true);
    }

    /**
     * Unregisters an earlier scan's receiver before registering again. It then enables Wi-Fi,
     * starts a scan and restarts the poll.
     */
    private void startRefresh(Handler handler) {
        AppLog.warn(TAG_LOG, "refreshCameraAPListByThread");
        stopScanning();
        cameraApScanner.enableWifi();
        cameraApScanner.registerScanReceiver(true);
        cameraApScanner.startScan();
        scheduleApCheck();
    }

    private void postCameraList(List<CameraAP> listCameraAP) {
        if (uiHandler != null) {
            Message message = uiHandler.obtainMessage();
            // Code 102 is the one CameraListHandler dispatches to onCameraListLoaded, and the list
            // reference itself is carried in obj.
            message.what = 102;
            message.obj = listCameraAP;
            uiHandler.sendMessage(message);
        }
    }

    /**
     * Pending messages keep this handler alive. Because it holds the fragment only weakly, the
     * fragment can still be collected, and messages that arrive after that are dropped.
     */
    static class CameraListHandler extends Handler {
        private WeakReference<FragmentCameraList> ownerRef;

        public CameraListHandler(FragmentCameraList fragmentCameraListActivity) {
            ownerRef = new WeakReference<FragmentCameraList>(fragmentCameraListActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            AppLog.warn(TAG_LOG, "handleMessage");
            if (msg == null) {
                return;
            }

            // 如果Activity销毁返回空
            FragmentCameraList fragmentCameraList = ownerRef.get();
            AppLog.warn(TAG_LOG, "handleMessage fragmentCameraList = " + fragmentCameraList);
            if (fragmentCameraList == null) {
                return;
            }

            int what = msg.what;
            switch (what) {
                case 102:
                    // The unchecked cast relies on postCameraList being the sender of code 102.
                    fragmentCameraList.onCameraListLoaded((List<CameraAP>) msg.obj);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    private final Runnable apCheckRunnable = new Runnable() {
        @Override
        public void run() {
            checkApListFromSysApi();
        }
    };

    /**
     * Removing any queued check first keeps a single poll chain even when scans are restarted.
     */
    private void scheduleApCheck() {
        uiHandler.removeCallbacks(apCheckRunnable);
        uiHandler.post(apCheckRunnable);
    }
    private void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Polls the monitor once per second until it reports at least one access point, then posts
     * that list. An empty or null list just reschedules. The chain ends early, clearing the
     * refresh spinner, when there is no monitor or the view has been destroyed.
     */
    private void checkApListFromSysApi() {
        if (cameraApScanner == null) {
            stopRefreshing();
            return;
        }
        if (viewDestroyed) {
            stopRefreshing();
            return;
        }
        List<CameraAP> listCameraAP = cameraApScanner.getCameraApList();
        AppLog.warn(TAG_LOG, "checkAPListFromSysApi listCameraAP = " + listCameraAP);
        if (listCameraAP != null && listCameraAP.size() > 0) {
            postCameraList(listCameraAP);
        } else {
            uiHandler.postDelayed(apCheckRunnable, 1000);
        }
    }

    private void stopScanning() {
        if (cameraApScanner != null) {
            cameraApScanner.unregisterReceiver();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putString("SAVE_STATE_SELECT_MODEL", getSelectedModel());
        } catch (Throwable tr) {
            AppLog.warnWithTrace(TAG_LOG, "onSaveInstanceState", tr);
        }
    }

    private void restoreSelectedModel(Bundle savedInstanceState) {
        // Only a non-null bundle is read. A missing key yields null, which getSelectedModel then
        // maps to J511.
        if (savedInstanceState != null) {
            try {
                selectedModel = savedInstanceState.getString("SAVE_STATE_SELECT_MODEL");
                AppLog.warn(TAG_LOG, "restoreSaveState mSelectModel = " + selectedModel);
            } catch (Throwable tr) {
                AppLog.warnWithTrace(TAG_LOG, "restoreSaveState", tr);
            }
        }
    }
}
