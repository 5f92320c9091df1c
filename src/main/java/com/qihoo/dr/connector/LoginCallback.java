/*
 * Receives the parsed result of a camera login or handshake.
 */
package com.qihoo.dr.connector;

import com.qihoo.dr.pojo.LoginResponse;

public interface LoginCallback {
    void onLoginResult(LoginResponse loginResponse);
}
