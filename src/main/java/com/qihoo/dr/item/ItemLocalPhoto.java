/*
 * Grid cell that shows a LocalPhoto thumbnail with a check radio button, filled when the photo
 * finishes loading in the background and calls onLoadImageFinish. The cell registers itself as the
 * callback on every measure pass and whenever its window becomes visible. It unregisters through
 * removeCallback when the window is hidden or the view is detached, so loads finishing after that
 * are not meant for this cell.
 */
package com.qihoo.dr.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.qihoo.dr.R;
import com.qihoo.dr.pojo.LocalPhoto;

public class ItemLocalPhoto extends RelativeLayout implements LocalPhoto.OnLocalPhotoCallback  {
	private final static String TAG = "ItemLocalPhoto";
	
	private ImageView mImage;
	private LocalPhoto mPhotoData;
	private RadioButton mChecked;
	
	/**
	 * setUpView only touches child views, so it can run before mPhotoData is set; any lifecycle
	 * callback that needs the photo depends on the assignment made here.
	 */
	public ItemLocalPhoto(Context context, LocalPhoto data) {
		super(context);
		setUpView();
		mPhotoData = data;
	
	} 
	
	private void setUpView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.local_photo_tumbnail_grid_item, this);
		mImage = (ImageView)findViewById(R.id.imageView_thumbnail);
		mChecked = (RadioButton)findViewById(R.id.check_item);
	}
	
	/**
	 * A null bitmap leaves the previous image in place instead of clearing it.
	 */
	private void setImage(Bitmap bmp) {
		if (bmp != null) {
			mImage.setImageBitmap(bmp);
		}
	}
	
	private void setImageAsync( LocalPhoto.OnLocalPhotoCallback callback) {
		mPhotoData.AsyncLoadThumbnail(callback);
	}

	public void setChecked(boolean isCheck) {
		mChecked.setChecked(isCheck);
	}
	
	public void setShowChecked(boolean visible) {
		// INVISIBLE rather than GONE keeps the button's space, so toggling it does not shift the
		// thumbnail.
		mChecked.setVisibility( visible ? View.VISIBLE: View.INVISIBLE);
	}	
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == View.VISIBLE) {
			setImageAsync(this);
		}
		else
		{
			mPhotoData.removeCallback(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mPhotoData.removeCallback(this);
	}

	
    /**
     * Requests the thumbnail before every measure pass, with no loaded flag, so repeated measures
     * call AsyncLoadThumbnail again; how repeated requests are handled rests with LocalPhoto.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 	
    	setImageAsync(this);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

	@Override
	public void onLoadImageFinish(LocalPhoto data, Bitmap bitmap) {
		setImage(bitmap);
	}
}
