/*
 * A list row for one video, inflated from video_playback_listitem into itself, with setters for
 * the thumbnail, name, size, time and recording-length text, plus a check mark view. The row
 * collapses to zero size until its image view holds a drawable.
 */
package com.qihoo.dr.view2;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.drive.R;

public class VideoPlaybackItemView extends LinearLayout {
	private TextView nameView;
	private TextView sizeView;
	private TextView timeView;
	private TextView recordTimeView;

	private ImageView imageView;
	private CheckedTextView checkView;

	public VideoPlaybackItemView(Context context) {
		super(context);
		initViews();
	}

	public void initViews() {
		LayoutInflater inflater = (LayoutInflater) this.getContext()
				.getSystemService(
						android.content.Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the children directly to the row.
		inflater.inflate(R.layout.video_playback_listitem, this);
		imageView = (ImageView) this.findViewById(R.id.video_playback_item_image);
		nameView = (TextView) this.findViewById(R.id.video_playback_item_name);
		sizeView = (TextView) this.findViewById(R.id.video_playback_item_size);
		timeView = (TextView) this.findViewById(R.id.video_playback_item_time);
		recordTimeView = (TextView) this.findViewById(R.id.video_playback_item_RecordTime_HourMinSec);
		checkView = (CheckedTextView) this
				.findViewById(R.id.video_playback_item_check);
	}

	public void setVideoImage(int Id) {
		imageView.setImageResource(Id);
	}

	public void setVideoName(String name) {
		nameView.setText(name);
	}

	public void setVideoSize(String size) {
		sizeView.setText(size);
	}

	public void setVideoTime(String time) {
		timeView.setText(time);
	}

	public ImageView getVideoImage() {
		return imageView;
	}

	/**
	 * Replaces only the field; onMeasure and setVideoImage(int) then use the new view.
	 */
	public void setVideoImage(ImageView image) {
		this.imageView = image;
	}

	public CheckedTextView getVideoCheckNew() {
		return checkView;
	}

	/**
	 * Replaces only the field; the check view inside the layout stays.
	 */
	public void setVideoCheckNew(CheckedTextView checkNew) {
		this.checkView = checkNew;
	}
	
	public void setVideoRecordTimeHourMinSec(String s) {
		recordTimeView.setText(s);
	}

	public void resetSizeTextStyle(){
		if(sizeView != null){
			// Uses dip, so the size scales with screen density but not with the user's font scale.
			sizeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			sizeView.setTextColor(Color.rgb(0, 0, 0)); //更改文字颜色
		}
	}

	public void setVideoSizeBottomMargin(int bottomMargin){
		if(sizeView != null){
			// The cast requires the size view to sit in a LinearLayout; other layout params would
			// throw ClassCastException.
			LinearLayout.LayoutParams params = (LayoutParams) sizeView.getLayoutParams();
			params.bottomMargin = bottomMargin;
			sizeView.setLayoutParams(params);
		}
	}

	public void setEmergencyIco(boolean isShow){
		// Looked up on each call because no field holds it; if the layout lacks the view, this
		// does nothing.
		ImageView imageView = (ImageView)this.findViewById(R.id.video_playback_item_icon_image);
		if(imageView == null)
			return;
		// INVISIBLE keeps the icon's space, so the text does not shift.
		imageView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 图片未设置时不占用空间
     */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Before setVideoImage(int) gives the image a drawable, the whole row measures 0 by 0;
		// once it has one, normal measuring resumes.
		boolean isEmpty = (imageView == null || imageView.getDrawable() == null);
		if (isEmpty) {
			setMeasuredDimension(0, 0);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
