/*
 * Runs a full-screen update dialog for either an app or a firmware update, whose contents are
 * driven by the caller through the LiveUpdateViewType states. The caller sets the update info, the
 * app/firmware flag and the state with setUpdateInfo, setAppUpate and swtichToView, and then feeds
 * progress through setProgress. Each setter stores its value, and initView applies the stored
 * values when the views are created, so these calls work both before and after the dialog is
 * shown. The OK paths report to the listener's OnOK, and every dismiss reports OnDismiss first.
 */
package com.qihoo.dr;

import com.qihoo.drive.DrApplication;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Jalvotro.smartphone.util.Log;
import com.qihoo.dr.service.LiveUpdateService;
import com.qihoo.dr.util.Network;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveUpdateDialog extends Dialog implements View.OnClickListener, DialogInterface.OnKeyListener {
	private static final String LOG_TAG = "LiveUpdateDialog";
	private LinearLayout mCheckUpdate_layout;
	private RelativeLayout mMain_layout;
	private RelativeLayout mProgress_layout;
	private LinearLayout mHasNew_layout;
	private LinearLayout mUpdateDesc_layout;
	private ProgressBar mProgressBar;
	private ProgressBar mFirmwareProgressBar;
	private ImageView imageView;
	private View mUpdateSuccess_layout;
	private View mFiremware_progress_layout;
	private View mUpdateFail_layout;
	private TextView publishDate;
	private TextView update_Desc_Title;
	private TextView updateDesc;
	/**
	 * Starts hidden. A state set before onCreate is kept here and applied by initView.
	 */
	private LiveUpdateViewType mCurrentView = LiveUpdateViewType.LiveUpdateViewType_Hide;
	private OnLiveUpdateDialogListener mOnLiveUpdateListener;
	private LiveUpdateService.UpdateInfo mUpdateInfo;
	/**
	 * Selects the app or firmware icon and decides whether OK may go on without a network.
	 */
	private boolean isAppUpate = true;
	
	public LiveUpdateDialog(Context context) {
		super(context, R.style.fullscreen_dialog);
		mCurrentView = LiveUpdateViewType.LiveUpdateViewType_Hide;
	}
	public LiveUpdateDialog(Context context, boolean bAutoUpdate) {
		super(context, R.style.fullscreen_dialog);
		mCurrentView = LiveUpdateViewType.LiveUpdateViewType_Hide;
	}
	
	public void setOnLiveUpdateListener(OnLiveUpdateDialogListener onLiveUpdateListener){
		this.mOnLiveUpdateListener = onLiveUpdateListener;
		
	}
	
	public void setAppUpate(boolean bAppUpate){
		isAppUpate = bAppUpate;
		// imageView is null before onCreate; initView applies the same icon choice later.
		if(imageView != null){
			imageView.setBackgroundResource(isAppUpate()?R.drawable.liveupdate_new_app:R.drawable.liveupdate_new_firmware);
		}
	}
	
	public boolean isAppUpate(){
		return this.isAppUpate;
	}
	
	public void setUpdateInfo(LiveUpdateService.UpdateInfo updateInfo){
		mUpdateInfo = updateInfo;
		Log.d(LOG_TAG, String.valueOf(mUpdateInfo));
		if(mUpdateInfo != null){
			if(publishDate != null){
				// The date is the text of mtime before its first space, and the size is parsed
				// bytes divided by 1048576 as a float: size "5242880" gives 5.0, while a null or
				// non-numeric size gives 0.
				publishDate.setText(String.format(getContext().getString(R.string.ID_LiveUpdate_Publish_Date), getDateString(mUpdateInfo.mtime), StringToInt(mUpdateInfo.size)/(float)(1024*1024)));
			}
			
			if(update_Desc_Title != null){
				String version = mUpdateInfo.version;
				if(version == null){
					version = "";
				}
				update_Desc_Title.setText(String.format(getContext().getString(R.string.ID_LiveUpdate_Update_Desc_Title), version));
			}
			
			if(updateDesc != null){				
				String desc = mUpdateInfo.package_desc;
				if(desc == null){
					desc  = "";
				}
				updateDesc.setText(desc);
			}
		}
	}
	
	public LiveUpdateService.UpdateInfo getUpdateInfo(){
		return mUpdateInfo;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window win = getWindow();
		// Removing the decor padding and setting MATCH_PARENT on both dimensions makes the dialog
		// fill the screen.
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
	    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
	    win.setAttributes(lp);
	    initView();
	}
	
	private void initView(){
		setContentView(R.layout.liveupdate);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		findViewById(R.id.btnOK).setOnClickListener(this);
		mMain_layout = (RelativeLayout) findViewById(R.id.main_layout);
		mCheckUpdate_layout = (LinearLayout) findViewById(R.id.checkupdate_layout);
		mHasNew_layout = (LinearLayout) findViewById(R.id.hasnew_layout);
		mUpdateSuccess_layout = findViewById(R.id.update_success_layout);
		mFiremware_progress_layout = findViewById(R.id.firemware_progress_layout);
		mUpdateFail_layout = findViewById(R.id.update_fail_layout);
		mUpdateDesc_layout = (LinearLayout) findViewById(R.id.updatedesc_layout);
		mProgress_layout = (RelativeLayout) findViewById(R.id.progress_layout);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		mFirmwareProgressBar = (ProgressBar) findViewById(R.id.firemware_progressbar);
		imageView = (ImageView)findViewById(R.id.imageView);
		if(imageView != null){
			imageView.setBackgroundResource(isAppUpate()?R.drawable.liveupdate_new_app:R.drawable.liveupdate_new_firmware);
		}
		publishDate = (TextView) findViewById(R.id.ID_LiveUpdate_Publish_Date);
		update_Desc_Title = (TextView) findViewById(R.id.ID_LiveUpdate_Update_Desc_Title);
		updateDesc = (TextView) findViewById(R.id.ID_LiveUpdate_Update_Desc);
		// Repeats the setUpdateInfo fill-in so that info supplied before onCreate is still shown.
		if(mUpdateInfo != null){
			if(publishDate != null){
				publishDate.setText(String.format(getContext().getString(R.string.ID_LiveUpdate_Publish_Date), getDateString(mUpdateInfo.mtime), StringToInt(mUpdateInfo.size)/(float)(1024*1024)));
			}
			
			if(update_Desc_Title != null){
				String version = mUpdateInfo.version;
				if(version == null){
					version = "";
				}
				update_Desc_Title.setText(String.format(getContext().getString(R.string.ID_LiveUpdate_Update_Desc_Title), version));
			}
			
			if(updateDesc != null){				
				String desc = mUpdateInfo.package_desc;
				if(desc == null){
					desc  = "";
				}
				updateDesc.setText(desc);
			}
		}
		TextView textIKnow = (TextView) findViewById(R.id.ID_LiveUpdate_I_Know);
		if(textIKnow != null){
			textIKnow.setText(Html.fromHtml("<u>"+getContext().getString(R.string.ID_LiveUpdate_I_Know)+"</u>"));
			textIKnow.setOnClickListener(this);
		}
		textIKnow = (TextView) findViewById(R.id.ID_LiveUpdate_I_Know2);
		if(textIKnow != null){
			textIKnow.setText(Html.fromHtml("<u>"+getContext().getString(R.string.ID_LiveUpdate_I_Know)+"</u>"));
			textIKnow.setOnClickListener(this);
		}
		// Applies the state recorded before the views existed.
		swtichToView(mCurrentView);
		setOnKeyListener(this);
	}
	
	/**
	 * Expects an object of the form {"array":[...]} and returns its strings. It returns an empty
	 * list for null, and on a JSON error returns the items read so far.
	 */
	private List<String> getPackage_DescList(String desc){
		List<String> list = new ArrayList<String>();
		if(desc == null){
			return list;
		}
		try {
			JSONObject js = new JSONObject(desc);
			JSONArray array = js.getJSONArray("array");
			for(int i = 0; i < array.length(); ++i){
				list.add(array.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Returns 0 for null, empty or unparseable text. For example "12ab", or a value past the int
	 * range, both throw NumberFormatException and give 0.
	 */
	private int StringToInt(String str){
		int value = 0;
		if(str == null || str.isEmpty()){
			return value;
		}
		try {
			value = Integer.parseInt(str);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * "a b" gives "a", a string without a space is returned whole, and null or empty gives "".
	 */
	private String getDateString(String str){
		String rtn = "";
		if(str == null || str.isEmpty()){
			return rtn;
		}
		String []strs = str.split(" ");
		if(strs.length > 0){
			rtn = strs[0];
		}
		return rtn;
	}
	
	@Override
	public void dismiss(){
		if(mOnLiveUpdateListener != null){
			mOnLiveUpdateListener.OnDismiss(this);
		}
		super.dismiss();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			dismiss();
			break;
		case R.id.btnOK:
			// Mobile and WiFi both go to onOK; the default branch handles every other network
			// type, including none.
			switch (Network.getCurrentNetworkType(getContext())) {
			case NetworkType_2G:
			case NetworkType_3G:
			case NetworkType_4G:
			case NetworkType_Unknown_Mobile:
				onOK();
				break;
			case NetworkType_WiFi:
				onOK();
				break;
			default:
				// without a network only a firmware update can go on
				if(isAppUpate()){
					DrApplication.showToast(R.string.ID_LiveUpdate_No_Network);
					dismiss();
					return;
				}
				onOK();
				break;
			}
			break;
		case R.id.ID_LiveUpdate_I_Know2:
		case R.id.ID_LiveUpdate_I_Know:
			// Falls through into default, which only breaks.
			dismiss();
		default:
			break;
		}
	}
	
	
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// the back key is swallowed while the firmware update is running
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			// Returning false outside the firmware progress state leaves the Dialog's default back
			// handling in place.
			if(mCurrentView == LiveUpdateViewType.LiveUpdateViewType_Firemware_Progress){
				return true;
			}
		}
		return false;
	}
	
	private void onOK(){
		if(mOnLiveUpdateListener != null){
			mOnLiveUpdateListener.OnOK(this);
		}
	}
	
	public LiveUpdateViewType getCurrentView(){
		return mCurrentView;
	}
	
	/**
	 * The state is recorded before the view check, so a call made before initView returns early
	 * and takes effect when initView calls this again. Each case sets only some layouts; the ones
	 * it does not touch keep their previous visibility.
	 */
	public void swtichToView(LiveUpdateViewType liveUpdateViewType){
		this.mCurrentView = liveUpdateViewType;
		Log.d(LOG_TAG, "swtichToView mCurrentView="+mCurrentView.toString());
		if(mMain_layout == null || mCheckUpdate_layout == null || mHasNew_layout == null 
			|| mUpdateDesc_layout == null || mProgress_layout == null || mFiremware_progress_layout == null
			|| mUpdateFail_layout == null || mUpdateSuccess_layout == null){
			Log.d(LOG_TAG, "swtichToView 界面初始化还未完成");
			return;
		}
		switch (liveUpdateViewType) {
		case LiveUpdateViewType_CheckUpdate:
			mMain_layout.setVisibility(View.GONE);
			mCheckUpdate_layout.setVisibility(View.VISIBLE);
			mHasNew_layout.setVisibility(View.GONE);
			
			mUpdateFail_layout.setVisibility(View.GONE);
			mUpdateSuccess_layout.setVisibility(View.GONE);
			break;
		case LiveUpdateViewType_Has_New:
			mMain_layout.setVisibility(View.VISIBLE);
			mCheckUpdate_layout.setVisibility(View.GONE);
			mHasNew_layout.setVisibility(View.VISIBLE);
			mUpdateDesc_layout.setVisibility(View.VISIBLE);
			mProgress_layout.setVisibility(View.GONE);
			mUpdateFail_layout.setVisibility(View.GONE);
			mUpdateSuccess_layout.setVisibility(View.GONE);
			break;
		case LiveUpdateViewType_DownLoading:
			mMain_layout.setVisibility(View.VISIBLE);
			mCheckUpdate_layout.setVisibility(View.GONE);
			mHasNew_layout.setVisibility(View.VISIBLE);
			mUpdateDesc_layout.setVisibility(View.GONE);
			mProgress_layout.setVisibility(View.VISIBLE);
			
			mUpdateFail_layout.setVisibility(View.GONE);
			mUpdateSuccess_layout.setVisibility(View.GONE);
			break;
		case LiveUpdateViewType_Firemware_Progress:
			mMain_layout.setVisibility(View.VISIBLE);
			mCheckUpdate_layout.setVisibility(View.GONE);
			mHasNew_layout.setVisibility(View.VISIBLE);
			mUpdateDesc_layout.setVisibility(View.GONE);
			mProgress_layout.setVisibility(View.GONE);
			mFiremware_progress_layout.setVisibility(View.VISIBLE);
			
			mUpdateFail_layout.setVisibility(View.GONE);
			mUpdateSuccess_layout.setVisibility(View.GONE);
			break;
		case LiveUpdateViewType_UpdateFail:
			mMain_layout.setVisibility(View.VISIBLE);
			mCheckUpdate_layout.setVisibility(View.GONE);
			mHasNew_layout.setVisibility(View.GONE);
			mUpdateDesc_layout.setVisibility(View.GONE);
			mProgress_layout.setVisibility(View.VISIBLE);
			
			mUpdateFail_layout.setVisibility(View.VISIBLE);
			mUpdateSuccess_layout.setVisibility(View.GONE);
			break;
		case LiveUpdateViewType_UpdateSuccess:
			mMain_layout.setVisibility(View.VISIBLE);
			mCheckUpdate_layout.setVisibility(View.GONE);
			mHasNew_layout.setVisibility(View.GONE);
			mUpdateDesc_layout.setVisibility(View.GONE);
			mProgress_layout.setVisibility(View.VISIBLE);
			
			mUpdateFail_layout.setVisibility(View.GONE);
			mUpdateSuccess_layout.setVisibility(View.VISIBLE);
			break;
		default:
			mMain_layout.setVisibility(View.GONE);
			mCheckUpdate_layout.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Progress goes to the firmware bar only in the firmware progress state and to the download
	 * bar otherwise, with the range set by each bar's maximum.
	 */
	public void setProgress(int progress){
		if(mCurrentView == LiveUpdateViewType.LiveUpdateViewType_Firemware_Progress){
			if(mFirmwareProgressBar != null){
				mFirmwareProgressBar.setProgress(progress);
			}
		}else{
			if(mProgressBar != null){
				mProgressBar.setProgress(progress);
			}
		}
	}
	
	/**
	 * The dialog's display states, chosen by the caller through swtichToView.
	 */
	public enum LiveUpdateViewType {
		LiveUpdateViewType_Hide,
		LiveUpdateViewType_CheckUpdate,
		LiveUpdateViewType_Has_New,
		LiveUpdateViewType_DownLoading,
		LiveUpdateViewType_Firemware_Progress,
		LiveUpdateViewType_UpdateSuccess,
		LiveUpdateViewType_UpdateFail
	};
	
	/**
	 * OnOK is called from the OK button paths, and OnDismiss from every dismiss.
	 */
	public interface OnLiveUpdateDialogListener{
		public void OnOK(LiveUpdateDialog dialog);
		public void OnDismiss(Dialog dialog);
	}

}
