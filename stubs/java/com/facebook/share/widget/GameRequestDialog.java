// Stand-in for the Facebook Android SDK: com.facebook.share.widget.GameRequestDialog. The user
// sends the request to the recipients the content names (no recipients: the user cancels); the
// result carries a new request id and those recipients.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {
    private static long requestCount;

    public GameRequestDialog(Activity activity) {
        super(activity, CallbackManagerImpl.RequestCodeOffset.GameRequest.toRequestCode());
    }

    @Override
    protected void registerCallbackImpl(CallbackManagerImpl callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.registerCallback(getRequestCode(), new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                    callback.onSuccess(new Result(data.getExtras()));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    @Override
    protected Bundle answer(GameRequestContent content) {
        // Unlike the SDK's dialog, where the user can pick friends, an empty recipient list counts
        // as a cancel here, and a non-empty one is sent at once.
        if (content == null || content.getRecipients().isEmpty()) {
            return null;
        }
        Bundle results = new Bundle();
        synchronized (GameRequestDialog.class) {
            // Request ids come from a process-wide counter, so the first is 1000000000001, not
            // from Facebook's servers.
            results.putString("request", Long.toString(1_000_000_000_000L + (++requestCount)));
        }
        for (int i = 0; i < content.getRecipients().size(); i++) {
            results.putString("to[" + i + "]", content.getRecipients().get(i));
        }
        return results;
    }

    public static final class Result {
        private final String requestId;
        private final List<String> recipients = new ArrayList<>();

        private Result(Bundle results) {
            requestId = results.getString("request");
            for (int i = 0; results.containsKey("to[" + i + "]"); i++) {
                recipients.add(results.getString("to[" + i + "]"));
            }
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }
}
