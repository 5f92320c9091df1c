package com.qihoo.seat.childseatlib.ui.activity;

import com.qihoo.seat.kidwidgetlib.base.StoryBaseActivity;

/**
 * 绑定蓝牙
 */
public class KidSeatAddBleDeviceActivity extends StoryBaseActivity {
}
