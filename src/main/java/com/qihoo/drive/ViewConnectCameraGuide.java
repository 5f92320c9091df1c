/*
 * Guide screen that inflates its layout into itself and offers two entry buttons plus a back
 * button. Each entry button builds a CameraCategory describing the chosen path and attaches it as
 * the clicked view's tag. It then forwards the click to the AdapterView.OnItemClickListener, the
 * same listener contract ViewConnectTypeList feeds from a real list. Back presses go to the
 * CameraListLayout.BackCallback, and clicks are ignored while either listener is unset.
 */
package com.qihoo.drive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.dr.pojo.CameraCategory;

public class ViewConnectCameraGuide extends LinearLayout implements ItemListView {

    private View rootView;

    private View backButton;
    private AdapterView.OnItemClickListener itemClickListener;
    private CameraListLayout.BackCallback callback;

    private View connectButton;

    public ViewConnectCameraGuide(Context context) {
        super(context);
        initViews();
    }

    public ViewConnectCameraGuide(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ViewConnectCameraGuide(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this LinearLayout lets the findViewById calls below search the inflated
        // children directly.
        rootView = inflater.inflate(R.layout.view_connect_camera_guide, this);

        backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onBack();
                }
            }
        });

        TextView textTitle = (TextView) findViewById(R.id.textTitle);
        textTitle.setText(R.string.btn_connect_device_v2);

        View v = findViewById(R.id.title_bar_bottom_line);
        v.setVisibility(GONE);

        connectButton = findViewById(R.id.btn_goto_connect);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    CameraCategory category = new CameraCategory();
                    category.mode = "1";
                    category.model = "J501";
                    category.modelCustom = "J511";
                    v.setTag(category);

                    // No adapter view exists here, so parent is null and position and id are 0.
                    // The receiver has to read the category from the view's tag.
                    itemClickListener.onItemClick(null, v, 0, 0);
                }
            }
        });

        findViewById(R.id.btn_scan_qr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    CameraCategory category = new CameraCategory();
                    // This path differs from the connect button only in mode "2" and model "J511";
                    // modelCustom is "J511" for both.
                    category.mode = "2";
                    category.model = "J511";
                    category.modelCustom = "J511";
                    v.setTag(category);

                    itemClickListener.onItemClick(null, v, 0, 0);
                }
            }
        });
    }

    @Override
    public boolean hasItems() {
        // Reports no items; this screen has fixed buttons rather than a list.
        return false;
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void setCallBack(CameraListLayout.BackCallback callback) {
        this.callback = callback;
    }
}
