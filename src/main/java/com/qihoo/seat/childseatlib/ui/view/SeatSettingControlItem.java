/*
 * Shows one setting as a stepper: a title and icon, the current value from a string list, and up
 * and down arrows. A tap on an arrow moves an index within the list, updates the shown value and
 * the arrows' enabled look through setCurrentPosition, then reports direction, value, index and
 * the icon to one ButtonClickListener. setList must be given a non-empty list before
 * setCurrentPosition is called, since both the arrows and setCurrentPosition read list entries by
 * index.
 */
package com.qihoo.seat.childseatlib.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.seat.childseatlib.R;

import java.util.ArrayList;

public class SeatSettingControlItem extends LinearLayout implements View.OnClickListener{

	protected Context mContext;
	private ImageView ivTitleIcon;
	private ImageView ivUp;
	private ImageView ivDown;
	private LinearLayout root;
	private TextView tvSettingItemTitle;
	public static String UP_DIRECTION = "up";
	public static String DOWN_DIRECTION = "down";
	private ArrayList<String> list = new ArrayList<String>();
	private TextView currentItem;
	/**
	 * Index into list of the value shown; starts at 0 and stays in range only through the arrow
	 * handlers and what callers pass to setCurrentPosition.
	 */
	private int currentPosition;
	private String currentContent;
	
	public SeatSettingControlItem(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public SeatSettingControlItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	private void init() {
		initView();
		addListeners();
	}

	private void initView() {
		inflate(mContext, R.layout.seat_setting_control_item, this);
		root = (LinearLayout)findViewById(R.id.ll_root);
		ivTitleIcon = (ImageView)findViewById(R.id.iv_title_icon);
		ivUp = (ImageView)findViewById(R.id.iv_up);
		ivDown = (ImageView)findViewById(R.id.iv_down);
		tvSettingItemTitle = (TextView)findViewById(R.id.tv_setting_item_title);
		currentItem = (TextView)findViewById(R.id.tv_current_content);
	}
	
	/**
	 * Copies root's current layout params into new LinearLayout params and overrides only the
	 * height, which is in pixels.
	 */
	public void resetViewSize(int height) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(root.getLayoutParams());
		params.height = height;
		root.setLayoutParams(params);
	}
	
	private void addListeners() {
		ivUp.setOnClickListener(this);
		ivDown.setOnClickListener(this);
	}

	public void setTitleIcon(int res) {
		ivTitleIcon.setImageResource(res);
	}

	public void setTitle(int res) {
		tvSettingItemTitle.setText(res);
	}
	
	public ImageView getIvTitleIcon() {
		return ivTitleIcon;
	}

	public void setList(ArrayList<String> list) {
		this.list = list;
	}

	@Override
	public void onClick(View view) {
		if (view == ivUp) {
			responseUp();
		} else if (view == ivDown) {
			responseDown();
		}
	}

	private void responseDown() {
		// Down steps toward index 0; at 0 the index stays put, but the listener is still told,
		// with direction down and the first value.
		if (list.size() == 0 || currentPosition > list.size() - 1) return;
		if (currentPosition > 0) {
			setCurrentPosition(--currentPosition);
			setCurrentContent(list.get(currentPosition));
		}
		setClickResponseListener(DOWN_DIRECTION, list.get(currentPosition), currentPosition, ivTitleIcon);
	}

	private void responseUp() {
		if (list.size() == 0 || currentPosition < 0) return;
		// Example: with three values at index 1, up moves to 2, disables the up arrow, and reports
		// up, the third value and 2.
		if (currentPosition < list.size() - 1) {
			setCurrentPosition(++currentPosition);
			setCurrentContent(list.get(currentPosition));
		}
		setClickResponseListener(UP_DIRECTION, list.get(currentPosition), currentPosition, ivTitleIcon);
	}
	
	public void setCurrentContent(String currentContent) {
		this.currentItem.setText(currentContent);
	}

	/**
	 * Throws if the index is outside the list. The last index disables up, index 0 disables down,
	 * and any index between enables both; the last-index check runs first.
	 */
	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
		setCurrentContent(list.get(currentPosition));
		if (this.currentPosition == list.size() - 1) {
			setUpButtonEnable(false);
			setDownButtonEnable(true);
		} else if (this.currentPosition == 0){
			setDownButtonEnable(false);
			setUpButtonEnable(true);
		} else {
			setDownButtonEnable(true);
			setUpButtonEnable(true);
		}
	}
	
	private void setDownButtonEnable(boolean enable) {
		if (enable) {
			// A disabled view receives no taps, so besides showing the greyed image the arrow
			// stops reaching onClick.
			ivDown.setImageResource(R.drawable.down_enable);
			ivDown.setEnabled(true);
		} else {
			ivDown.setImageResource(R.drawable.down_disable);
			ivDown.setEnabled(false);
		}
	}
	
	private void setUpButtonEnable(boolean enable) {
		if (enable) {
			ivUp.setImageResource(R.drawable.up_enable);
			ivUp.setEnabled(true);
		} else {
			ivUp.setImageResource(R.drawable.up_disable);
			ivUp.setEnabled(false);
		}
	}

	public void setOnClickedListener(ButtonClickListener mButtonClickListener) {
		this.mButtonClickListener = mButtonClickListener;
	}
	
	private ButtonClickListener mButtonClickListener;
	
	public interface ButtonClickListener {
		void onButtonClicked(String direction, String currentValue, int currentPosition, ImageView icon);
	}
	
	public void setClickResponseListener(String direction, String currentValue, int currentPosition, ImageView icon) {
		if (mButtonClickListener != null) {
			this.mButtonClickListener.onButtonClicked(direction, currentValue, currentPosition, icon);
		}
	}
}
