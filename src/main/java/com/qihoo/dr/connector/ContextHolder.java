package com.qihoo.dr.connector;

import android.content.Context;

/**
 * Supplies an Android Context and a hook to signal a state change.
 */
public interface ContextHolder {
    Context getContext();

    void notifyChanged();
}
