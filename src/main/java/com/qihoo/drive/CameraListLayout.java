/*
 * Holds an item-click listener, a back-enabled flag and a back callback for a camera list. Each
 * setter stores its value. The listener and the flag reach the list and back views only when those
 * views exist.
 */
package com.qihoo.drive;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.qihoo.dr.utils.CommonUtils;

public class CameraListLayout extends FrameLayout {
    private ListView listView;

    private View backView;
    private boolean canBack;

    private BackCallback backCallback;

    protected CameraListLayout(Context context) {
        super(context);
    }

    public interface BackCallback {
        void onBack();
    }

    /**
     * The listener is kept in the field even when there is no list view yet.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
        if (listView != null) {
            listView.setOnItemClickListener(listener);
        }
    }

    /**
     * The back view follows the flag only when CommonUtils.isInternational is true for the
     * context; otherwise the flag is just stored.
     */
    public void setCanBack(boolean value) {
        canBack = value;

        if (CommonUtils.isInternational(getContext())) {
            if (backView != null) {
                backView.setVisibility(canBack ? VISIBLE : GONE);
            }
        }
    }

    public void setCallBack(BackCallback callBack) {
        backCallback = callBack;
    }

    private AdapterView.OnItemClickListener itemClickListener;
}
