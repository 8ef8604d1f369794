package com.appodeal.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Appodeal SDK (not served): it shows no ad. Each interstitial that is asked
 * for is reported to the listener as shown and then closed, on the main thread.
 */
public class Appodeal {
    public static final int INTERSTITIAL = 3;

    private static InterstitialCallbacks interstitialCallbacks;

    public static void initialize(Activity activity, String appKey, int adTypes) {
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    public static boolean show(Activity activity, int adTypes) {
        final InterstitialCallbacks callbacks = interstitialCallbacks;
        if (callbacks == null || (adTypes & INTERSTITIAL) == 0) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callbacks.onInterstitialShown();
                callbacks.onInterstitialClosed();
            }
        });
        return true;
    }
}
