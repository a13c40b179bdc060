/*
 * Stand-in for the Facebook login SDK's LoginButton: Facebook sign-in can't be had here.
 * A click starts the Facebook sign-in screen for a result, which the registered CallbackManager
 * turns into the callback's onSuccess, onCancel or onError.
 */
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final int REQUEST_CODE = 0xface;

    private List<String> permissions = new ArrayList<>();

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            Context c = getContext();
            while (!(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            Intent intent = new Intent(ACTION_LOGIN);
            intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
            ((Activity) c).startActivityForResult(intent, REQUEST_CODE);
        });
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback);
    }
}
