/*
 * Shows the failed-to-add-seat screen, which the scan screen opens from its failed link. Its only
 * action is the back arrow, which finishes it.
 */
package com.qihoo.seat.childseatlib.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.qihoo.seat.childseatlib.R;
import com.qihoo.seat.kidwidgetlib.base.StoryBaseActivity;

/**
 * 扫描蓝牙配对失败，添加儿童座椅失败
 */
public class KidSeatConnectFailedActivity extends StoryBaseActivity {

    private ImageView mBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seat_connect_failed);

        init();
    }

    /**
     * initView must run before addListeners, because the listener is set on the mBack view that
     * initView finds.
     */
    private void init() {
        initView();
        addListeners();
    }

    private void addListeners() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.iv_back_kidseat_failed_to_connect_view);
    }
}
