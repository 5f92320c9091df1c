package com.qihoo.dr.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.qihoo.dr.R;

/**
 * The "I agree to the user protocol" box of the publish screen, over the layout that holds it.
 * Once a post has gone out with the box ticked, hideProtocol keeps the agreement, and later
 * screens start ticked with the box hidden.
 */
public class UserProtocolView {
    private static final String PREFS = "user_protocol";
    private static final String KEY_AGREED = "agreed";

    private final View layout;
    private final CheckBox checkBox;

    public UserProtocolView(View layout, CompoundButton.OnCheckedChangeListener listener) {
        this.layout = layout;
        checkBox = (CheckBox) layout.findViewById(R.id.user_protocal_check);
        if (prefs().getBoolean(KEY_AGREED, false)) {
            checkBox.setChecked(true);
            layout.setVisibility(View.GONE);
        }
        checkBox.setOnCheckedChangeListener(listener);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void hideProtocol() {
        prefs().edit().putBoolean(KEY_AGREED, true).apply();
        layout.setVisibility(View.GONE);
    }

    private SharedPreferences prefs() {
        return layout.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
