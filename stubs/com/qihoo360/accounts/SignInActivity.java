package com.qihoo360.accounts;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the account SDK's sign-in page. The stand-in has signed the named account in
 * before the page shows (SignInService.requestSignIn), so the page closes at once and the screen
 * that asked for the sign-in comes back (its onResume goes on with what it asked for).
 */
public class SignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
