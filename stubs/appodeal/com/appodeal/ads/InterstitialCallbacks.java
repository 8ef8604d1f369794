package com.appodeal.ads;

/**
 * Stand-in for the Appodeal SDK's interstitial listener (the SDK is not served): the five calls
 * that the app implements.
 */
public interface InterstitialCallbacks {
    void onInterstitialLoaded(boolean isPrecache);

    void onInterstitialFailedToLoad();

    void onInterstitialShown();

    void onInterstitialClicked();

    void onInterstitialClosed();
}
