/*
 * Receives start, seek, stop, error and info events; error and info return booleans.
 */
package com.qihoo.dr.utils.player.c;

public interface PlayerCallback2 {
    void onStart();
    void onSeek(int newPosition);
    boolean onError(int errorCode, int stateCode);
    boolean onInfo(int infoCode, int msgCode);
    void onStop();
}
