package com.qihoo360.accounts;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the maker's account (sign-in) SDK, which runs in its own "com.qihoo360.accounts"
 * process and is served by no registry. It keeps the signed-in user in private preferences and
 * offers no sign-in page: there is no account server here, so a sign-in request is refused and
 * the user stays signed out until {@link #signIn} is given a user.
 */
public class SignInService {

    /** The signed-in user as the account server hands it out. */
    public static class User {
        public String qid;
        public String userName;
        public String nickName;
        public String q;
        public String t;
        public String mobile;
        public String avatarUrl;
    }

    private static final String PREFS = "sign_in_service";
    private final SharedPreferences prefs;

    public SignInService(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Returns the stored user, or null when signed out. */
    public User getUser() {
        String qid = prefs.getString("qid", null);
        if (qid == null) {
            return null;
        }
        User user = new User();
        user.qid = qid;
        user.userName = prefs.getString("userName", null);
        user.nickName = prefs.getString("nickName", null);
        user.q = prefs.getString("q", null);
        user.t = prefs.getString("t", null);
        user.mobile = prefs.getString("mobile", null);
        user.avatarUrl = prefs.getString("avatarUrl", null);
        return user;
    }

    public void signIn(User user) {
        prefs.edit().putString("qid", user.qid).putString("userName", user.userName)
                .putString("nickName", user.nickName).putString("q", user.q).putString("t", user.t)
                .putString("mobile", user.mobile).putString("avatarUrl", user.avatarUrl).apply();
    }

    public void signOut() {
        prefs.edit().clear().apply();
    }

    /** No account server is reachable here: every sign-in request is refused. */
    public boolean requestSignIn() {
        return false;
    }
}
