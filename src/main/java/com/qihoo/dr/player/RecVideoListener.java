/*
 * Receives the outcome of one clip recording, with its output path.
 */
package com.qihoo.dr.player;

public interface RecVideoListener {
    public void onRecVideoSuccess(String path);
    public void onRecVideoError(String path, int errno);
}
