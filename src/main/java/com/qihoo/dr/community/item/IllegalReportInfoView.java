/*
 * Displays a report's car number, reason, address and time as a compound view. The constructors
 * inflate a fixed layout into this FrameLayout and cache its child views, and setData later fills
 * those cached views, so it relies on initViews having run first.
 */
package com.qihoo.dr.community.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.pojo.JavaBean.IllegalReportInfo;

public class IllegalReportInfoView extends FrameLayout {
    private TextView carNumberView;
    private TextView reasonView;
    private TextView addressView;
    private TextView timeView;
    private View statusLayout;

    public IllegalReportInfoView(Context context) {
        super(context);
        initViews();
    }

    public IllegalReportInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Passing this as the root attaches the inflated layout to this view, so the returned view
        // is this and the lookups below search its children.
        View view = inflater.inflate(AppResources.CommunityLayoutRes.include_ireport_info_layout, this);

        carNumberView = (TextView) view.findViewById(AppResources.ViewIds.text_car_number);
        reasonView = (TextView) view.findViewById(AppResources.ViewIds.text_ireport_reason);
        addressView = (TextView) view.findViewById(AppResources.ViewIds.text_ireport_addr);
        timeView = (TextView) view.findViewById(AppResources.ViewIds.text_ireport_time);
        statusLayout = view.findViewById(AppResources.ViewIds.status_layout);
    }

    public void setData(IllegalReportInfo illegalReportInfo) {
        // A null report hides the whole view, and GONE also frees its layout space; any non-null
        // report makes it visible again before its fields are filled.
        this.setVisibility(null == illegalReportInfo ? View.GONE : View.VISIBLE);
        if (null == illegalReportInfo) {
            return;
        }

        // findViewById returns null when the layout lacks an id, so each setter below is guarded.
        if (null != carNumberView) {
            carNumberView.setText(illegalReportInfo.car_no);
        }

        if (null != reasonView) {
            reasonView.setText(illegalReportInfo.crime1);
        }

        if (null != addressView) {
            addressView.setText(illegalReportInfo.place);
        }

        if (null != timeView) {
            timeView.setText(illegalReportInfo.crime_time);
        }

        if (null != statusLayout) {
            // The status row is shown only when upload_status is exactly 6; any other value hides
            // it.
            statusLayout.setVisibility(6 == illegalReportInfo.upload_status ? View.VISIBLE : View.GONE);
        }
    }
}
