/*
 * Connects DueDateSettingActivity's annotated fields to views under a given root and wires its two
 * click handlers; unbind undoes all of it. The constructor looks up each view by id and fails if
 * one is missing or has the wrong type. The commit button is stored in a field and also gets a
 * click listener, while the edit button only gets a listener. Both clickable views are kept here
 * so unbind can remove their listeners.
 */
package com.qihoo.dr.community.v2.service.datesetting;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.dr.community.AppResources.ViewIds;

public class DueDateSettingActivity_ViewBinding implements Unbinder {
    /**
     * Becomes null after unbind, which lets a second unbind call detect the repeat and throw.
     */
    private DueDateSettingActivity target;

    private View viewCommit;
    private View viewEdit;

    public DueDateSettingActivity_ViewBinding(final DueDateSettingActivity target, View source) {
        this.target = target;

        View view;
        // The description string goes into the error raised when the id is absent or the view has
        // another type.
        target.mIvLogo = Utils.findRequiredViewAsType(source, ViewIds.car_logo, "field 'mIvLogo'", SimpleDraweeView.class);
        target.mTvCarNum = Utils.findRequiredViewAsType(source, ViewIds.car_number, "field 'mTvCarNum'", TextView.class);
        target.mTvCarModel = Utils.findRequiredViewAsType(source, ViewIds.car_model, "field 'mTvCarModel'", TextView.class);
        target.mTvRemainingDays = Utils.findRequiredViewAsType(source, ViewIds.tv_remaining_days, "field 'mTvRemainingDays'", TextView.class);
        target.mTvYear1 = Utils.findRequiredViewAsType(source, ViewIds.year1, "field 'mTvYear1'", TextView.class);
        target.mTvYear2 = Utils.findRequiredViewAsType(source, ViewIds.year2, "field 'mTvYear2'", TextView.class);
        target.mTvYear3 = Utils.findRequiredViewAsType(source, ViewIds.year3, "field 'mTvYear3'", TextView.class);
        target.mTvYear4 = Utils.findRequiredViewAsType(source, ViewIds.year4, "field 'mTvYear4'", TextView.class);
        target.mTvMonth1 = Utils.findRequiredViewAsType(source, ViewIds.month1, "field 'mTvMonth1'", TextView.class);
        target.mTvMonth2 = Utils.findRequiredViewAsType(source, ViewIds.month2, "field 'mTvMonth2'", TextView.class);
        target.mTvDay1 = Utils.findRequiredViewAsType(source, ViewIds.day1, "field 'mTvDay1'", TextView.class);
        target.mTvDay2 = Utils.findRequiredViewAsType(source, ViewIds.day2, "field 'mTvDay2'", TextView.class);
        // One lookup serves both the mCommitBtn field and the onCommit handler.
        view = Utils.findRequiredView(source, ViewIds.btn_commit, "field 'mCommitBtn' and method 'onCommit'");
        target.mCommitBtn = view;
        viewCommit = view;
        // DebouncingOnClickListener drops clicks that come too soon after one it has already
        // handled, so a quick double tap calls onCommit once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCommit();
            }
        });
        // The edit button has no field in the activity; only its click handler is bound.
        view = Utils.findRequiredView(source, ViewIds.btn_edit, "method 'edit'");
        viewEdit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.edit();
            }
        });
    }

    @Override
    public void unbind() {
        DueDateSettingActivity target = this.target;
        // Guards against clearing the bindings twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIvLogo = null;
        target.mTvCarNum = null;
        target.mTvCarModel = null;
        target.mTvRemainingDays = null;
        target.mTvYear1 = null;
        target.mTvYear2 = null;
        target.mTvYear3 = null;
        target.mTvYear4 = null;
        target.mTvMonth1 = null;
        target.mTvMonth2 = null;
        target.mTvDay1 = null;
        target.mTvDay2 = null;
        target.mCommitBtn = null;

        // Removing the listeners means the views no longer hold the anonymous classes that
        // reference the activity.
        viewCommit.setOnClickListener(null);
        viewCommit = null;
        viewEdit.setOnClickListener(null);
        viewEdit = null;
    }
}
