/*
 * Interface giving a Context and a broadcast sender, a path getter for video saved to the phone,
 * and get/set pairs for a session key, base64 SPS, PPS and AAC config strings, video and audio
 * timestamps, and audio frequency.
 */
package com.qihoo.dr;

import android.content.Context;
import android.content.Intent;

public interface CameraClientCallback {
    public Context getContext();

    public void sendBroadcast(Intent intent);

    public String getVideo2PhoneFilePathName();

    public void setSessionKey(String key);

    public String getSessionKey();

    public void setSPSBase64String(String spsBase64String);

    public String getSPSBase64String();

    public void setPPSBase64String(String ppsBase64String);

    public String getPPSBase64String();

    public void setaacConfigBase64String(String aacConfigBase64String);

    public String getaacConfigBase64String();

    public void setVideoTimestamp(long ts);

    public long getVideoTimestamp();

    public void setAudioTimestamp(long ts);

    public long getAudioTimestamp();

    public int getAudioFrequency();

    public void setAudioFrequency(int frequency);
}
