package com.qihoo360.accounts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.dr.utils.BroadcastUtils;

/**
 * Stand-in for the maker's account (sign-in) SDK, which runs in its own "com.qihoo360.accounts"
 * process and is served by no registry. It keeps the signed-in user in private preferences.
 * There is no account server: a sign-in request signs in the account that the "user" setting
 * (system property, the launcher's -Duser=NAME) names, with an id and tokens made from the name,
 * and is refused when none is named; binding a phone binds the number the "mobile" setting names.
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
    private final Context context;
    private final SharedPreferences prefs;

    public SignInService(Context context) {
        this.context = context.getApplicationContext();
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

    /** The account keeps the user's new nickname. */
    public void setNickName(String nickName) {
        prefs.edit().putString("nickName", nickName).apply();
    }

    /**
     * Signs in the account the "user" setting names and tells the app that the account changed;
     * the sign-in page then shows and closes, so the screen that asked comes back. False (nothing
     * happens) when no account is named.
     */
    public boolean requestSignIn() {
        String name = System.getProperty("user");
        if (name == null || name.isEmpty()) {
            return false;
        }
        User user = new User();
        user.qid = name;
        user.userName = name;
        user.nickName = name;
        user.q = "Q-" + name;
        user.t = "T-" + name;
        signIn(user);
        BroadcastUtils.sendBroadcast(context, new Intent(BroadcastUtils.ACTION_ACCOUNT));
        context.startActivity(new Intent(context, SignInActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    /**
     * Binds the phone number that the "mobile" setting (the launcher's -Dmobile=NUMBER) names to
     * the signed-in account; once bound, the screen that asked hears its action (a local
     * broadcast, sent after the request returns as the bind page would). False (nothing happens)
     * when nobody is signed in or no number is named.
     */
    public boolean requestBindMobile(final String action) {
        String mobile = System.getProperty("mobile");
        User user = getUser();
        if (user == null || mobile == null || mobile.isEmpty()) {
            return false;
        }
        user.mobile = mobile;
        signIn(user);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BroadcastUtils.sendBroadcast(context, new Intent(action));
            }
        });
        return true;
    }
}
