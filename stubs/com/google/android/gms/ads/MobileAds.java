// Stand-in for Google Mobile Ads' MobileAds. There is no ad server here: every load fails, on the
// main looper, as a failed load does on a phone.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {
    /** The error code of a request that no ad network answered. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    public static void initialize(Context context) {
    }

    /** Reports the failed load of a request to its callback, later, on the main thread. */
    public static void failLoad(Runnable reportFailure) {
        new Handler(Looper.getMainLooper()).post(reportFailure);
    }

    public static LoadAdError noAdServer() {
        return new LoadAdError(ERROR_CODE_NETWORK_ERROR, "No ad server is reachable: the ad service is a stand-in");
    }
}
