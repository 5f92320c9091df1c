package com.qihoo.dr.community;

/**
 * What the community screens ask of the app's main page (the tab host), which registers itself
 * as {@link Constants2#mainPageListener}.
 */
public interface MainPageListener {
    /** Opens the photo publishing flow, for a channel or none (nulls). */
    void publishPhoto(String tagId, String tagName);

    /** Opens the video publishing flow, for a channel or none (nulls). */
    void publishVideo(String tagId, String tagName);

    /** Starts a traffic-violation report. */
    void startIReport();

    void openSignIn();

    void openCommunityHome();

    void refreshHomeData();

    void onLoginRequired();

    /** The community page became visible to the user. */
    void onRealVisible();

    void onCarWifiDetected();

    void onNetworkError();

    void notifyDisconnected();

    void markNoMoreComments();

    /** Stops the community requests still running. */
    void cancelAll();
}
