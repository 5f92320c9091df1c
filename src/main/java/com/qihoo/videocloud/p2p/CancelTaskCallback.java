package com.qihoo.videocloud.p2p;

/**
 * Told the result of cancelling a P2P task (0 success) and which core handled it.
 */
public interface CancelTaskCallback {
    void onCallback(int result, String coreName);
}
