package com.facebook.login;

import android.content.Intent;

import com.facebook.FacebookCallback;

import callback.CallbackHandler;

/**
 * Stand-in for the Facebook SDK's login result callback (the one LoginManager.registerCallback
 * registers): hands the login activity's result to the real LoginManager, which reports it to the
 * screen's FacebookCallback.
 */
public class LoginCallback implements CallbackHandler {

    private final LoginManager loginManager;
    private final FacebookCallback<LoginResult> callback;

    public LoginCallback(LoginManager loginManager, FacebookCallback<LoginResult> callback) {
        this.loginManager = loginManager;
        this.callback = callback;
    }

    @Override
    public boolean onActivityResult(int resultCode, Intent data) {
        return loginManager.onActivityResult(resultCode, data, callback);
    }
}
