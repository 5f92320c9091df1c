/*
 * Row view for a list of camera access points, inflated from item_row_cameraaplist with setters
 * for the SSID, state text, type icon, signal icon and text colours. initLoginStatusView and
 * initLogoutStatusView switch the border layout between two fixed background colours. setPressed
 * is overridden with an empty body, so this row's pressed state never changes through it.
 */
package com.qihoo.dr.item;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.dr.R;

import java.util.Locale;

public class ItemRowCameraAPList extends LinearLayout {
	private ImageView mRssiImage;
	private ImageView mTypeImage;
	private TextView mSSID;
	private TextView mState;
	
	private LinearLayout mBorderLayout;
	
	/**
	 * Both constructors run setupView, so rows built in code and rows inflated from XML get the
	 * same child views.
	 */
	public ItemRowCameraAPList(Context context) {
		super(context);
		setupView();
	}
	
	public ItemRowCameraAPList(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView();
	}
	
	public void setupView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Locale locale = Locale.getDefault();
    	String lang = locale.getLanguage();
    	
		inflater.inflate(R.layout.item_row_cameraaplist, this);
		
		mBorderLayout = (LinearLayout)findViewById(R.id.ItemRowCameraAP_Border);
		mTypeImage = (ImageView)findViewById(R.id.ItemRowCameraAP_TypeImage);
		mSSID = (TextView)findViewById(R.id.ItemRowCameraAP_SSID);
		mState = (TextView)findViewById(R.id.ItemRowCameraAP_State);
		mRssiImage = (ImageView)findViewById(R.id.ItemRowCameraAP_RssiImage);
	}

	/**
	 * The framework calls setPressed on touch. The empty body drops that call, so pressed-state
	 * selectors on this view never show a pressed look.
	 */
	@Override
	public void setPressed(boolean pressed) {
	}
	
	public void initLoginStatusView() {
		mBorderLayout.setBackgroundColor(Color.parseColor("#FBB138"));
	}

	public void initLogoutStatusView() {
		mBorderLayout.setBackgroundColor(Color.parseColor("#29AAe1"));
	}

	public void setTypeImage(int resID) {
		mTypeImage.setImageResource(resID);
	}
	
	public void setSSID(String ssid) {
		mSSID.setText(ssid);
	}

	public void setSSIDColor(int color) {
		mSSID.setTextColor(color);
	}	

	public void setState(String state) {
		mState.setText(state);
	}

	public void setStateColor(int color) {
		mState.setTextColor(color);		
	}
	
	/**
	 * Two overloads: this one takes a Drawable, and the one below takes a resource id.
	 */
	public void setRssiIamge(Drawable resid) {
		mRssiImage.setImageDrawable(resid);
	}

	public void setRssiIamge(int resid) {
		mRssiImage.setImageResource(resid);
	}

	public LinearLayout getBorderLayout() {
		return mBorderLayout;
	}

	/**
	 * Replaces only the field. The inflated border stays in the hierarchy, and later status calls
	 * colour the new layout instead.
	 */
	public void setBorderLayout(LinearLayout mBorderLayout) {
		this.mBorderLayout = mBorderLayout;
	}
}
