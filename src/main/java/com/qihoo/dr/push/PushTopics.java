/*
 * Builds topic strings by prefixing an id: comment, fans and at-me topics from a message id, and a
 * device topic from the device id.
 */
package com.qihoo.dr.push;

import android.content.Context;

import com.qihoo.dr.utils.DeviceUtils2;

public class PushTopics {

    public static String commentTopic(String topicId) {
        return "comment_" + topicId;
    }

    public static String fansTopic(String topicId) {
        return "fans_" + topicId;
    }

    public static String atMeTopic(String topicId) {
        return "at_me_" + topicId;
    }

    public static String deviceTopic(Context context) {
        return "android_J501_" + DeviceUtils2.getDeviceId(context);
    }


}
