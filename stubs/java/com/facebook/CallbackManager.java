// Stand-in for the Facebook Android SDK: com.facebook.CallbackManager. An activity forwards its
// onActivityResult here; the login and the dialogs register their callbacks in it by request code.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
