/*
 * Callbacks an editor uses to report progress, completion, failure with an error code, or
 * stopping.
 */
package com.qihoo.dr.utils.player.editor;

public interface MediaEditorListener {
    void onProgress(int percent);
    void onComplete(MediaEditor player, String outputFilePath);
    void onError(MediaEditor player, String path, int what);
    void onStopped(MediaEditor player, String outputFilePath);
}
