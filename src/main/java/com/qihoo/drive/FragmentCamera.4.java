package com.qihoo.drive;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.qihoo.dr.DrAccount.WebViewFragment;
import com.qihoo.dr.LocalDrvingTrack.ActivityLocalDrvingTrackList;
import com.qihoo.dr.module.ModuleManager;
import com.qihoo.dr.player.QHVCPlayerLiveView;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtil;
import com.qihoo.dr.utils.DeviceUtils2;
import com.qihoo.dr.utils.DialogUtils;
import com.qihoo.dr.utils.LocationHelper;
import com.qihoo.dr.utils.PermissionHelper;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.ui.FullScreenDialogFragment;
import com.qihoo.dr.utils.ui.LazyFragment;
import java.lang.ref.WeakReference;

public class FragmentCamera extends LazyFragment
    implements View.OnClickListener, CameraEventDispatcher.Listener, CameraCallback,
    LocationHelper.Callback {
  private static final String TAG = "FragmentCamera";
  private View controlPanel;
  private View contentView;
  private View bottomPanel;
  private ImageView previewImage;
  private String cameraName;
  private View rootView;
  private View cameraLayout;
  private View cameraContainer;
  private QHVCPlayerLiveView mPlayer;
  private PermissionHelper cameraHelper;
  Dialog alertDialog;
  private boolean hasStarted;
  private ConnectionWatcher connectionWatcher;
  private CameraPageHelper pageHelper;
  private View landscapeRecVideoBtnV2;
  private View drivingTrackV2Button;
  private View switchButton;
  private View fullscreenButton;
  private View landscapeBarView;
  private View controlOverlay;
  private View landscapeTakePhotoV2Button;
  private View landscapeTakeVideoV2Button;
  private Runnable pendingRunnable;
  private FragmentCameraJ701 j701Fragment;
  private View headerView;
  private View bottomView;
  private View bottomBtnLayout;
  private View rtspSwitchButton;
  private View bottomBarView;
  private CameraAP connectCameraAp;
  private boolean hasStartedConnect;
  private View layout25G;
  private View backButton;
  private View recordTipView;
  private View landscapeAlbumButton;
  private CameraAP cameraApFromRemote;
  private ModuleManager moduleManager;
  private CheckBox checkBox;
  FullScreenDialogFragment fullScreenDialog;
  private LocationPermissionDialog appFileHelper;
  private String lastCameraSn;
  Dialog secondaryDialog;
  private CameraHolder cameraManager;
  private int captureSoundId;
  private TimerHandler handler = new TimerHandler(this);
  private boolean isInitialized2 = false;
  private BaseCarDvrActivity hostActivity = null;
  private SoundPool soundPool = null;
  private boolean isCapturing = false;
  private FragmentCameraList apConnectTask = null;
  private boolean isConnecting = false;
  /**
   * Every session starts on the unconnected page.
   */
  private CameraPageID mCurrentCameraPageID = CameraPageID.CameraPage_ID_Unconnect;
  private boolean isOnPause = false;
  private boolean forceReconnect = false;
  private ConnectTask connectCallback = new ConnectTask();
  private Handler mainHandler = new Handler(Looper.getMainLooper());
  private String currentCameraTab = "front";
  /**
   * The flag is set before onCarDeviceBroadcast runs, so that method already sees it as true.
   */
  BroadcastReceiver carDeviceReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      AppLog.warn(TAG, "mBanmaChejiReceiver onReceive");
      FragmentCamera.this.carDeviceBroadcastReceived = true;
      FragmentCamera.this.onCarDeviceBroadcast();
    }
  };
  private Runnable adRunnable = new Runnable() {
    @Override
    public void run() {
      FragmentCamera.this.hideHintView();
    }
  };

  enum CameraPageID {
    CameraPage_ID_Unconnect,
    CameraPage_ID_Connecting,
    CameraPage_ID_Connected,
    CameraPage_ID_Connected_fake
  }

  /**
   * Plain holder of three ints. Each one is 0 until set.
   */
  static class IntValues {
    private int first;
    private int second;
    private int third;

    public int getFirst() {
      return first;
    }

    public void setFirst(int first) {
      this.first = first;
    }

    public int getSecond() {
      return second;
    }

    public void setSecond(int second) {
      this.second = second;
    }

    public int getThird() {
      return third;
    }

    public void setThird(int third) {
      this.third = third;
    }
  }

  /**
   * Holds the fragment only through a WeakReference, so a message still queued on this handler
   * does not keep a finished fragment in memory.
   */
  private static class TimerHandler extends Handler {

    private final WeakReference<FragmentCamera> activityRef;

    public TimerHandler(FragmentCamera activity) {
      activityRef = new WeakReference<FragmentCamera>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      try {
        activityRef.get().hideLoadingMessage(msg);
      } catch (Exception e) {
        AppLog.warnWithTrace(FragmentCamera.TAG, "TimerHander msg=" + msg.what, e);
      }
    }
  }

  enum ConnectHintState {
    UNKNOWN,
    CONNECT_CAMERA_ING,
    CONNECT_CAMERA_FAIL,
    CONNECT_CAMERA_VIDEO,
    HIDEN
  }

  interface ResultListener {
    void onResult(String value);
  }

  private void bindViewListeners(View rootView) {
    backButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        FragmentCamera.this.onClickClose();
      }
    });

    rootView.findViewById(R.id.btnBack_page_camera_header_remote)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            FragmentCamera.this.onClickClose();
          }
        });

    // The orientation listener is switched off before forcing portrait. The fullscreen button does
    // the reverse: it switches the listener on and then requests landscape.
    rootView.findViewById(R.id.btnBack_landscape).setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        if (hostActivity != null) {
          FragmentCamera.this.registerOrientationListener(false);
          hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
      }
    });

    rootView.findViewById(R.id.landscape_btn_back_v2).setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        if (hostActivity != null) {
          FragmentCamera.this.registerOrientationListener(false);
          hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
      }
    });

    this.fullscreenButton = rootView.findViewById(R.id.button_take_video_v2);
    fullscreenButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Taps that CommonUtil reports as a double click are dropped. The same guard is used on
        // most capture and navigation buttons.
        if (CommonUtil.isDoubleClick()) {
          return;
        }

        FragmentCamera.this.prepareTrimVideoPage(false);
      }
    });

    rootView.findViewById(R.id.button_take_video).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (CommonUtil.isDoubleClick()) {
          return;
        }

        FragmentCamera.this.prepareTrimVideoPage(false);
      }
    });

    this.switchButton = rootView.findViewById(R.id.button_take_photo_v2);
    switchButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (CommonUtil.isDoubleClick()) {
          return;
        }

        startPhotoTimer();
      }
    });

    rootView.findViewById(R.id.button_take_photo).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (CommonUtil.isDoubleClick()) {
          return;
        }

        startPhotoTimer();
      }
    });

    landscapeTakeVideoV2Button = rootView.findViewById(R.id.landscape_btn_take_video_v2);
    landscapeTakeVideoV2Button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (CommonUtil.isDoubleClick()) {
          return;
        }
        FragmentCamera.this.showControls();
        FragmentCamera.this.prepareTrimVideoPage(false);
      }
    });

    rootView.findViewById(R.id.button_rec_video_landscape)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (CommonUtil.isDoubleClick()) {
              return;
            }
            FragmentCamera.this.showControls();
            FragmentCamera.this.prepareTrimVideoPage(false);
          }
        });

    landscapeTakePhotoV2Button = rootView.findViewById(R.id.landscape_btn_take_photo_v2);
    landscapeTakePhotoV2Button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (CommonUtil.isDoubleClick()) {
          return;
        }
        FragmentCamera.this.showControls();
        FragmentCamera.this.startPhotoTimer();
      }
    });

    rootView.findViewById(R.id.button_take_photo_landscape).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (CommonUtil.isDoubleClick()) {
          return;
        }
        FragmentCamera.this.showControls();
        FragmentCamera.this.startPhotoTimer();
      }
    });

    View moreButton = rootView.findViewById(R.id.btn_more_camera);

    if (moreButton != null) {
      moreButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (CommonUtil.isDoubleClick()) {
            return;
          }
          FragmentCamera.this.requestCameraList();
        }
      });
    }

    this.bottomView = rootView.findViewById(R.id.btn_fullscreen);
    if (bottomView != null) {
      this.bottomView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (CommonUtil.isDoubleClick()) {
            return;
          }

          // Without a host activity the orientation cannot be changed, so the tap does nothing.
          if (hostActivity == null) {
            return;
          }

          FragmentCamera.this.registerOrientationListener(true);
          hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
      });
    }
    bottomBtnLayout = rootView.findViewById(R.id.video_bottom_btn_layout);
    rtspSwitchButton = rootView.findViewById(R.id.btn_rtsp_swither);
    bottomBarView = rootView.findViewById(R.id.btn_rtsp_swither_landscape);
    rtspSwitchButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        FragmentCamera.this.switchCamera();
      }
    });
    bottomBarView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        FragmentCamera.this.switchCamera();
      }
    });

    ImageButton btnReconnect = (ImageButton) rootView.findViewById(R.id.btn_reconnect);
    if (btnReconnect != null) {
      btnReconnect.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          // Set before reconnectCamera runs, so that call sees a forced reconnect.
          forceReconnect = true;
          FragmentCamera.this.reconnectCamera();
        }
      });
    }

    cameraLayout = rootView.findViewById(R.id.camera_setting);
    if (cameraLayout != null) {
      cameraLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          FragmentCamera.this.showCameraSettingDialog(true);
        }
      });
    }

    controlPanel = rootView.findViewById(R.id.img_tab_bottom_setting_reddot);
    contentView = rootView.findViewById(R.id.layout_share_photo);
    previewImage = (ImageView) rootView.findViewById(R.id.image_share_photo);

    rootView.findViewById(R.id.button_share).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        FragmentCamera.this.contentView.setVisibility(View.INVISIBLE);
        // The contentView tag must hold an Integer before this button is clicked. A null tag
        // throws when unboxed. 1 shares cameraName, 2 opens the trim page for lastCameraSn with
        // the share flag set, and any other value only hides the panel.
        int opertion = (Integer) FragmentCamera.this.contentView.getTag();

        if (opertion == 1) {
          FragmentCamera.this.onShareEditResult(FragmentCamera.this.cameraName);
        } else if (opertion == 2) {
          FragmentCamera.this.startTrimVideoPage(FragmentCamera.this.lastCameraSn, true);
          // Cleared after use so a later click cannot open the trim page for the same serial
          // again.
          lastCameraSn = "";
        }
      }
    });

    bottomPanel = rootView.findViewById(R.id.button_edit_share);

    bottomPanel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        FragmentCamera.this.startTrimVideoPage(FragmentCamera.this.lastCameraSn, false);
        lastCameraSn = "";
      }
    });

    recordTipView = rootView.findViewById(R.id.btn_video);

    recordTipView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (CommonUtil.isDoubleClick()) {
          return;
        }

        FragmentCamera.this.openVideoPlayback((CameraAP) null);
      }
    });

    landscapeAlbumButton = rootView.findViewById(R.id.button_album_landscape);

    landscapeAlbumButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (CommonUtil.isDoubleClick()) {
          return;
        }

        FragmentCamera.this.showControls();
        FragmentCamera.this.openVideoPlayback((CameraAP) null);
      }
    });

    landscapeRecVideoBtnV2 = rootView.findViewById(R.id.btn_video_v2);
    landscapeRecVideoBtnV2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (CommonUtil.isDoubleClick()) {
          return;
        }

        FragmentCamera.this.openVideoPlayback((CameraAP) null);
      }
    });

    // j701Fragment must already be set before listeners are bound, because it is used here without
    // a null check.
    j701Fragment.setFragmentCamera(this);

    View btnPhoto = rootView.findViewById(R.id.btn_photo);

    if (btnPhoto != null) {
      btnPhoto.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (CommonUtil.isDoubleClick()) {
            return;
          }

          FragmentCamera.this.openPhotoPage((CameraAP) null);
        }
      });
    }

    j701Fragment.setPhotoOnclickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The clicked view's tag carries the CameraAP. A null tag opens the photo page the same
        // way btn_photo does.
        FragmentCamera.this.openPhotoPage((CameraAP) view.getTag());
      }
    });

    cameraContainer = rootView.findViewById(R.id.layout_landscape);
    controlOverlay = rootView.findViewById(R.id.layout_landscape_v2);
    layout25G = rootView.findViewById(R.id.layout_25G);

    rootView.findViewById(R.id.parking_monitor_25G).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        FragmentCamera.this.openParkingMonitor();
      }
    });

    rootView.findViewById(R.id.driving_track_25G).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        FragmentCamera.this.openDrivingTrackPage();
      }
    });

    rootView.findViewById(R.id.traffic_mgr_25G).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        openTrafficManager();
      }
    });

    rootView.findViewById(R.id.sim_activate_25G).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        FragmentCamera.this.openSimActivate();
      }
    });

    drivingTrackV2Button = rootView.findViewById(R.id.btn_drving_track_v2);

    drivingTrackV2Button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (CommonUtil.isDoubleClick()) {
          return;
        }

        openLocalDrivingTrack();
      }
    });
  }

  /**
   * Shows a toast and returns false when mobile data is off. Callers stop in that case.
   */
  private boolean checkMobileDataAllowed() {
    if (!DeviceUtils2.isMobileDataEnabled(getAttachedActivity())) {
      ToastUtil.showToastById(getAttachedActivity(), R.string.tips_please_open_mobile_data_network);

      return false;
    }

    return true;
  }

  // 打开本地的行车轨迹。
  private void openLocalDrivingTrack() {
    if (CommonUtil.isDoubleClick()) {
      return;
    }

    if (!checkMobileDataAllowed()) {
      return;
    }

    // Live playback is stopped, and the refresh type set, before the track list activity starts.
    stopPlay();
    DrApplication.getInstance()
        .setRefreshType(CameraStatusRefresher.RefreshType.VIDEO_PLAYBACK);
    Intent intent = new Intent(getAttachedActivity(), ActivityLocalDrvingTrackList.class);
    getAttachedActivity().startActivity(intent);
  }

  /**
   * Does nothing when no camera is held. The URL is built from the camera's IMEI and ICCID.
   */
  private void openSimActivate() {
    Camera camera = this.cameraManager.getCamera();

    if (camera == null) {
      return;
    }

    String url =
        CommonUtil.getSimActivateUrl(getAttachedActivity(), camera.getImei(), camera.ICCID);
    WebViewFragment.openInBrowser(getAttachedActivity(), url);
  }

  private void openTrafficManager() {
    Camera camera = this.cameraManager.getCamera();

    if (camera == null) {
      return;
    }

    String url =
        CommonUtil.getSimTrafficUrl(getAttachedActivity(), camera.getImei(), camera.ICCID);
    WebViewFragment.openInBrowser(getAttachedActivity(), url);
  }

  /**
   * The track list receives the camera serial as ARG_SN. Nothing opens when no camera is held.
   */
  private void openDrivingTrackPage() {
    AppLog.warn(TAG, "openDrvingTrackPage");

    Camera camera = this.cameraManager.getCamera();

    if (camera == null) {
      return;
    }

    String sn = camera.getSn();
    Intent intent = new Intent(getAttachedActivity(), ActivityDrvingTrackList.class);
    intent.putExtra("ARG_SN", sn);
    getAttachedActivity().startActivity(intent);
  }

  /**
   * Passes the serial and the 25G flag to the parking monitor list. Nothing opens without a
   * camera.
   */
  private void openParkingMonitor() {
    Camera camera = this.cameraManager.getCamera();

    if (camera == null) {
      return;
    }

    String sn = camera.getSn();
    Intent intent = new Intent(getAttachedActivity(), ActivityParkingMonitorList.class);
    intent.putExtra("ARG_SN", sn);
    intent.putExtra("ARG_IS_25G", camera.is25G());
    getAttachedActivity().startActivity(intent);
  }

  /**
   * When connected and isInitialized2 is set, closing only returns to portrait and keeps the
   * connection. When connected otherwise, a confirm dialog comes first, and nothing happens
   * without a host activity. In every other page state the connected page is dismissed directly.
   */
  private void onClickClose() {
    AppLog.warn(TAG, "onClickClose mCurrentCameraPageID = " + this.mCurrentCameraPageID);

    if (CameraPageID.CameraPage_ID_Connected == this.mCurrentCameraPageID) {
      if ((this.isInitialized2) && (this.hostActivity != null)) {
        FragmentCamera.this.registerOrientationListener(false);
        hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      } else {
        if (this.hostActivity == null) {
          return;
        }

        // secondaryDialog is cleared both by the confirm button and by the dismiss listener, so
        // dismissDisconnectDialog never holds a dialog that is already gone.
        this.secondaryDialog = DialogUtils.confirm(this.hostActivity,
            R.string.ID_Disconnect_Confirm_message, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                FragmentCamera.this.secondaryDialog = null;
                FragmentCamera.this.dismissCameraConnectedPage();
              }
            });
        this.secondaryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
          public void onDismiss(DialogInterface dialog) {
            FragmentCamera.this.secondaryDialog = null;
          }
        });

        this.secondaryDialog.show();
      }
    } else {
      this.dismissCameraConnectedPage();
    }
  }

  /**
   * Does nothing when no disconnect dialog is showing.
   */
  private void dismissDisconnectDialog() {
    Dialog dialog = secondaryDialog;
    if (dialog != null) {
      dialog.dismiss();
      secondaryDialog = null;
    }
  }

  /**
   * While recording, the controls are shown and the hint is hidden. Otherwise the controls are
   * hidden and the hint is shown.
   */
  private void setRecordingState(boolean isRecording) {
    if (isRecording) {
      showControls();
    } else {
      hideControls();
    }

    if (isRecording) {
      hideHintView();
    } else {
      showHintView();
    }
  }

  /**
   * Allows up to 10 streams on the music stream. isCapturing is reset here and becomes true only
   * when the capture sample finishes loading.
   */
  private void initSoundPool() {

    this.isCapturing = false;

    this.soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

    this.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
      public void onLoadComplete(SoundPool soundPool, int sampleId, int r_status) {
        AppLog.warn("SoundPool", "soundPool:" + soundPool + ", sampleId:" + sampleId +
            ", r_status:" + r_status);

        if (sampleId == captureSoundId) {
          isCapturing = true;
        }

        // If hasStarted is already set when a load completes, the pool is released at that point.
        if (hasStarted) {
          releaseSoundPool();
        }
      }
    });

    // captureSoundId is the sample id that the load listener compares against.
    this.captureSoundId = this.soundPool.load(getAttachedActivity(), R.raw.capture, 1);
    AppLog.warn("SoundPool", "soundPool:" + this.soundPool + ", sndIdCapture:" + this.captureSoundId);
  }

  /**
   * Does nothing before the root view exists or when the layout has no more button.
   */
  private void setMoreButtonEnabled(boolean enabled) {
    if (this.rootView == null) {
      return;
    }

    View moreButton = this.rootView.findViewById(R.id.btn_more_camera);

    if (moreButton == null) {
      return;
    }

    moreButton.setEnabled(enabled);
  }

  /**
   * Runs the action at once when fine location is already granted. Otherwise one dialog instance
   * is reused, and its listener is replaced on each call, so only the latest action runs on allow.
   * A null action is allowed, and nothing runs unless permission is allowed.
   */
  private void checkLocationPermission(final Runnable action) {
    if (PermissionHelper.checkPermissions(getAttachedActivity(), "android.permission.ACCESS_FINE_LOCATION")) {
      if (action != null) {
        action.run();
      }
    } else {
      if (this.appFileHelper == null) {
        this.appFileHelper = new LocationPermissionDialog(getAttachedActivity());
      }

      appFileHelper.setListener(new LocationPermissionDialog.OnPermissionAllowListener() {
        @Override
        public void onAllow() {
          if (action != null) {
            action.run();
          }
        }
      });
      appFileHelper.show();
    }
  }

  /**
   * Ignored while a connection is in progress. Otherwise it runs the GPS check, then the location
   * permission dialog, then the fine location request with request code 5, and only then opens the
   * camera list.
   */
  public void requestCameraList() {
    if (this.isConnecting) {
      return;
    }

    this.runAfterGpsCheck(new Runnable() {
      @Override
      public void run() {
        checkLocationPermission(new Runnable() {
          @Override
          public void run() {
            // Created on first use and reused for later requests.
            if (FragmentCamera.this.cameraHelper == null) {
              FragmentCamera.this.cameraHelper = new PermissionHelper(FragmentCamera.this);
            }

            FragmentCamera.this.cameraHelper.requestFineLocation(new Runnable() {
              @Override
              public void run() {
                AppLog.warn(TAG, "1343 call doShowCameraListDialog");

                FragmentCamera.this.startLazyLoad();
              }
            }, 5);
          }
        });
      }
    });
  }

  /**
   * Returns without showing anything when hasPermission() is true. The list dialog is built once
   * and reused. Its dismiss listener clears the field, so the next call builds a fresh dialog.
   */
  public void startLazyLoad() {
    AppLog.warn(TAG, "doShowCameraListDialog");

    if (hasPermission()) {
      return;
    }

    if (FragmentCamera.this.apConnectTask == null) {
      FragmentCamera.this.apConnectTask = new FragmentCameraList();
      FragmentCamera.this.apConnectTask
          .setManualConnectListener(new FragmentCameraList.ManualConnectListener() {
            @Override
            public boolean connectManually(CameraAP cameraAp) {
              return FragmentCamera.this.connectToCamera(cameraAp);
            }
          });
      FragmentCamera.this.apConnectTask.setSelectedModel(getCurrentFilePath());
      FragmentCamera.this.apConnectTask.setDismissListener(new FullScreenDialogFragment.OnDismissListener() {
        @Override
        public void onDialogDismissed(FullScreenDialogFragment dialog) {
          FragmentCamera.this.apConnectTask = null;
        }
      });
    }

    // This check comes after creation, so a dropped double tap still leaves the dialog instance
    // ready for the next call.
    if (CommonUtil.isDoubleClick()) {
      return;
    }

    // Not shown again while already visible, and never without a host activity. Exceptions from
    // show are logged and swallowed.
    if (!FragmentCamera.this.apConnectTask.isVisible() && (hostActivity != null)) {
      try {
        FragmentCamera.this.apConnectTask.show(getChildFragmentManager(), "dlgCameraList");
      } catch (Exception localException) {
        AppLog.warnWithTrace(TAG, "doShowCameraListDialog ", localException);
      }
    }
  }

  /**
   * Keeps the AP passed in from outside in cameraApFromRemote before connecting through the normal
   * path.
   */
  public boolean connectCamera(CameraAP cameraAp) {
    cameraApFromRemote = cameraAp;
    return this.connectToCamera(cameraAp);
  }

  /**
   * A null AP or an empty SSID never counts as the current network.
   */
  private boolean isSsidMatched(CameraAP cameraAp) {
    if ((cameraAp == null) || TextUtils.isEmpty(cameraAp.getSSID())) {
      return false;
    }

    return CameraApMonitor.isCurrentConnectedAp(getAttachedActivity(), cameraAp.getSSID());
  }

  /**
   * Connects at once when the host is missing or is not a BaseCarDvrActivity, or when the phone is
   * already on this AP's SSID. Otherwise the connect waits for location permission and then the
   * host's runAfterPermission. In that case true only means the request was queued, not that the
   * camera connected.
   */
  public boolean connectToCamera(final CameraAP cameraAp) {
    final Activity activity = getAttachedActivity();

    if ((activity == null) || !(activity instanceof BaseCarDvrActivity)) {
      return FragmentCamera.this.connectManually(cameraAp);
    }

    if (isSsidMatched(cameraAp)) {
      return connectManually(cameraAp);
    }

    // Ask for location permission first, then let the host activity connect to the AP
    checkLocationPermission(new Runnable() {
      @Override
      public void run() {
        ((BaseCarDvrActivity) activity).runAfterPermission(new Runnable() {
          @Override
          public void run() {
            FragmentCamera.this.connectManually(cameraAp);
          }
        });
      }
    });

    return true;
  }

  /**
   * Returns true without connecting when hasPermission() is true.
   */
  private boolean connectManually(final CameraAP cameraAp) {
    AppLog.warn(TAG, "doManualConnect cameraAP = " + cameraAp);

    if (hasPermission()) {
      return true;
    }

    // Stored on connectCallback so the same registration and connectToAp call can be repeated
    // later for this same AP.
    connectCallback.afterAction = new Runnable() {
      @Override
      public void run() {
        DrApplication.getInstance().addCameraConnectCallback((CameraCallback) FragmentCamera.this);
        DrApplication.getInstance().connectToAp(cameraAp, FragmentCamera.this.connectCallback);
      }
    };

    // The fragment is registered as a camera callback before connectToAp starts the attempt.
    DrApplication.getInstance().addCameraConnectCallback((CameraCallback) this);
    return DrApplication.getInstance().connectToAp(cameraAp, connectCallback);
  }

  /**
   * The field is cleared only when dismiss returns normally. Any Throwable is logged and
   * swallowed, which leaves apConnectTask unchanged.
   */
  private void dismissCameraListDialog() {
    try {

      if (apConnectTask != null) {
        apConnectTask.dismiss();
        apConnectTask = null;
      }
    } catch (Throwable localThrowable) {
      AppLog.error(TAG, "closeCameraListDlg");
    }
  }

}
