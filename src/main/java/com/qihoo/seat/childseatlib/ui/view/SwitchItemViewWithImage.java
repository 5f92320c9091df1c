/*
 * Builds a switch row with a title, an optional image and a checkbox-style button, styled from the
 * DialogSwitchItemWithImage XML attributes at construction. Inflation runs first so fillData can
 * apply title text, colour, size and image to the inflated views. The switch state lives in the
 * button's selected flag: setSwitchStatus() toggles it and notifies OnSwitchSelectListener, while
 * setSwitchStatus(boolean) sets it without notifying. Only the two-argument constructor exists, so
 * creating the view needs an AttributeSet.
 */
package com.qihoo.seat.childseatlib.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.seat.childseatlib.R;

/**
 * 带图标的开关条目
 *
 */
public class SwitchItemViewWithImage extends LinearLayout {

	private Context mContext;

	private TextView title;
	private ImageView mSwitchButton;
	private ImageView mswitchResourceImage;
	
	public SwitchItemViewWithImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		initView();
		fillData(attrs);
		addListeners();
	}

	private void addListeners() {

	}
	
	private void initView() {
		inflate(mContext, R.layout.view_switch_item_with_image, this);
		mSwitchButton = (ImageView) findViewById(R.id.iv_switch_button);
		title = (TextView) findViewById(R.id.tv_switch_title);
		mswitchResourceImage = (ImageView) findViewById(R.id.iv_switch_item_resource_image);
	}

	protected void fillData(AttributeSet attrs) {
		TypedArray typeArray = mContext.obtainStyledAttributes(attrs,
				R.styleable.DialogSwitchItemWithImage);
		if (typeArray == null) {
			return;
		}
		// getIndexCount covers only attributes actually set on the element, so unset ones keep the
		// inflated layout's defaults; the array is recycled after the loop and must not be read
		// afterwards.
		int count = typeArray.getIndexCount();
		for (int i = 0; i < count; i++) {
			int attr = typeArray.getIndex(i);
			fillDataForDifferentView(typeArray, attr);
		}
		typeArray.recycle();
	}

	/**
	 * Protected so a subclass can extend the dispatch; each branch reads its attribute from the
	 * array still open in fillData.
	 */
	protected void fillDataForDifferentView(TypedArray a, int attr) {
		if (attr == R.styleable.DialogSwitchItemWithImage_switch_item_title) {
			setTitle(a.getText(R.styleable.DialogSwitchItemWithImage_switch_item_title));
		} else if (attr == R.styleable.DialogSwitchItemWithImage_switch_item_title_color) {
			setTitleTextColor(a);
		} else if (attr == R.styleable.DialogSwitchItemWithImage_switch_item_title_size) {
			setTitleTextSize(a);
		} else if (attr == R.styleable.DialogSwitchItemWithImage_switch_item_image_src) {
			setItemImageSrc(a);
		}
	}

	private void setItemImageSrc(TypedArray a) {
		setItemImageResource(mswitchResourceImage, a, R.styleable.DialogSwitchItemWithImage_switch_item_image_src);
	}

	private void setItemImageResource(ImageView view, TypedArray a, int styleableImageSrc) {
		setImage(view, a, styleableImageSrc);
	}

	private void setTitleTextSize(TypedArray a) {
		setTextViewSize(title, a, R.styleable.DialogSwitchItemWithImage_switch_item_title_size);
	}

	private void setTitleTextColor(TypedArray a) {
		setTextColor(title, a, R.styleable.DialogSwitchItemWithImage_switch_item_title_color);
	}

	private void setTitle(CharSequence text) {
		title.setText(text);
	}

	public void setTextViewSize(TextView textView, TypedArray typedArray, int styleStrId) {
		// Reads the dimension already converted to pixels, defaulting to 0; for example 16sp at a
		// scale of 2 gives 32, while an unset or zero size leaves the text unchanged.
		int pixelSize = typedArray.getDimensionPixelSize(styleStrId, 0);
		if (pixelSize > 0) {
			setTextSize(textView, pixelSize);
		}
	}
	
	/**
	 * Writes the size straight into the TextPaint in pixels; a re-layout is requested only when
	 * the TextView already has a Layout, since a view not yet measured picks up the paint size
	 * when it is first measured.
	 */
	protected void setTextSize(TextView textView, float size) {
		TextPaint paint = textView.getPaint();
		if (size != paint.getTextSize()) {
			paint.setTextSize(size);
			if (textView.getLayout() != null) {
				textView.requestLayout();
				textView.invalidate();
			}
		}
	}

	protected void setTextColor(TextView textView, TypedArray a, int styleStrId) {
		ColorStateList color = a.getColorStateList(styleStrId);
		if (color != null) {
			textView.setTextColor(color);
		}
	}

	public void setImage(ImageView view, TypedArray a, int styleStrId) {
		Drawable image = a.getDrawable(styleStrId);
		// An attribute that is present but resolves to no drawable hides the image and removes its
		// space from the row.
		if (image != null) {
			view.setVisibility(View.VISIBLE);
			view.setImageDrawable(image);
		} else {
			view.setVisibility(View.GONE);
		}
	}
	
	public void setSwitchStatus() {
		// The listener receives the new state before the button changes, so getCurSwitchStatus
		// called inside onSwitchSelected still returns the old state.
		boolean curStatus = getCurSwitchStatus();
		setOnSwitchSelectListener(!curStatus);
		mSwitchButton.setSelected(!curStatus);
		if (!curStatus) {
			mSwitchButton.setImageResource(R.drawable.checkbox_selected);
		} else {
			mSwitchButton.setImageResource(R.drawable.checkbox_unselected);
		}
	}
	
	/**
	 * Sets state and icon without notifying the listener, for restoring a known state.
	 */
	public void setSwitchStatus(boolean on) {
		mSwitchButton.setSelected(on);
		if (on) {
			mSwitchButton.setImageResource(R.drawable.checkbox_selected);
		} else {
			mSwitchButton.setImageResource(R.drawable.checkbox_unselected);
		}
	}
	
	public boolean getCurSwitchStatus() {
		return mSwitchButton.isSelected();
	}
	
	public void setOnSwitchButtonSelectListener(
			OnSwitchSelectListener mOnSwitchSelectListener) {
		this.mOnSwitchSelectListener = mOnSwitchSelectListener;
	}
	
	private OnSwitchSelectListener mOnSwitchSelectListener;

	public interface OnSwitchSelectListener {
		void onSwitchSelected(boolean isSelected);
	}
	
	public void setOnSwitchSelectListener(boolean isSelected) {
		if (mOnSwitchSelectListener != null) {
			this.mOnSwitchSelectListener.onSwitchSelected(isSelected);
		}
	}

	public void setMswitchResourceImage(int resId) {
		this.mswitchResourceImage.setImageResource(resId);
	}
}
