package com.qihoo.dr.connector;

import android.content.Context;

/**
 * Supplies an Android Context and a hook to report that the camera connection was lost.
 */
public interface ContextHolder {
    Context getContext();

    void onDisconnected();
}
