// Stand-in for the Facebook Android SDK: com.facebook.FacebookActivity, the activity that hosts
// the SDK's login and dialog screens. The stand-in's login and dialogs answer without a screen,
// so when it is started it has nothing to show and closes as cancelled.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class FacebookActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
