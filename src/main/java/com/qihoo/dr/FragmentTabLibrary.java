/*
 * Shows a library tab with three counts (videos on the connected camera, local .mp4 files and
 * local .jpg files) and opens one dialog per tapped entry. Counting runs in a background AsyncTask
 * and onPostExecute writes the results into the tab's text views. Camera connection callbacks
 * drive refreshes: a connect recounts while the tab is on screen, and a disconnect closes the
 * camera playback dialog and resets its label. The three dialog references double as an "open"
 * flag, so only one dialog can be open at a time, and onDismiss clears them all and recounts.
 */
package com.qihoo.dr;

import com.qihoo.drive.DrApplication;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.pojo.CameraFileInfo;

import java.io.File;

public class FragmentTabLibrary extends TabFragment implements BaseTabFragmentDialog.BaseTabFragmentDialogListener, CameraConnectCallback {
	
	LocalVideoFragmentDialog 	mLocalVideoDialog = null;
	LocalPhotoFragmentDialog 	mLocalPhotoDialog = null;
	FragmentVideoPlayback 	mOnlineVideo = null;
	
	/**
	 * Carries the three counts from doInBackground to onPostExecute in one object.
	 */
	class NumberInfo{
		public NumberInfo(int nOnlineVideo, int nLocalVideo, int nLocalPhoto) {
			super();
			this.nOnlineVideo = nOnlineVideo;
			this.nLocalVideo = nLocalVideo;
			this.nLocalPhoto = nLocalPhoto;
		}
		public int nOnlineVideo = 0;
		public int nLocalVideo = 0;
		public int nLocalPhoto = 0;
	}
	/**
	 * The most recent counting task; updateNumberInfo cancels it before starting a new one, so
	 * only the newest result reaches the views.
	 */
	private AsyncTask<Void, NumberInfo, NumberInfo> mNumberInfoRefresher = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onCameraConnectSuccess(Camera camera) {
		// Skips counting while the tab is off screen; onRealVisible recounts once it is shown.
		if(!isVisible() || !getUserVisibleHint()){
			return;
		}
		updateNumberInfo();
	}
	
	@Override
	public void onCameraConnectFail(CameraAP camera) {
		
	}
	
	@Override
	public void onCameraNotFind() {

	}
	
	@Override
	public void onCameraDisconnected(boolean bReconnect) {
		// The reference is cleared even when dismiss throws, otherwise hasDlgShow would keep
		// blocking every dialog.
		if(mOnlineVideo != null){
			mOnlineVideo.hidePage();
			try{
				mOnlineVideo.dismiss();
			}catch(Exception e){
			}
			mOnlineVideo = null;
		}
		updateOnlineVideoNumberInfoDefault();
	}
	
	@Override
	public void onCameraConnecting() {
		
	}
	
	@Override
	public void onCameraStatusError(String strError) {
	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View mRootView =  inflater.inflate(R.layout.fragment_tab_library, container, false);
		mRootView.findViewById(R.id.online_video).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showOnlineVideo();
			}
		});
		mRootView.findViewById(R.id.local_video).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLocalVideo();
			}
		});
		mRootView.findViewById(R.id.local_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLocalPhoto();
			}
		});
		// Registers for camera callbacks each time the view is created.
		DrApplication.getApp().addCameraConnectCallback(this);
        return mRootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void refreshNumberInfo(){
		updateNumberInfo();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	void showOnlineVideo(){
		// hasDlgShow is true while any dialog reference is non-null, and only onDismiss and
		// onCameraDisconnected clear them, so a second dialog cannot open over the first.
		if(hasDlgShow()){
			return;
		}
		
		// Playback needs a logged-in camera service; otherwise only a toast is shown.
		if(!DrApplication.getApp().getCameraService().isLogined()){
			DrApplication.showToast(R.string.ID_not_connect_camera_yet);
			return;
		}
		
		boolean bNeedShow = true;
		if(mOnlineVideo == null){
			mOnlineVideo = new FragmentVideoPlayback();
			mOnlineVideo.setListener(this);
		}
		else {
			if(mOnlineVideo.isVisible()){
				bNeedShow = false;
			}
		}
		
		if(bNeedShow){
			mOnlineVideo.show(this.getFragmentManager(), "OnlineVideo");
		}
	}
	
	void showLocalVideo(){
		if(hasDlgShow()){
			return;
		}
		
		boolean bNeedShow = true;
		if(mLocalVideoDialog == null){
			mLocalVideoDialog = new LocalVideoFragmentDialog();
			mLocalVideoDialog.setListener(this);
		}
		else {
			if(mLocalVideoDialog.isVisible()){
				bNeedShow = false;
			}
		}
		
		if(bNeedShow){
			mLocalVideoDialog.show(this.getFragmentManager(), "LocalVideo");
		}
	}
	
	void showLocalPhoto(){
		if(hasDlgShow()){
			return;
		}
		boolean bNeedShow = true;
		if(mLocalPhotoDialog == null){
			mLocalPhotoDialog = new LocalPhotoFragmentDialog();
			mLocalPhotoDialog.setListener(this);
		}
		else {
			if(mLocalPhotoDialog.isVisible()){
				bNeedShow = false;
			}
		}
		
		if(bNeedShow){
			mLocalPhotoDialog.show(this.getFragmentManager(), "LocalPhoto");
		}
	}
	
	/**
	 * Resets only the camera label on disconnect; the local counts keep their last values.
	 */
	void updateOnlineVideoNumberInfoDefault(){
		if(getView() == null){
			return;
		}
		TextView txtView = (TextView) getView().findViewById(R.id.online_video_number);
		if(txtView != null){
			txtView.setText(this.getString(R.string.ID_not_connect_camera_yet));
		}
	}
	
	/**
	 * Runs on the UI thread from onPostExecute. A text is set only when it differs from the
	 * current one, and the camera label falls back to the not-connected string if the login was
	 * lost while counting ran.
	 */
	void doUpdateNumberInfo(NumberInfo numInfo){
		if(numInfo == null){
			return;
		}
		if(getView() == null){
			return;
		}
		TextView txtView = (TextView) getView().findViewById(R.id.online_video_number);
		String strNew;
		if(txtView != null){
			if(DrApplication.getApp().getCameraService().isLogined()){
				strNew = Integer.toString(numInfo.nOnlineVideo);
			}
			else {
				strNew = this.getString(R.string.ID_not_connect_camera_yet);
			}
			if(!txtView.getText().toString().equals(strNew)){
				txtView.setText(strNew);
			}
		}
		
		txtView = (TextView) getView().findViewById(R.id.local_video_number);
		if(txtView != null){
			strNew = Integer.toString(numInfo.nLocalVideo);
			if(!txtView.getText().toString().equals(strNew)){
				txtView.setText(strNew);
			}
		}
		
		txtView = (TextView) getView().findViewById(R.id.local_photo_number);
		if(txtView != null){
			strNew = Integer.toString(numInfo.nLocalPhoto);
			if(!txtView.getText().toString().equals(strNew)){
				txtView.setText(strNew);
			}
		}
	}
	private void updateNumberInfo(){
		// The directory is read on the calling thread before the task starts and captured by the
		// anonymous task.
		final String strDir = DrApplication.getApp().getLocalMediaDir();
		
		if(mNumberInfoRefresher != null){
			// A cancelled AsyncTask does not get onPostExecute, so an older, slower count cannot
			// overwrite a newer one.
			mNumberInfoRefresher.cancel(true);
			mNumberInfoRefresher = null;
		}
		mNumberInfoRefresher = new AsyncTask<Void, NumberInfo, NumberInfo>() {
			@Override
			protected NumberInfo doInBackground(Void... params) {
				int nLocalVideo = 0;
				int nLocalPhoto = 0;
				NumberInfo numInfo = new NumberInfo(nLocalVideo, nLocalVideo, nLocalPhoto);
				// The camera query and the directory scans may block, which is why they run in
				// doInBackground.
				numInfo.nOnlineVideo = getOnlineVideoNumber();
				numInfo.nLocalVideo = parseDirFileNumber(strDir, ".mp4");
				numInfo.nLocalPhoto = parseDirFileNumber(strDir, ".jpg");
				return numInfo;
			}
			
			protected void onPostExecute(NumberInfo result) {
				doUpdateNumberInfo(result);
			};
		};
		mNumberInfoRefresher.execute();
	}
	
	/**
	 * Returns 0 when not logged in, when the query throws, or when it returns null.
	 */
	private int getOnlineVideoNumber(){
		int nOnlineVideo = 0;
		boolean bConnected = DrApplication.getApp().getCameraService().isLogined();
		if(bConnected){
			CameraFileInfo cameraFileInfo = null;
			try {
				cameraFileInfo = DrApplication.getApp().getCameraService().totalCarFileNumber();
			} catch (Exception e) {
			}
			if(cameraFileInfo != null){
				nOnlineVideo = cameraFileInfo.getTotalVideo();
			}
		}
		return nOnlineVideo;
	}
	
	/**
	 * Counts plain files directly inside strDir whose names end with the suffix; subfolders are
	 * skipped and not searched. The match is case-sensitive, so for a.mp4, B.MP4 and sub/ the
	 * ".mp4" count is 1. Returns 0 if the directory is missing or cannot be listed.
	 */
	private int parseDirFileNumber(String strDir, String strEndWith){
		int nCount = 0;
		File file = new File(strDir);
		if(file.exists()){
			File[] files = file.listFiles();
			if(files != null){
				for(File f : files){
					if(f.isDirectory()){
						continue;
					}
					if(f.getName().endsWith(strEndWith)){
						nCount ++;
					}
				}
			}
		}
		return nCount;	
	}
	@Override
	protected void onRealVisible() {
		super.onRealVisible();
		refreshNumberInfo();
	}

	@Override
	public void onDismiss(BaseTabFragmentDialog dlg) {
		mLocalVideoDialog = null;
		mLocalPhotoDialog = null;
		mOnlineVideo = null;
		refreshNumberInfo();
	}
	
	private boolean hasDlgShow(){
		return mLocalVideoDialog != null || mLocalPhotoDialog != null || mOnlineVideo != null; 
	}
}
