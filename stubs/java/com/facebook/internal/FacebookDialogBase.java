// Stand-in for the Facebook Android SDK: com.facebook.internal.FacebookDialogBase, the base of the
// SDK's dialogs (ShareDialog, GameRequestDialog). There is no Facebook app or web dialog here:
// show() lets the dialog answer for the user at once (answer(content)), and that answer reaches
// the callback on the main thread through the CallbackManager the dialog was registered with,
// as the dialog activity's result would.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
    private final Activity activity;
    private final int requestCode;
    private CallbackManagerImpl callbackManager;

    protected FacebookDialogBase(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public final void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        this.callbackManager = (CallbackManagerImpl) callbackManager;
        registerCallbackImpl(this.callbackManager, callback);
    }

    protected abstract void registerCallbackImpl(CallbackManagerImpl callbackManager, FacebookCallback<RESULT> callback);

    public int getRequestCode() {
        return requestCode;
    }

    protected Activity getActivityContext() {
        return activity;
    }

    public void show(CONTENT content) {
        final Bundle results = answer(content);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callbackManager != null) {
                    callbackManager.onActivityResult(requestCode,
                            results != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                            results != null ? new Intent().putExtras(results) : null);
                }
            }
        });
    }

    /** The dialog's answer to the content, as its result extras; null when the user cancels. */
    protected abstract Bundle answer(CONTENT content);
}
