/*
 * List row for video playback, inflated from video_playback_listitem, with name, size, timestamp,
 * hour-minute-second record time, a thumbnail, a check view and an emergency icon. Callers fill it
 * through setters. onMeasure reports a 0x0 size until the thumbnail holds a drawable, so a row
 * takes up space only after an image has been set. The two setVideoImage overloads differ: one
 * loads a resource into the inflated view, and the other swaps the field reference.
 */
package com.qihoo.dr.item;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.dr.R;

public class ItemVideo extends LinearLayout {
	private TextView mVideoName;
	private TextView mVideoSize;
	private TextView mVideoTime;
	private ImageView mVideoImage;
	private CheckedTextView mVideoCheckNew;
	private TextView mVideoRecordTime_HourMinSec;
	
	public ItemVideo(Context context) {
		super(context);
		setUpView();	
	}
	
	public ItemVideo(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUpView();
	}

	public void setUpView() {
		LayoutInflater li = (LayoutInflater)getContext().getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.video_playback_listitem, this);
		
		mVideoImage = (ImageView) findViewById (R.id.video_playback_item_image);
		
		mVideoName = (TextView) findViewById (R.id.video_playback_item_name);
		mVideoSize = (TextView) findViewById (R.id.video_playback_item_size);
		mVideoTime = (TextView) findViewById (R.id.video_playback_item_time);
		mVideoRecordTime_HourMinSec = (TextView) findViewById (R.id.video_playback_item_RecordTime_HourMinSec);	
		mVideoCheckNew = (CheckedTextView) findViewById(R.id.video_playback_item_check);	
	}

	public void setVideoImage(int resid) {
		mVideoImage.setImageResource(resid);
	}

	public void setVideoName(String video_name) {
		mVideoName.setText(video_name);
	}

	public void setVideoSize(String video_size) {
		mVideoSize.setText(video_size);
	}

	public void setVideoTime(String time_stamp) {
		mVideoTime.setText(time_stamp);
	}

	public ImageView getVideoImage() {
		return mVideoImage;
	}

	/**
	 * Replaces the field only. The inflated ImageView stays on screen, and onMeasure then checks
	 * the drawable of this new reference instead.
	 */
	public void setVideoImage(ImageView mVideoImage) {
		this.mVideoImage = mVideoImage;
	}

	public CheckedTextView getVideoCheckNew() {
		return mVideoCheckNew;
	}

	public void setVideoCheckNew(CheckedTextView mVideoCheckNew) {
		this.mVideoCheckNew = mVideoCheckNew;
	}
	
	public void setVideoRecordTimeHourMinSec(String video_record_time_hms) {
		mVideoRecordTime_HourMinSec.setText(video_record_time_hms);
	}
	
	
	/**
	 * The size is given in dip, so 15 scales with screen density. The null check covers a layout
	 * that lacks the size view.
	 */
	public void  setVideoSizeTextSizeAndColor(){
		if(mVideoSize != null){
			mVideoSize.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			mVideoSize.setTextColor(Color.rgb(0, 0, 0));  //BLACK
		}
	}
	
	/**
	 * The cast needs the size view to sit directly inside a LinearLayout in the inflated layout;
	 * otherwise it throws ClassCastException. Setting the params again applies the new bottom
	 * margin.
	 */
	public void setVideoSizeBottomMargin(int bottom){
		if(mVideoSize != null){
			LinearLayout.LayoutParams lp = (LayoutParams) mVideoSize.getLayoutParams();
			lp.bottomMargin = bottom;
			mVideoSize.setLayoutParams(lp);
		}
	}
	
	/**
	 * Looked up on every call rather than cached. INVISIBLE keeps the icon's space, so hiding it
	 * does not move the other views.
	 */
	public void setEmergencyIco(boolean visible) {		
		ImageView img = (ImageView)findViewById(R.id.video_playback_item_icon_image);
		if (img != null) {
			if (visible) {
				img.setVisibility(View.VISIBLE);
			} else {
				img.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * In the 0x0 branch super.onMeasure is skipped, so child views are not measured on that pass.
	 */
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
		//当图片还没有准备好时，不占用位置
		if (mVideoImage == null || mVideoImage.getDrawable() == null) {
			setMeasuredDimension(0, 0);
		}else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
 		 		
    }
}
