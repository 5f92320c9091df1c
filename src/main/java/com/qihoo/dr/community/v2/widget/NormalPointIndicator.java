/*
 * Shows a row of indicator points and marks one as selected through the view's selected state.
 * setCount rebuilds every point from a layout and keeps the inner view carrying the point id.
 * setSelectedIndex moves the selected state from the previously marked point to the new one.
 */
package com.qihoo.dr.community.v2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.qihoo.dr.resources.LayoutIds;

import java.util.ArrayList;
import java.util.List;

/**
 * 指示点指示器
 */

public class NormalPointIndicator extends LinearLayout {
    /**
     * Inner point views in index order, matching the order of the children.
     */
    private List<View> points;

    /**
     * Point last marked by setSelectedIndex; setCount does not change it, so no new point shows as
     * selected until setSelectedIndex runs again.
     */
    private View selectedPoint;

    public NormalPointIndicator(Context context) {
        super(context);
        initPoints();
    }

    public NormalPointIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPoints();
    }

    private void initPoints() {
        points = new ArrayList<View>();
    }

    /**
     * Subclasses may return another layout, which must contain a view with LayoutIds.Ids.point.
     */
    protected int getLayoutId() {
        return LayoutIds.Layout2.normal_point_indicator_point_layout;
    }

    /**
     * 设置指示点数量
     */
    public void setCount(int count) {
        removeAllViews();
        points.clear();
        // A count of zero or less leaves an empty row.
        for (int i = 0; i < count; i++) {
            View pointView = LayoutInflater.from(getContext()).inflate(getLayoutId(), this, false);
            View point = pointView.findViewById(LayoutIds.Ids.point);
            points.add(point);
            addView(pointView);
        }
    }

    /**
     * 设置选中指示点index
     */
    public void setSelectedIndex(int selected) {
        // Out-of-range indexes are ignored, for example 3 with three points. requestLayout on both
        // points lets a selector that changes size lay out again.
        if (selected < 0 || selected >= points.size()) {
            return;
        }
        if (selectedPoint != null) {
            selectedPoint.setSelected(false);
            selectedPoint.requestLayout();
        }
        points.get(selected).setSelected(true);
        selectedPoint = points.get(selected);
        selectedPoint.requestLayout();
    }

}
