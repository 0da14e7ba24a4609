// Stand-in for Google Mobile Ads: com.google.android.gms.ads.MobileAds. Initialization needs no
// network here and completes on the main thread.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

public class MobileAds {
    private static boolean initialized;

    private MobileAds() {
    }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        StandInAd.post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                if (listener != null) {
                    listener.onInitializationComplete(new InitializationStatus() {
                        @Override
                        public Map<String, ?> getAdapterStatusMap() {
                            // The status map is always empty here, where the SDK lists each
                            // mediation adapter's state.
                            return Collections.emptyMap();
                        }
                    });
                }
            }
        });
    }

    public static void initialize(Context context) {
        initialize(context, null);
    }
}
