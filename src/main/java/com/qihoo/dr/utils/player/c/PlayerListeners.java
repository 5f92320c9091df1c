/*
 * Holds one listener interface for progress updates and state changes.
 */
package com.qihoo.dr.utils.player.c;

public class PlayerListeners {

    public interface ProgressListener {
        void onProgress(int curWhat, int curArg1, long curArg2, long totalLength);
        void onStateChanged(int newState);
    }

}
