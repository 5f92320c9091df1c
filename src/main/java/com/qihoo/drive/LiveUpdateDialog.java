/*
 * Shows a full-screen update dialog for app, firmware and EDog packages, and switches its panels
 * as an update moves through checking, offering, progress, success and failure. The caller sets
 * the update type, listener and update info, then shows the dialog. onCreate picks the layout by
 * type in setupLayout and then replays the stored info and view state through refreshUi, because
 * setUpdateInfo and switchToView only store their argument until the layout is built. Button
 * clicks, the retry link and the back key are handled here and reported to the UpdateListener as
 * start, retry and dismissal, while state and progress come back in through switchToView and
 * setProgress. While the dialog is open it holds the host activity in portrait, and it restores
 * the saved orientation on close.
 */
package com.qihoo.drive;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.dr.env.CarBrandNames;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraModel;
import com.qihoo.dr.pojo.MyCameraList;
import com.qihoo.dr.update.FirmwarePackage;
import com.qihoo.dr.update.UpdateInfo;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.FileSizeFormatter;
import com.qihoo.dr.utils.NetworkUtils;
import com.qihoo.dr.utils.NoNotifyUpdatePref;
import com.qihoo.dr.utils.view.GradientTextView;
import com.qihoo.dr.utils.view.RichText;

/**
 * Acts as its own click and key listener: setupLayout registers this instance for every button it
 * wires and for key events, so onClick and onKey see all of them.
 */
public class LiveUpdateDialog extends Dialog implements DialogInterface.OnKeyListener, View.OnClickListener {

    /**
     * Callbacks to the owner. onDismissed fires from closeDialog before the window is dismissed,
     * onStart from the OK button through startUpdate, and onRetry from retryUpdate with the
     * current update type. The dialog performs no update work itself; it only reports these
     * events.
     */
    public interface UpdateListener {
        void onDismissed(Dialog dialog, boolean dismissedByUser);

        void onStart(LiveUpdateDialog dialog);

        void onRetry(UpdateType updateType);
    }

    private final static String TAG = "LiveUpdateDialog";

    /**
     * 升级的总状态
     */
    public enum ViewState {
        /**
         * switchToView acts on CheckUpdate, Has_New/Install, Progress and Fail for the app and OTA
         * types, and on Has_New, Progress, Fail and Success for FwUpdate and EDogUpdate. Any other
         * pairing, including Hide, only records the state and leaves panel visibility as it was.
         */
        Hide, CheckUpdate, Has_New, Install, Progress, Success, Fail ,
    }
    public enum UpdateType {
        /**
         * Read by setupLayout once, in onCreate, to choose the layout. AppUpdate and both OTA
         * types use dialog_app_update; FwUpdate and EDogUpdate use dialog_firmware_update. It must
         * be set before the dialog is first shown, because later changes alter which branches the
         * other methods take but not the layout already inflated.
         */
        AppUpdate, FwUpdate,FwUpdateOta , EDogUpdate , EDogUpdateOta
    }

    /**
     * The last state passed to switchToView. It is kept even before the layout exists so that
     * refreshUi can apply it in onCreate, and onKey reads it to block back during firmware
     * progress.
     */
    private ViewState currentView = ViewState.Hide;
    /**
     * Defaults to AppUpdate when setUpdateType is never called.
     */
    private UpdateType updateType = UpdateType.AppUpdate;

    private View checkUpdateLayout;
    private View hasNewLayout;
    private View progressLayout;
    private View updateFailLayout;
    private View updateSuccessLayout;
    private ProgressBar progressBar;
    /**
     * Only read by the Fail case of switchToView for FwUpdate and EDogUpdate, where it picks the
     * failure text at that moment, so set it before switching to Fail.
     */
    private long errorCode;
    private TextView failTipsText;
    private TextView titleText;
    private GradientTextView progressText;
    private RichText updateFailDesc;

    private Context context;
    private Activity activity;
    /**
     * Holds the activity's requested orientation from before the constructor forced portrait. It
     * stays -1 only when there is no activity, and in that case closeDialog never uses it.
     */
    private int originalOrientation = -1;

    private UpdateListener listener;
    /**
     * Becomes true at the end of setupLayout and never goes back. Until then setUpdateInfo and
     * switchToView store their values without touching views, which would not exist yet.
     */
    private boolean initialized;

    /**
     * Shared by the text filling, the no-notify handlers, sizeInMb and isVersion0474. The click
     * and check handlers read this field when they fire, not when they are attached, so they use
     * whatever info is current at that time.
     */
    private UpdateInfo updateInfo;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * If the context is an Activity, its orientation request is saved and it is forced to portrait.
     * closeDialog puts the saved request back.
     */
    public LiveUpdateDialog(Context context){
        super(context, R.style.fullscreen_dialog);
        this.context = context;
        this.currentView = ViewState.Hide;
        // Only an Activity context can have its orientation changed; with any other context
        // nothing is saved or restored.
        if ((context instanceof Activity)) {
            this.activity = ((Activity) (context));
        }
        if (null != this.activity) {
            this.originalOrientation = this.activity.getRequestedOrientation();
            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }


    public void setErrorCode(long errorCode){
    	this.errorCode = errorCode;
    }
    
    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }
    
    public void setUpdateType(UpdateType value) {
        this.updateType = value;
    }
    
    public UpdateType getUpdateType() {
        return this.updateType;
    }
    
    public Context getHostContext(){
    	return this.context;
    }

    /**
     * Called from the retry link in the firmware failure text. It only forwards the current type
     * to the listener and leaves the view state unchanged.
     */
    public void retryUpdate(){
    	if(null != this.listener){
    		this.listener.onRetry(this.updateType);
    	}
    }

    /**
     * 可通知更新界面
     */
    public void setUpdateInfo(UpdateInfo value){
        // The info is stored first so that a call made before onCreate is not lost: refreshUi
        // calls this method again with the stored value once the layout exists. Passing null
        // clears the stored info but leaves the views showing the previous values.
        this.updateInfo = value;
        if (this.updateInfo != null) {
            AppLog.warn(TAG, this.updateInfo.toString());
        }
        if(!this.initialized)return;
        if(this.updateInfo == null)return;
        if(getContext() == null)return;

        // tx is reused in turn for the date, version and size views. Each lookup may return null
        // when the chosen layout lacks that view, so every write is guarded.
        TextView tx = (TextView) findViewById(R.id.ID_LiveUpdate_Publish_Date);
        TextView descText = (TextView) findViewById(R.id.ID_LiveUpdate_Update_Desc);
        if (descText != null) {
            // For every update type the description view shows the value of getChecksum.
            descText.setText(this.updateInfo.getChecksum());
        }
        // Branches on update type. The FwUpdate and EDogUpdate branches fill only the text fields
        // and attach no no-notify or ignore handlers.
        if (getUpdateType() == UpdateType.AppUpdate) {
            if(null != this.titleText){
                this.titleText.setText(R.string.ID_LiveUpdate_App_hasNew_Title);
            }
            if (tx != null) {
                // extractDate keeps only the text before the first space of getPath, so a value
                // like "day time" is shown as "day".
                tx.setText(getContext().getString(R.string.ID_LiveUpdate_App_Publish_Date, extractDate(updateInfo.getPath())));
            }

            tx = (TextView) findViewById(R.id.ID_LiveUpdate_Version);
            if (tx != null) {
                tx.setText(getContext().getString(R.string.dialog_app_update_version, this.updateInfo.getModel()));
            }

            tx = (TextView) findViewById(R.id.ID_LiveUpdate_Size);
            if (tx != null) {
                // The size comes from getSize when it is positive, otherwise from getMd5 parsed as
                // a long. If parsing throws, a warning is logged and l stays 0, so the formatter
                // is given 0 and the view is still set.
                long l = 0L;
                try {
                    if (this.updateInfo.getSize() > 0) {
                        l = this.updateInfo.getSize();
                    } else {
                        l = Long.parseLong(this.updateInfo.getMd5());
                    }
                } catch (Throwable e) {
                    AppLog.warnWithTrace(TAG, "setUpdateInfo", e);
                }
                tx.setText(getContext().getString(R.string.dialog_app_update_btn_update_text, new FileSizeFormatter(l).toString()));
            }

            // APP版本不升级对话框显示
            CheckBox noNotifyCheckbox = (CheckBox) findViewById(R.id.no_notify_checkbox);
            if (noNotifyCheckbox != null) {
                // Checking the box stores getModel under the fixed key "APP_UPDATE_APPID", and
                // unchecking it clears that key.
                noNotifyCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            NoNotifyUpdatePref.setNoNotifyItem(buttonView.getContext(),
                                    "APP_UPDATE_APPID", updateInfo.getModel());
                        } else {
                            NoNotifyUpdatePref.clearNoNotifyItem(buttonView.getContext(), 
                                    "APP_UPDATE_APPID");
                        }
                    }
                });
            }
            View btnIgnore = (View) findViewById(R.id.btnIgnore);
            if (btnIgnore != null) {
                // Ignore writes the same key and value as checking the box, then closes as a user
                // dismissal.
                btnIgnore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NoNotifyUpdatePref.setNoNotifyItem(v.getContext(), 
                                "APP_UPDATE_APPID", updateInfo.getModel());
                        closeDialog(true);
                    }
                });
            }
        } else if (getUpdateType() == UpdateType.FwUpdate) {
            if (tx != null) {
                tx.setText(getContext().getString(R.string.ID_LiveUpdate_Firmware_Publish_Date, extractDate(updateInfo.getPath())));
            }

            tx = (TextView) findViewById(R.id.ID_LiveUpdate_Version);
            if (tx != null) {
                tx.setText(getContext().getString(R.string.dialog_app_update_version, this.updateInfo.getModel()));
            }

            tx = (TextView) findViewById(R.id.ID_LiveUpdate_Size);
            if (tx != null) {

                // The firmware size is shown in megabytes from sizeInMb, which treats getMd5 as a
                // byte count; getSize is not consulted for this type.
                tx.setText(getContext().getString(R.string.ID_LiveUpdate_Firmware_Size, sizeInMb(this.updateInfo.getMd5())));
            }
        } else if (getUpdateType() == UpdateType.EDogUpdate) {
            // EDogUpdate sets its title through its own view id in the firmware layout rather than
            // through titleText.
            TextView titleTx = (TextView) findViewById(R.id.dialog_firmware_update_has_new_title);
            if (titleTx != null) {
                titleTx.setText(R.string.dialog_edog_update_has_new_title);
            }

            if (tx != null) {
                tx.setText(getContext().getString(R.string.ID_LiveUpdate_EDog_Publish_Date, extractDate(updateInfo.getPath())));
            }

            tx = (TextView) findViewById(R.id.ID_LiveUpdate_Version);
            if (tx != null) {
                tx.setText(getContext().getString(R.string.dialog_app_update_version, this.updateInfo.getModel()));
            }

            tx = (TextView) findViewById(R.id.ID_LiveUpdate_Size);
            if (tx != null) {
                tx.setText(getContext().getString(R.string.ID_LiveUpdate_EDog_Size, sizeInMb(this.updateInfo.getMd5())));
            }
        } else if (getUpdateType() == UpdateType.FwUpdateOta) {
            if (null != this.titleText) {
                this.titleText.setText(R.string.ID_LiveUpdate_Firmware_hasNew_Title_OTA);
            }

            if (tx != null) {
                // Firmware OTA uses the app publish-date string resource.
                tx.setText(getContext().getString(R.string.ID_LiveUpdate_App_Publish_Date, extractDate(updateInfo.getPath())));
            }

            tx = (TextView) findViewById(R.id.ID_LiveUpdate_Version);
            if (tx != null) {
                tx.setText(getContext().getString(R.string.dialog_app_update_version, this.updateInfo.getModel()));
            }

            tx = (TextView) findViewById(R.id.ID_LiveUpdate_Size);
            if (tx != null) {
                // Uses the same size fallback as the app branch: getSize when positive, otherwise
                // getMd5 parsed as a long, and 0 on failure.
                long l = 0L;
                try {
                    if (this.updateInfo.getSize() > 0) {
                        l = this.updateInfo.getSize();
                    } else {
                        l = Long.parseLong(this.updateInfo.getMd5());
                    }
                } catch (Throwable e) {
                    AppLog.warnWithTrace(TAG, "setUpdateInfo", e);
                }
                tx.setText(getContext().getString(R.string.dialog_app_update_btn_update_text, new FileSizeFormatter(l).toString()));
            }

            // FW版本不提示升级对话框显示
            CheckBox noNotifyCheckbox = (CheckBox) findViewById(R.id.no_notify_checkbox);
            if (noNotifyCheckbox != null) {
                noNotifyCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The preference key is the package's getModel2 when the info is a
                        // FirmwarePackage and that value is non-empty; otherwise it is the fixed
                        // "FW_UPDATE_APPID". The value stored is getUrl.
                        String fwAppId = "FW_UPDATE_APPID";
                        if (updateInfo instanceof FirmwarePackage) {
                            fwAppId = ((FirmwarePackage)updateInfo).getModel2();
                        }
                        AppLog.warn(TAG, "no_notify_checkbox onCheckedChanged FW appId = " + fwAppId);
                        if (TextUtils.isEmpty(fwAppId)) {
                            fwAppId = "FW_UPDATE_APPID";
                        }

                        if (isChecked) {
                            NoNotifyUpdatePref.setNoNotifyItem(buttonView.getContext(), fwAppId, updateInfo.getUrl());
                        } else {
                            NoNotifyUpdatePref.clearNoNotifyItem(buttonView.getContext(), fwAppId);
                        }
                    }
                });
            }
            View btnIgnore = (View) findViewById(R.id.btnIgnore);
            if (btnIgnore != null) {
                btnIgnore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Repeats the checkbox handler's key choice, so ignoring and checking
                        // write the same entry, then closes as a user dismissal.
                        String fwAppId = "FW_UPDATE_APPID";
                        if (updateInfo instanceof FirmwarePackage) {
                            fwAppId = ((FirmwarePackage)updateInfo).getModel2();
                        }
                        AppLog.warn(TAG, "no_notify_checkbox onCheckedChanged FW appId = " + fwAppId);
                        if (TextUtils.isEmpty(fwAppId)) {
                            fwAppId = "FW_UPDATE_APPID";
                        }

                        NoNotifyUpdatePref.setNoNotifyItem(v.getContext(), fwAppId , updateInfo.getUrl());
                        closeDialog(true);
                    }
                });
            }

            // Set the tips text according to the camera found by the current SN.
            TextView tipsTv = (TextView) findViewById(R.id.app_update_progress_tips_text_view);
            // The tips line appears only when a camera matching the package's getSnCustom is found
            // and has a display name or, failing that, an SSID. Otherwise the view keeps its
            // layout text and visibility.
            if (tipsTv != null) {
                String model = null;
                if (updateInfo instanceof FirmwarePackage) {
                    FirmwarePackage fw = (FirmwarePackage)updateInfo;
                    CameraModel cameraModel = MyCameraList.getInstance(getContext()).
                            findCameraModelBySn(fw.getSnCustom());
                    if (null != cameraModel) {
                        model = cameraModel.getNameDisplay(getContext());
                        if (TextUtils.isEmpty(model)) {
                            model = cameraModel.getSsid();
                        }
                    }
                }
                if (!TextUtils.isEmpty(model)) {
                    tipsTv.setText(getContext().getString(R.string.dialog_app_update_progress_tips_text, model));
                    tipsTv.setVisibility(View.VISIBLE);
                }
            }
        } else if (getUpdateType() == UpdateType.EDogUpdateOta) {
            if (null != this.titleText) {
                this.titleText.setText(R.string.ID_LiveUpdate_EDog_hasNew_Title);
            }

            if (tx != null) {
                tx.setText(getContext().getString(R.string.ID_LiveUpdate_EDog_Publish_Date, extractDate(updateInfo.getPath())));
            }

            tx = (TextView) findViewById(R.id.ID_LiveUpdate_Version);
            if (tx != null) {
                tx.setText(getContext().getString(R.string.dialog_app_update_version, this.updateInfo.getModel()));
            }

            tx = (TextView) findViewById(R.id.ID_LiveUpdate_Size);
            if (tx != null) {
                long l = 0L;
                try {
                    if (this.updateInfo.getSize() > 0) {
                        l = this.updateInfo.getSize();
                    } else {
                        l = Long.parseLong(this.updateInfo.getMd5());
                    }
                } catch (Throwable e) {
                    AppLog.warnWithTrace(TAG, "setUpdateInfo", e);
                }
                // highlightParenthesized shrinks the part of the size text from the opening
                // parenthesis up to, but not including, the closing one.
                tx.setText(highlightParenthesized(getContext().getString(R.string.dialog_app_update_btn_update_text, new FileSizeFormatter(l).toString())));
            }

            // Replaces the progress tips with the EDog downloading string; the app and firmware
            // OTA branches leave this text as the layout has it.
            tx = (TextView) findViewById(R.id.dialog_app_update_progress_tips);
            if (tx != null) {
                tx.setText(R.string.ID_LiveUpdate_EDog_DownLoading_New_Version);
            }

            // EDog版本不提示升级对话框显示
            CheckBox noNotifyCheckbox = (CheckBox) findViewById(R.id.no_notify_checkbox);
            if (noNotifyCheckbox != null) {
                noNotifyCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Chooses the key the same way as the firmware OTA branch, with
                        // "EDOG_UPDATE_APPID" as the fallback.
                        String fwAppId = "EDOG_UPDATE_APPID";
                        if (updateInfo instanceof FirmwarePackage) {
                            fwAppId = ((FirmwarePackage)updateInfo).getModel2();
                        }
                        AppLog.warn(TAG, "no_notify_checkbox onCheckedChanged FW appId = " + fwAppId);
                        if (TextUtils.isEmpty(fwAppId)) {
                            fwAppId = "EDOG_UPDATE_APPID";
                        }

                        if (isChecked) {
                            NoNotifyUpdatePref.setNoNotifyItem(buttonView.getContext(), fwAppId, updateInfo.getUrl());
                        } else {
                            NoNotifyUpdatePref.clearNoNotifyItem(buttonView.getContext(), fwAppId);
                        }
                    }
                });
            }
            View btnIgnore = (View) findViewById(R.id.btnIgnore);
            if (btnIgnore != null) {
                btnIgnore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String fwAppId = "EDOG_UPDATE_APPID";
                        if (updateInfo instanceof FirmwarePackage) {
                            fwAppId = ((FirmwarePackage)updateInfo).getModel2();
                        }
                        AppLog.warn(TAG, "no_notify_checkbox onCheckedChanged FW appId = " + fwAppId);
                        if (TextUtils.isEmpty(fwAppId)) {
                            fwAppId = "EDOG_UPDATE_APPID";
                        }

                        NoNotifyUpdatePref.setNoNotifyItem(v.getContext(), fwAppId , updateInfo.getUrl());
                        closeDialog(true);
                    }
                });
            }

            // Set the tips text according to the camera found by the current SN.
            TextView tipsTv = (TextView) findViewById(R.id.app_update_progress_tips_text_view);
            // Uses the same camera lookup as the firmware OTA branch: display name first, then
            // SSID, and the line is shown only if one is found.
            if (tipsTv != null) {
                String model = null;
                if (updateInfo instanceof FirmwarePackage) {
                    FirmwarePackage fw = (FirmwarePackage)updateInfo;
                    CameraModel cameraModel = MyCameraList.getInstance(getContext()).
                            findCameraModelBySn(fw.getSnCustom());
                    if (null != cameraModel) {
                        model = cameraModel.getNameDisplay(getContext());
                        if (TextUtils.isEmpty(model)) {
                            model = cameraModel.getSsid();
                        }
                    }
                }
                if (!TextUtils.isEmpty(model)) {
                    tipsTv.setText(getContext().getString(R.string.dialog_app_update_progress_tips_text, model));
                    tipsTv.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public UpdateInfo getUpdateInfo(){
        return this.updateInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MATCH_PARENT width and height, together with the zero decor padding, fill the screen.
        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        CommonUtils.setStatusBarBgTransparent(window, null, false);
        // setupLayout must run before refreshUi. It inflates the views, fills the fields that
        // switchToView dereferences and sets initialized; without it the replayed calls would do
        // nothing.
        setupLayout();
        refreshUi();
    }

    /**
     * Replays the stored info and view state onto the freshly built layout. The order matters
     * because switchToView can overwrite text set by setUpdateInfo, as with the description in the
     * firmware Has_New case when isVersion0474 holds.
     */
    private void refreshUi() {
        setUpdateInfo(getUpdateInfo());
        switchToView(this.currentView);
    }


    /**
     * Inflates the layout for the update type and wires its buttons to this class. btnOK,
     * update_fail_layout with its btnClose, hasnew_layout and progress_layout are dereferenced
     * without null checks, so both layouts must contain them. For FwUpdate and EDogUpdate the
     * success layout and ID_LiveUpdate_I_Know are required as well.
     */
    private void setupLayout(){
        switch (getUpdateType()) {
            case AppUpdate:
                setContentView(R.layout.dialog_app_update);
                break;

            case FwUpdate:
            case EDogUpdate:
                setContentView(R.layout.dialog_firmware_update);
                break;

            case FwUpdateOta:
            case EDogUpdateOta:
                setContentView(R.layout.dialog_app_update);
                break;

            default:
                break;
        }
        View btnOk = findViewById(R.id.btnOK);
        btnOk.setOnClickListener(this);

        this.hasNewLayout = findViewById(R.id.hasnew_layout);
        this.progressLayout = findViewById(R.id.progress_layout);
        this.progressBar = (ProgressBar)findViewById(R.id.progressbar);
        this.progressText = (GradientTextView) findViewById(R.id.app_update_progress_text);

        if(null != this.progressText) {
            this.progressText.setStartColor("#f7b102");
            this.progressText.setEndColor("#f78002"); 
        }
        
        this.updateFailLayout = this.findViewById(R.id.update_fail_layout);
        // btnClose occurs in several panels, so each one is looked up inside its own panel rather
        // than from the whole window.
        btnOk = this.updateFailLayout.findViewById(R.id.btnClose);
        btnOk.setOnClickListener(this);

        this.failTipsText = (TextView)findViewById(R.id.fw_update_fail_tips);
        View btnKnown = null;
        // Looked up once here. The FwUpdate/EDogUpdate branch looks it up again after wiring the
        // I_Know button.
        btnKnown = this.findViewById(R.id.ID_LiveUpdate_Fail_I_Know);
        if(getUpdateType() == UpdateType.AppUpdate){
            this.checkUpdateLayout = this.findViewById(R.id.checkupdate_layout);
            btnOk = this.hasNewLayout.findViewById(R.id.btnClose);
            btnOk.setOnClickListener(this);
            btnOk = this.progressLayout.findViewById(R.id.btnClose);
            btnOk.setOnClickListener(this);
            if (btnKnown != null) {
                btnKnown.setOnClickListener(this);
            }
        } else if (getUpdateType() == UpdateType.FwUpdate || getUpdateType() == UpdateType.EDogUpdate) {
            this.updateSuccessLayout = this.findViewById(R.id.update_success_layout);
            btnKnown = this.findViewById(R.id.ID_LiveUpdate_I_Know);
            btnKnown.setOnClickListener(this);
            btnKnown = this.findViewById(R.id.ID_LiveUpdate_Fail_I_Know);
            if (btnKnown != null) {
                btnKnown.setOnClickListener(this);
            }

            btnOk = this.hasNewLayout.findViewById(R.id.btnClose);
            btnOk.setOnClickListener(this);

            btnOk = this.progressLayout.findViewById(R.id.btnClose);
            // The firmware progress and success panels lose their close buttons. In Progress,
            // onKey also consumes back, so the user has no close control while that panel is
            // shown.
            btnOk.setVisibility(View.GONE);

            btnOk = this.updateSuccessLayout.findViewById(R.id.btnClose);
            btnOk.setVisibility(View.GONE);


            this.updateFailDesc = (RichText)findViewById(R.id.textView_update_faild_firmware_desc);
            if(null != this.updateFailDesc) {
                // A link in the failure description whose URI scheme is "retry" calls retryUpdate;
                // links with any other scheme do nothing here.
                this.updateFailDesc.setOnURLClickListener(new RichText.OnUrlClickListener() {

                    @Override
                    public boolean onUrlClick(String url) {
                        boolean ret = true;
                        Uri uri = Uri.parse(url);
                        String scheme = uri.getScheme();
                        switch (scheme) {
                            case "retry":
                                LiveUpdateDialog.this.retryUpdate();
                                break;

                            default:
                                break;
                        }
                        return ret;
                    }
                });
            }
            
            GradientTextView fwSuccessTitle = (GradientTextView) findViewById(R.id.fw_update_sucess_title);
            if(null != fwSuccessTitle) {
                fwSuccessTitle.setStartColor("#f7b102");
                fwSuccessTitle.setEndColor("#f78002"); 
            }
        } else if (getUpdateType() == UpdateType.FwUpdateOta || getUpdateType() == UpdateType.EDogUpdateOta) {
            this.checkUpdateLayout = this.findViewById(R.id.checkupdate_layout);
            btnOk = this.hasNewLayout.findViewById(R.id.btnClose);
            btnOk.setOnClickListener(this);
            btnOk = this.progressLayout.findViewById(R.id.btnClose);
            btnOk.setOnClickListener(this);
            if (btnKnown != null) {
                btnKnown.setOnClickListener(this);
            }
        }

        // titleText is looked up after the branch so that it is set for every type. It stays null
        // when the layout has no has_new_title, which setUpdateInfo checks before using it.
        this.titleText = (TextView) findViewById(R.id.has_new_title);
        this.setOnKeyListener(this);
        if(!this.initialized){
            this.initialized = true;
        }
    }

    /**
     * Returns 0 for null, empty, non-numeric or out-of-int-range input, for example "12ab" or
     * "3000000000". The exception's stack trace is printed instead of being propagated.
     */
    private int parseIntSafe(String in)
    {
        if (in == null || in.isEmpty()) 
            return 0;
        try
        {
            return Integer.parseInt(in);
        }
        catch(NumberFormatException e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Divides the integer from updateInfo.getMd5 by 1024 × 1024; for example "5242880" gives 5.0,
     * and an unparsable value gives 0.0. updateInfo must be non-null.
     */
    private float sizeInMb(String innerSize)
    {
        return parseIntSafe(updateInfo.getMd5()) / (1024.0f * 1024.0f);
    }

    /**
     * Returns the part before the first space, or the whole string when there is no space, and ""
     * for null or empty input. A leading space makes the first token "", and an all-space string
     * splits to an empty array, which also returns "".
     */
    private String extractDate(String in)
    {
        if( in == null || in.isEmpty())
            return "";

        String[] a = in.split(" ");

        if( a.length > 0)
            return a[0];

        return "";
    }

    /**
     * The single close path. The listener hears of the close before the window goes. super.dismiss
     * is used so the dismiss override is not re-entered. A failure to dismiss is only logged, so
     * the orientation is still restored afterwards.
     */
    public void closeDialog(boolean dismissedByUser){
        if (this.listener != null){
            this.listener.onDismissed(this, dismissedByUser);
        }
        try {
            super.dismiss();
        } catch (Exception e) {
            AppLog.warnWithTrace(TAG, "dismiss", e);
        }
        if(this.activity != null){
            this.activity.setRequestedOrientation(this.originalOrientation);
        }
    }

    @Override
    public void dismiss() {
        this.closeDialog(true);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. Several panels share the btnClose id, which is why one case
        // covers them all.
        switch(v.getId()){
            case R.id.btnOK:
                // Any mobile or WiFi connection starts the update. With any other network type,
                // the app and OTA updates record the no-network message through
                // DrApplication.saveCacheCode and close, while FwUpdate and EDogUpdate start
                // anyway.
                switch (NetworkUtils.getNetworkType(this.getContext(), CarBrandNames.getNames())) {
                    case NetworkType_2G:
                    case NetworkType_3G:
                    case NetworkType_4G:
                    case NetworkType_Unknown_Mobile:
                    case NetworkType_WiFi:
                        this.startUpdate();
                        break;
                    default:
                        if((getUpdateType() == UpdateType.AppUpdate) || (getUpdateType() == UpdateType.FwUpdateOta) || (getUpdateType() == UpdateType.EDogUpdateOta))
                        {
                            DrApplication.saveCacheCode(R.string.ID_LiveUpdate_No_Network);
                            this.closeDialog(true);
                        }
                        else if(getUpdateType() == UpdateType.FwUpdate || getUpdateType() == UpdateType.EDogUpdate)
                        {
                            this.startUpdate();
                        }
                        break;
                }
                break;

            case R.id.ID_LiveUpdate_I_Know:
                // This is the only close that reports dismissedByUser as false.
                this.closeDialog(false);
                break;

            case R.id.btnClose:
            case R.id.ID_LiveUpdate_Fail_I_Know:
                this.closeDialog(true);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean result = false;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {
                if (getUpdateType() == UpdateType.FwUpdate || getUpdateType() == UpdateType.EDogUpdate) {
                    if (this.currentView == ViewState.Progress) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Only notifies the listener. The dialog changes no panel itself, so progress appears only
     * when the owner calls switchToView(Progress).
     */
    private void startUpdate(){
        if(this.listener != null ){
            this.listener.onStart(this);
        }
    }

    public ViewState getCurrentView() { return this.currentView; }

    /**
     * Records the state even before the layout is built, so refreshUi can apply it in onCreate.
     * Each case sets every panel's visibility explicitly, because panels are not reset between
     * states.
     */
    public void switchToView(ViewState state) {
        this.currentView = state;

        AppLog.warn(TAG,"swtichToView mCurrentView=" + this.currentView.toString());

        if(!this.initialized) {
            AppLog.warn(TAG,"swtichToView 界面初始化还未完成");
            return;
        }

        if (getUpdateType() == UpdateType.AppUpdate) {
            switch(state) {
            case CheckUpdate:
                // checkUpdateLayout is looked up only for AppUpdate and the OTA types, and these
                // are the only branches that use it.
                this.checkUpdateLayout.setVisibility(View.VISIBLE);
                this.hasNewLayout.setVisibility(View.GONE);
                this.progressLayout.setVisibility(View.GONE);
                if(this.updateFailLayout != null){
                    this.updateFailLayout.setVisibility(View.GONE);
                }
                break;
            case Has_New:
            case Install:
                this.checkUpdateLayout.setVisibility(View.GONE);
                this.hasNewLayout.setVisibility(View.VISIBLE);
                this.progressLayout.setVisibility(View.GONE);
                if(this.updateFailLayout != null){
                    this.updateFailLayout.setVisibility(View.GONE);
                }
                break;
            case Progress:
                this.checkUpdateLayout.setVisibility(View.GONE);
                this.hasNewLayout.setVisibility(View.GONE);
                this.progressLayout.setVisibility(View.VISIBLE);
                if(this.updateFailLayout != null){
                    this.updateFailLayout.setVisibility(View.GONE);
                }
                break;
            case Fail:
                this.checkUpdateLayout.setVisibility(View.GONE);
                this.hasNewLayout.setVisibility(View.GONE);
                this.progressLayout.setVisibility(View.GONE);
                if(this.updateFailLayout != null){
                    this.updateFailLayout.setVisibility(View.VISIBLE);
                }
                break;
                
            default:break;
            }
        } else if (getUpdateType() == UpdateType.FwUpdate || getUpdateType() == UpdateType.EDogUpdate) {
            switch (state) {
                case Has_New:
                    this.hasNewLayout.setVisibility(View.VISIBLE);
                    this.progressLayout.setVisibility(View.GONE);
                    if(this.updateFailLayout != null){
                        this.updateFailLayout.setVisibility(View.GONE);
                    }
                    this.updateSuccessLayout.setVisibility(View.GONE);
                    
                    // 0474版本更新提示增加一项内容
                    if(isVersion0474()) {
                    	TextView updateDesc = (TextView)this.findViewById(R.id.ID_LiveUpdate_Update_Desc);
                    	updateDesc.setText(getContext().getString(R.string.ID_LiveUpdate_Update_new_version_desc) + '\n' + this.getUpdateInfo().getChecksum());
                    }
                    break;

                case Progress:
                    this.hasNewLayout.setVisibility(View.GONE);
                    this.progressLayout.setVisibility(View.VISIBLE);
                    
                    // 0474版本更新提示改为显示相应的文本
                    if(isVersion0474()) {
                    	TextView updateText = (TextView)this.findViewById(R.id.textView_updating_firmware_desc);
                    	updateText.setText(R.string.ID_LiveUpdate_Firmware_Update_Progress_474);
                    } 
                    if(this.updateFailLayout != null){
                        this.updateFailLayout.setVisibility(View.GONE);
                    }
                    this.updateSuccessLayout.setVisibility(View.GONE);
                    break;

                case Fail:
                    this.hasNewLayout.setVisibility(View.GONE);
                    this.progressLayout.setVisibility(View.GONE);
                    if(this.updateFailLayout != null){
                        this.updateFailLayout.setVisibility(View.VISIBLE);
                    }
                    this.updateSuccessLayout.setVisibility(View.GONE);
                    // The int literal widens to the long -40, so only errorCode -40 matches. Every
                    // other code, including an unset 0, gets the generic failure text.
                    if(errorCode == 0xffffffd8){//-40
                    	// The failure text depends on whether the session's current camera reports
                    	// isIntelligence.
                    	if (isIntelligenceCamera()) {
                    		this.failTipsText.setText(R.string.ID_LiveUpdate_Firmware_j701_Update_NETCTRL_USB_BATTERY_Fail);
                    		if (null != this.updateFailDesc) {
                    			this.updateFailDesc.setRichText(this.updateFailDesc.getResources().
                    					getString(R.string.dialog_fw_update_faild_j701_tips_2));
                    		}
                    	} else {
                    		this.failTipsText.setText(R.string.ID_LiveUpdate_Firmware_Update_NETCTRL_USB_BATTERY_Fail);
                    		if (null != this.updateFailDesc) {
                    			this.updateFailDesc.setRichText(this.updateFailDesc.getResources().
                    					getString(R.string.dialog_fw_update_faild_tips_2));
                    		}
                    	}
                    	// For this code the bottom icon is also hidden and the tips layout's
                    	// padding is removed.
                    	View failIcon = findViewById(R.id.fw_update_faild_bottom_icon_view);
                    	if (null != failIcon) {
                    	    failIcon.setVisibility(View.GONE);
                    	}
                    	View failTipslayout = findViewById(R.id.dlg_fw_update_faild_tips_layout);
                    	if (null != failTipslayout) {
                    	    failTipslayout.setPadding(0, 0, 0, 0);
                    	}
                    }else{
                    	this.failTipsText.setText(R.string.ID_LiveUpdate_Firmware_Update_Fail);
                    	if (null != this.updateFailDesc) {
                            this.updateFailDesc.setRichText(this.updateFailDesc.getResources().getString(R.string.dialog_fw_update_faild_tips_1));
                        }
                    }
                    break;

                case Success:
                    this.hasNewLayout.setVisibility(View.GONE);
                    this.progressLayout.setVisibility(View.GONE);
                    if(this.updateFailLayout != null){
                        this.updateFailLayout.setVisibility(View.GONE);
                    }
                    this.updateSuccessLayout.setVisibility(View.VISIBLE);

                    // The success tips and background change only on a J501 model and not for
                    // EDogUpdate; otherwise the layout's defaults remain.
                    if(DrApplication.getInstance().isJ501Model() && getUpdateType() != UpdateType.EDogUpdate){
                        TextView tvFwUpdateSuccessTips = (TextView) findViewById(R.id.fw_update_sucess_tips);
                        if (tvFwUpdateSuccessTips != null) {
                            if(isVersion0474()) {
                            	tvFwUpdateSuccessTips.setText(R.string.ID_LiveUpdate_Firmware_Update_Success_474);
                            } else {
                            	tvFwUpdateSuccessTips.setText(R.string.ID_LiveUpdate_Firmware_Update_Success);
                            }
                        }

                        View fwUpdateSuccessBg = findViewById(R.id.dialog_fw_update_success_bg);
                        if(fwUpdateSuccessBg != null){
                            fwUpdateSuccessBg.setBackgroundResource(R.drawable.fw_update_j501_bg);
                        }
                    }
                    break;

                default: break;
            }
        } else if (getUpdateType() == UpdateType.FwUpdateOta || getUpdateType() == UpdateType.EDogUpdateOta) {
            switch(state) {
                case CheckUpdate:
                    this.checkUpdateLayout.setVisibility(View.VISIBLE);
                    this.hasNewLayout.setVisibility(View.GONE);
                    this.progressLayout.setVisibility(View.GONE);
                    if(this.updateFailLayout != null){
                        this.updateFailLayout.setVisibility(View.GONE);
                    }
                    break;
                case Has_New:
                case Install:
                    this.checkUpdateLayout.setVisibility(View.GONE);
                    this.hasNewLayout.setVisibility(View.VISIBLE);
                    this.progressLayout.setVisibility(View.GONE);
                    if(this.updateFailLayout != null){
                        this.updateFailLayout.setVisibility(View.GONE);
                    }
                    break;
                case Progress:
                    this.checkUpdateLayout.setVisibility(View.GONE);
                    this.hasNewLayout.setVisibility(View.GONE);
                    this.progressLayout.setVisibility(View.VISIBLE);
                    if(this.updateFailLayout != null){
                        this.updateFailLayout.setVisibility(View.GONE);
                    }
                    break;
                case Fail:
                    this.checkUpdateLayout.setVisibility(View.GONE);
                    this.hasNewLayout.setVisibility(View.GONE);
                    this.progressLayout.setVisibility(View.GONE);
                    if(this.updateFailLayout != null){
                        this.updateFailLayout.setVisibility(View.VISIBLE);
                    }
                    break;

                default:
                    break;
            }
        }

        return;
    }

    /**
     * Reads the camera of the application's current session and answers false when there is none.
     */
    private boolean isIntelligenceCamera() {
        Camera camera = DrApplication.getInstance().getCameraSession().getCamera();
        if (camera != null) {
        	return camera.isIntelligence();
        }else{
        	return false;
        }
    }
    
    // 检查固件版本是否为0474
    private boolean isVersion0474(){
    	// True only when getFileName equals exactly "0474"; a null file name gives false.
    	boolean version0474 = false;
    	String fileName = updateInfo.getFileName();
    	if(fileName != null) {
        	String versionString = fileName; 
    		if(versionString.equals("0474")) {
    			version0474 = true;
    		}
    	}
    	return version0474;
    }

    /**
     * Passes the value straight to the ProgressBar with no clamping, and formats the same value
     * into the type's progress string with "%" appended; for example 42 is formatted into the
     * firmware or app text followed by "%". Both views are null-checked, so calls made before
     * onCreate do nothing and are not replayed.
     */
    public void setProgress(int progress){
        if (this.progressBar != null) {
            this.progressBar.setProgress(progress);
        }

        if(null != this.progressText) {
            if (getUpdateType() == UpdateType.FwUpdate || getUpdateType() == UpdateType.EDogUpdate) {
                this.progressText.setText(this.progressText.getResources().getString(R.string.dialog_fw_update_progress_text, progress) + "%");
            } else {
                this.progressText.setText(this.progressText.getResources().getString(R.string.dialog_app_update_progress_text, progress) + "%");
            }
        }
    }

    /**
     * Returns the text with the span from the first '(' up to, but not including, the first ')'
     * shrunk to 0.8666 of normal size; for "Update (5 MB)" that is "(5 MB". Null or empty text
     * gives an empty string. When a bracket is missing, or ')' comes before '(', setSpan throws, a
     * warning is logged and the text is returned unstyled.
     */
    public static SpannableString highlightParenthesized(String text) {
        SpannableString spanString;
        if (TextUtils.isEmpty(text)) {
            spanString = new SpannableString("");
        } else {
            spanString = new SpannableString(text);
            try {
                RelativeSizeSpan sizeSpanSmaller = new RelativeSizeSpan(0.8666f);
                spanString.setSpan(sizeSpanSmaller, text.indexOf("("), text.indexOf(")"),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Throwable t) {
                AppLog.warnWithTrace(TAG, "embellishDrvingTrackInfo", t);
            }
        }
        return spanString;
    }
}
