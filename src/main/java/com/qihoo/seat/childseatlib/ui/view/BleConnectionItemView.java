/*
 * Inflates a device row with a name label, a connect image and a text label, and turns taps on the
 * image into a single onItemClick callback. The callback fires only while the label reads the
 * localized ID_Connect string, so a caller that changes the label to other text makes taps do
 * nothing.
 */
package com.qihoo.seat.childseatlib.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.seat.childseatlib.R;

public class BleConnectionItemView extends LinearLayout implements View.OnClickListener{
	
	private ImageView connectButton;
	private TextView deviceName;
	private Context mContext;
	private TextView connectButtonText;

	public BleConnectionItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public BleConnectionItemView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		mContext = context;
		inflate(mContext, R.layout.ble_connect_item_view, this);
		initView();
		addListeners();
	}

	private void initView() {
		deviceName = (TextView)findViewById(R.id.tv_ble_device_name);
		connectButtonText = (TextView)findViewById(R.id.tv_connect_seat_devices);
		connectButton = (ImageView)findViewById(R.id.iv_connect_ble_device);
	}
	
	private void addListeners() {
		connectButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == connectButton) {
			// Compares the displayed label with the current string resource, so any other label
			// text, including the same word in another locale, ignores the tap.
			if (connectButtonText.getText().equals(mContext.getString(R.string.ID_Connect))) {
				setOnItemClickListener();
			}
		}
	}
	
	public void setDeviceName(String name) {
		deviceName.setText(name);
	}
	
	public void setConnectButton(int resource) {
		connectButton.setImageResource(resource);
	}
	
	public void setConnectButtonText(String text) {
		connectButtonText.setText(text);
	}
	
	public void setOnItemClickResponseListener(OnItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}
	
	private OnItemClickListener mOnItemClickListener;
	
	public interface OnItemClickListener {
		void onItemClick();
	}
	
	/**
	 * Fires the registered callback; with no listener set, taps are dropped with no effect.
	 */
	public void setOnItemClickListener() {
		if (mOnItemClickListener != null) {
			this.mOnItemClickListener.onItemClick();
		}
	}
}
