// Stand-in for the Facebook Android SDK: com.facebook.share.widget.ShareDialog. It shares links and
// photos; the share is posted at once for the stand-in account and reported with a new post id.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.internal.StandInAccount;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {
    private static int postCount;

    public enum Mode {
        AUTOMATIC,
        NATIVE,
        WEB,
        FEED
    }

    public ShareDialog(Activity activity) {
        super(activity, CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode());
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return ShareLinkContent.class.isAssignableFrom(contentType)
                || SharePhotoContent.class.isAssignableFrom(contentType);
    }

    /**
     * The mode is ignored, unlike the SDK, where it chooses among the native app, web and feed
     * dialogs.
     */
    public void show(ShareContent content, Mode mode) {
        show(content);
    }

    @Override
    protected void registerCallbackImpl(CallbackManagerImpl callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(getRequestCode(), new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    callback.onSuccess(new Sharer.Result(data.getStringExtra("postId")));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    @Override
    protected Bundle answer(ShareContent content) {
        if (content == null || !canShow(content.getClass())) {
            return null;
        }
        Bundle results = new Bundle();
        synchronized (ShareDialog.class) {
            // Post ids are the account id, an underscore and a counter starting at 1, so
            // 10000000001_1 is the first by default.
            results.putString("postId", StandInAccount.id() + "_" + (++postCount));
        }
        return results;
    }
}
