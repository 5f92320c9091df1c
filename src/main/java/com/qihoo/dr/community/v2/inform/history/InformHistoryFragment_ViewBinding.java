/*
 * Butter Knife binding that runs the base binding first, then looks up the required title view in
 * the source view and assigns it to the fragment's mTitleTv.
 */
package com.qihoo.dr.community.v2.inform.history;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.v2.base.BaseLoadListFragmentV2_ViewBinding;

public class InformHistoryFragment_ViewBinding extends BaseLoadListFragmentV2_ViewBinding {
    private InformHistoryFragment target;

    public InformHistoryFragment_ViewBinding(InformHistoryFragment target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredViewAsType throws if the view is absent or not a TextView, naming the field
        // in the message.
        target.mTitleTv = Utils.findRequiredViewAsType(source, AppResources.ViewIds.title, "field 'mTitleTv'", TextView.class);
    }
}
