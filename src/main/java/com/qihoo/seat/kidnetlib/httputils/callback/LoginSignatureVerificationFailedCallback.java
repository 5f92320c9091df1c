/*
 * Keeps one process-wide listener for login signature failures and relays a no-argument event to
 * it. The single instance is built when the holder class is first initialised, on the first
 * getInstance call. Setting a listener replaces the previous one. The no-argument overload fires
 * the event instead of setting anything.
 */
package com.qihoo.seat.kidnetlib.httputils.callback;

public class LoginSignatureVerificationFailedCallback {
    private LoginSignatureVerificationFailedListener mLoginFailedListenerr;

    private LoginSignatureVerificationFailedCallback() {

    }

    public static LoginSignatureVerificationFailedCallback getInstance() {
        return LoginSignatureVerificationFailedCallback.LoginSignatureVerificationFailedCallbackHolder.instance;
    }

    /**
     * Replaces any earlier listener, so only the most recent registration is notified. Passing
     * null stops later notifications.
     */
    public void setLoginSignatureVerificationFailedListener(LoginSignatureVerificationFailedListener loginSignatureVerificationFailedListener) {
        this.mLoginFailedListenerr = loginSignatureVerificationFailedListener;
    }

    /**
     * This overload triggers the event. With no listener registered, the failure is silently
     * dropped.
     */
    public void setLoginSignatureVerificationFailedListener() {
        if(this.mLoginFailedListenerr != null) {
            this.mLoginFailedListenerr.onLoginSignatureVerificationFailedReceived();
        }
    }

    public interface LoginSignatureVerificationFailedListener {
        void onLoginSignatureVerificationFailedReceived();
    }

    private static class LoginSignatureVerificationFailedCallbackHolder {
        private static LoginSignatureVerificationFailedCallback instance = new LoginSignatureVerificationFailedCallback();

        private LoginSignatureVerificationFailedCallbackHolder() {

        }
    }
}
