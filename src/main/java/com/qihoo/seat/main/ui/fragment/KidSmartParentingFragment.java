/*
 * Parenting tab fragment that only inflates fragment_kid_tab_parenting against the container
 * without attaching it, and keeps no state of its own.
 */
package com.qihoo.seat.main.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.seat.R;
import com.qihoo.seat.kidwidgetlib.base.BaseFragment;

public class KidSmartParentingFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_kid_tab_parenting,container,false);
    }
}
