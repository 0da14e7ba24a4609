// Stand-in for the Facebook Android SDK: com.facebook.login.widget.LoginButton, a button a layout
// holds; its label follows whether a Facebook token is current.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;

public class LoginButton extends Button {
    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getText() == null || getText().length() == 0) {
            setText(AccessToken.getCurrentAccessToken() != null ? "Log out" : "Continue with Facebook");
        }
    }
}
