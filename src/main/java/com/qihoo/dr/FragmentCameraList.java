/*
 * Shows a dialog fragment that lists nearby camera Wi-Fi access points and connects to the one the
 * user taps. Each refresh puts the UI in a scanning state and starts a worker thread with its own
 * Looper, which runs a CameraAPMonitor scan. The result, or null on failure, travels back through
 * a UI-thread Handler that fills the adapter and toggles the list, progress bar, rescan button and
 * not-found view. The monitor and the worker Handler are shared fields. Stopping a refresh stops
 * the monitor and posts an exit message that quits the worker's Looper; this happens before each
 * new scan, when a result arrives and when the dialog is dismissed.
 */
package com.qihoo.dr;

import com.qihoo.drive.DrApplication;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.qihoo.dr.pojo.CameraAP;

import java.util.ArrayList;
import java.util.List;

public class FragmentCameraList extends BaseTabFragmentDialog {

    private ActivityMain mActivityMain = null;
    private CameraAPAdapter mCameraAPAdapter = null;


    private View mCameraNotFind = null;
    private View mList_Finder_Bg_LL = null;
    /**
     * A tap closes the dialog, which through onDismiss also stops the scan. It then fills the
     * access point's password with the one stored for its SSID and asks the application to connect
     * to it.
     */
    private final AdapterView.OnItemClickListener onClickListViewItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            CameraAP cameraAP = (CameraAP) mCameraAPAdapter.getItem(position);
            if (null != cameraAP) {

                dismiss();

                String savedCameraPassword = DrApplication.getApp().getCameraService().loadCameraPasswordByName(cameraAP.getSSID());
                cameraAP.setPassword(savedCameraPassword);
	
				/* 主动连接摄像头 */
                DrApplication.getApp().manualConnect(cameraAP);

            }
        }
    };

    private View mRootView = null;

    private final View.OnClickListener onClickRefreshBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            startRefreshCameraAPList();
        }
    };

    /**
     * Message code the worker thread uses to hand a scan result to the UI handler. msg.obj carries
     * the List<CameraAP>, or null when monitoring, the Wi-Fi check or the scan start failed.
     */
    private final int mMsgRefreshAPListFinish = 102;
    /**
     * Created without an explicit Looper, so it binds to the thread that constructs the fragment,
     * and handleMessage runs there.
     */
    private Handler mHandlerRefreshAPListUI = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            if (msg != null) {

                if (msg.what == mMsgRefreshAPListFinish) {
                    // Stopping first ends the monitor and quits the worker Looper as soon as a
                    // result arrives, before the list is rebuilt from it.
                    refreshCameraAPListByThreadStop();
                    refreshCameraAPListFinish((List<CameraAP>) msg.obj);
                } else {
                    super.handleMessage(msg);
                }
            }
        }
    };


    /**
     * Set on the worker thread once its Looper is prepared, and read from the UI thread to stop
     * that worker. It stays null until the worker has created its handler.
     */
    private Handler mHandlerRefreshAPList = null;
    private CameraAPMonitor cameraAPMonitor = null;
    /**
     * Message code that makes the worker Handler quit its own Looper, which lets the thread's run
     * method return.
     */
    private final int mMsgExitRefreshAPListThread = 101;

    public FragmentCameraList() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        super.onCreateView(inflater, container, savedInstanceState);

        mRootView = inflater.inflate(R.layout.fragment_camera_list, container, false);
        initListView(mRootView);

        return mRootView;
    }


    @Override
    public void onPause() {
        super.onPause();
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        refreshCameraAPListByThreadStop();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mActivityMain = (ActivityMain) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentCameraListInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivityMain = null;
    }

    private void showProgressBar(boolean bShow) {
        if (mRootView != null) {
            ProgressBar progressBar = (ProgressBar) mRootView.findViewById(R.id.CameraAPList_progress_bar);
            if (progressBar != null) {
                progressBar.setVisibility(bShow ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void showCameraAPListView(boolean bShow) {
        if (mRootView != null) {
            ListView listView = (ListView) mRootView.findViewById(R.id.CameraAPList_ListView);
            if (listView != null) {
                listView.setVisibility(bShow ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void setRefreshButtonEnable(boolean bEnable) {
        if (mRootView != null) {
            Button btn = (Button) mRootView.findViewById(R.id.CameraNotFound_rescan);
            if (btn != null) {
                btn.setEnabled(bEnable);
            }
        }
    }

    private void showCameraNotFindView(boolean bShow) {
        if (null != mCameraNotFind) {
            mCameraNotFind.setVisibility(bShow ? View.VISIBLE : View.GONE);

            if (null != mList_Finder_Bg_LL) {
                mList_Finder_Bg_LL.setVisibility(!bShow ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Sets up the list with an empty adapter, wires the rescan button and item taps, and looks up
     * the two views that showCameraNotFindView toggles. Those lookups come before
     * startRefreshCameraAPList, so its prepare step can hide the not-found view.
     */
    void initListView(View view) {


        ListView listView = (ListView) view.findViewById(R.id.CameraAPList_ListView);
        // A cache color hint of 0 is transparent, so the list does not paint a solid background
        // while it scrolls.
        listView.setCacheColorHint(0);

        View refreshButton = view.findViewById(R.id.CameraNotFound_rescan);
        refreshButton.setOnClickListener(onClickRefreshBtnListener);

        List<CameraAP> mCameraAPList = new ArrayList<CameraAP>();
        mCameraAPAdapter = new CameraAPAdapter((ActivityMain) getActivity(), mCameraAPList);
        listView.setAdapter(mCameraAPAdapter);
        listView.setOnItemClickListener(onClickListViewItemListener);

        mList_Finder_Bg_LL = view.findViewById(R.id.list_finder_bg_LL);

        mCameraNotFind = view.findViewById(R.id.camera_not_find);

        startRefreshCameraAPList();

    }

    private void startRefreshCameraAPList() {
        refreshCameraAPListPrepare();
        refreshCameraAPListByThread(mHandlerRefreshAPListUI);
    }

    /**
     * Puts the UI in the scanning state: the not-found view and the list are hidden and the
     * progress bar is shown. Rescan is disabled until refreshCameraAPListFinish runs, so the
     * button cannot start another scan in the meantime.
     */
    private void refreshCameraAPListPrepare() {
        showCameraNotFindView(false);
        showCameraAPListView(false);
        showProgressBar(true);
        setRefreshButtonEnable(false);
    }

    /**
     * Clears the adapter's old list and swaps in the new one. A null or empty result shows the
     * not-found view in place of the list background. In every case the progress bar hides, the
     * list shows and rescan is re-enabled. Example: a scan that finds 0 access points gives the
     * adapter an empty list, and camera_not_find becomes visible.
     */
    private void refreshCameraAPListFinish(List<CameraAP> listCameraAP) {
        if (mCameraAPAdapter.getCameraAPList() != null) {
            mCameraAPAdapter.getCameraAPList().clear();
        }

        if (listCameraAP != null) {
            mCameraAPAdapter.setCameraAPList(listCameraAP);
            mCameraAPAdapter.notifyDataSetChanged();

            if (listCameraAP.size() == 0) {
                showCameraNotFindView(true);
            }
        } else {
            showCameraNotFindView(true);
        }

        showProgressBar(false);
        showCameraAPListView(true);
        setRefreshButtonEnable(true);
    }

    private void refreshCameraAPListByThread(final Handler handlerUI) {
        // Stops the previous monitor and worker, if their fields are set, before another thread
        // starts.
        refreshCameraAPListByThreadStop();

        new Thread(new Runnable() {
            private void notifyRefreshAPListFinish(List<CameraAP> listCameraAP) {
                if (handlerUI != null) {
                    Message msg = handlerUI.obtainMessage();
                    msg.what = mMsgRefreshAPListFinish;
                    msg.obj = listCameraAP;
                    handlerUI.sendMessage(msg);
                }
            }

            public void run() {
                // Looper.prepare gives this worker a message queue, so the Handler below can
                // receive the exit message. Looper.loop at the end keeps the thread alive until
                // that message quits it.
                Looper.prepare();

                mHandlerRefreshAPList = new Handler() {
                    public void handleMessage(android.os.Message msg) {
                        if (msg != null) {
                            if (msg.what == mMsgExitRefreshAPListThread) {
                                try {
                                    getLooper().quit();
                                } catch (Exception e) {

                                }
                            } else {
                                super.handleMessage(msg);
                            }
                        }
                    }
                };
				
				/* 扫描摄像头列表 */
                cameraAPMonitor = new CameraAPMonitor(
                        DrApplication.getApp().getApplicationContext()) {

                    // The monitor's scan results are forwarded to the UI handler as a finish
                    // message.
                    @Override
                    protected void onAPScanResultsAvailable(List<CameraAP> listCameraAP) {
                        notifyRefreshAPListFinish(listCameraAP);
                    }
                };

                // Each step runs only if the previous one succeeded: start monitoring, confirm
                // Wi-Fi is on, then start the scan. If any step fails, null is posted at once, so
                // the UI leaves the scanning state and shows the not-found view.
                boolean bRetCode = cameraAPMonitor.startMonitor();
		
				/* 检查Wifi是否开启 */
                if (bRetCode) {
                    bRetCode = cameraAPMonitor.isWifiEnabled();
                }

                if (bRetCode) {
                    bRetCode = cameraAPMonitor.startAPScan();
                }

                if (!bRetCode) {
                    notifyRefreshAPListFinish(null);
                }

                // Blocks here handling messages until the exit message quits the Looper.
                Looper.loop();
            }

        }).start();

    }

    /**
     * Stops the monitor, sends the exit message to the worker, and then clears both fields. A
     * repeated call therefore does nothing, such as the call from onDismiss after the result
     * handler has already stopped the scan.
     */
    private void refreshCameraAPListByThreadStop() {
        if (cameraAPMonitor != null) {
            cameraAPMonitor.stopMonitor();
            cameraAPMonitor = null;
        }

        if (mHandlerRefreshAPList != null) {
            mHandlerRefreshAPList.sendEmptyMessage(mMsgExitRefreshAPListThread);
            mHandlerRefreshAPList = null;
        }
    }
}
