/*
 * Welcome screen that defers entirely to KidSeatBaseActivity's onCreate and sets no layout of its
 * own.
 */
package com.qihoo.seat.childseatlib.ui.activity;

import android.os.Bundle;

import com.qihoo.seat.kidwidgetlib.base.KidSeatBaseActivity;

public class KidSeatWelcomeActivity extends KidSeatBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
