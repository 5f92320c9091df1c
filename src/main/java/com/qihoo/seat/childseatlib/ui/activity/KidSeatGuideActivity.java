/*
 * First page of seat setup: the next button opens KidSeatAddBleSeatActivity and the back icon
 * closes the page. The activity registers itself with KidSmartBindUtils before inflating the
 * layout. initView runs before addListeners because the listeners are attached to the views it
 * looks up.
 */
package com.qihoo.seat.childseatlib.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qihoo.seat.childseatlib.R;
import com.qihoo.seat.kidwidgetlib.base.KidSeatBaseActivity;
import com.qihoo.seat.kidwidgetlib.base.KidSmartBindUtils;

public class KidSeatGuideActivity extends KidSeatBaseActivity implements View.OnClickListener {

	private RelativeLayout rlNextStep;
	private ImageView mBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		KidSmartBindUtils.getInstance(this).add(this);
		setContentView(R.layout.activity_seat_guide);
		init();
	}

	private void init() {
		initView();
		addListeners();
	}

	private void initView() {
		rlNextStep = (RelativeLayout) findViewById(R.id.rl_next_step);
		mBack = (ImageView) findViewById(R.id.iv_back_kidseat_guide_view);
	}

	private void addListeners() {
		rlNextStep.setOnClickListener(KidSeatGuideActivity.this);
		mBack.setOnClickListener(KidSeatGuideActivity.this);
	}

	/**
	 * Uses the base class's startActivity(context, class) helper; this page stays on the back
	 * stack.
	 */
	private void startSearchSeatActivity() {
		startActivity(KidSeatGuideActivity.this, KidSeatAddBleSeatActivity.class);
	}

	@Override
	public void onClick(View v) {
		if (v == mBack) {
			finish();
		} else if (v == rlNextStep) {
			startSearchSeatActivity();
		}
	}
}
