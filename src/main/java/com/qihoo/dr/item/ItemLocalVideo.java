/*
 * Grid cell for a LocalVideo that shows a thumbnail, a duration, a resolution label and a check
 * button. Measuring the cell or making its window visible requests the thumbnail and refreshes
 * both texts. Hiding or detaching it unregisters the callback. onLoadImageFinish sets
 * mImageLoaded, and after that setImageAsync stops asking for more loads.
 */
package com.qihoo.dr.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.dr.R;
import com.qihoo.dr.pojo.LocalVideo;

public class ItemLocalVideo extends RelativeLayout implements LocalVideo.OnLocalVideoCallback {
	private final static String TAG = "ItemLocalVideo";
	
	private ImageView mImage;
	private LocalVideo mVideoData;
	private RadioButton mChecked;
	private TextView mTextDuraton;
	private TextView mTextSolution;
	private boolean mImageLoaded = false; //图片是否已经加载
	
	public ItemLocalVideo(Context context, LocalVideo data) {
		super(context);
		setUpView();
		mVideoData = data;
	
	} 
	
	public void setUpView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.local_video_tumbnail_grid_item, this);
		mImage = (ImageView)findViewById(R.id.imageView_thumbnail);
		mChecked = (RadioButton)findViewById(R.id.check_item);
		mTextSolution = (TextView)findViewById(R.id.textView_solution);
		mTextDuraton = (TextView)findViewById(R.id.textView_duration);
	}
	
	/**
	 * A null duration keeps whatever text the view already shows.
	 */
	private void setDuraton(String duraton) {
		if (duraton != null) {
			mTextDuraton.setText(duraton);
		} 
	}
	
	/**
	 * Widths above 1920 get video_shd and widths from 1 to 1920 get video_fhd, so 3840 gives shd
	 * and 1920 gives fhd. Zero or a negative width leaves the label as it was.
	 */
	private void setVideoSolutionWith(int with) {
		if (with > 1920) {
			mTextSolution.setText(R.string.video_shd);
		} else if(with > 0) {
			mTextSolution.setText(R.string.video_fhd);
		}
	}

	public void setImage(Bitmap bmp) {
		if (bmp != null) {
			mImage.setImageBitmap(bmp);
		}
	}
	
	/**
	 * mImageLoaded starts false and is only ever set to true, so once one thumbnail has arrived
	 * this cell never requests another.
	 */
	public void setImageAsync( LocalVideo.OnLocalVideoCallback callback) {
		if (!mImageLoaded) {
			mVideoData.AsyncLoadThumbnail(callback);
		}
	}

	public void setChecked(boolean isCheck) {
		mChecked.setChecked(isCheck);
	}
	
	public void setShowChecked(boolean visible) {
		mChecked.setVisibility( visible ? View.VISIBLE: View.INVISIBLE);
	}	
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == View.VISIBLE) {
			 setImageAsync(this);
			 setDuraton(mVideoData.getDuration());
			 setVideoSolutionWith(mVideoData.getWidth());
		}else {
			mVideoData.removeCallback(this);
		}
	}
	
	/**
	 * The texts are refreshed after measuring, because the data may already carry a width and
	 * duration before any thumbnail arrives.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setImageAsync(this);
		setDuraton(mVideoData.getDuration());
		setVideoSolutionWith(mVideoData.getWidth());
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mVideoData.removeCallback(this);
	}

	/**
	 * Width and duration are read from the callback's data before the image is set, and the flag
	 * is set last so later measure passes stop requesting loads.
	 */
	@Override
	public void onLoadImageFinish(LocalVideo data, Bitmap bitmap) {
		setVideoSolutionWith(data.getWidth());
		setDuraton(data.getDuration());
		setImage(bitmap);
		mImageLoaded = true;//后台加载完成图片
	}
}
