/*
 * Registers an audio listener on the camera view that hands each raw audio buffer to the CecFFMPEG
 * decoder. run only installs the listener and returns at once, so decoding then happens on
 * whichever thread the view calls the listener from. Both constructors read the audio frequency
 * from the callback.
 */
package com.qihoo.dr.rtsp;

import android.os.Handler;

import com.Jalvotro.smartphone.util.CecFFMPEG;
import com.Jalvotro.smartphone.util.Log;
import com.qihoo.dr.CameraClientCallback;
import com.qihoo.dr.item.ItemCamerView;

public class MyThread implements Runnable {
    Handler mHandler;
    final int EVENT_PLAY_OVER = 0x100;

    ItemCamerView mItemCamerView;
    int frequency;
    MyAudioTrack myAudioTrack;
    private CecFFMPEG ntilCodec;
    private CameraClientCallback mCallback;

    /**
     * This constructor leaves ntilCodec null, so the listener installed by run decodes nothing.
     */
    public MyThread(ItemCamerView itemCamerView, CameraClientCallback callback) {
        mItemCamerView = itemCamerView;
        mCallback = callback;
        frequency = mCallback.getAudioFrequency();
    }

    public MyThread(ItemCamerView itemCamerView, CameraClientCallback callback, CecFFMPEG ntilCodectmp) {
        mItemCamerView = itemCamerView;
        mCallback = callback;
        frequency = mCallback.getAudioFrequency();
        ntilCodec = ntilCodectmp;
    }

    public void run() {
        try {
            mItemCamerView.setOnPlayAudioListener(new ItemCamerView.OnPlayAudioListener() {

                // The timestamped callback is left empty; only the array-only variant decodes.
                @Override
                public void onPlayAudio(long ts, byte[] data, int len) {

                }

                @Override
                public void onPlayAudio(byte[] audioData) {
                    Log.i("ModaLog_Audio", "ntilCodec: Before ntilCodec.AACDecode audioData=" + audioData + " audioData.length=" + audioData.length + " ntilCodec=" + ntilCodec);
                    // Buffers of 500 bytes or more are skipped: a 480-byte buffer is decoded and a
                    // 512-byte one is not.
                    if (ntilCodec != null && audioData.length < 500) {
                        ntilCodec.AACDecode(audioData, audioData.length);
                    }

                    Log.i("ModaLog_Audio", "ntilCodec: Aftere ntilCodec.AACDecode audioData=" + audioData + " audioData.length=" + audioData.length + " ntilCodec=" + ntilCodec);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void releaseAudioTrack() {
        myAudioTrack.release();
    }
}
