/*
 * Wraps the Appodeal interstitial. show returns at once when the ads setting is on; otherwise it
 * initializes Appodeal with the app key, registers the callbacks and then shows the ad.
 */
package classes;

import android.app.Activity;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;

import ru.cylavio.kirillbereza.tskg.R;

import settings.AdsSettingController;

/**
 * Shows an Appodeal interstitial, unless the pro version has switched ads off.
 */
public class AdsController {
    private Activity activity;
    private AdsSettingController adsSettingController;

    public AdsController(Activity activity) {
        this.activity = activity;
        this.adsSettingController = new AdsSettingController(activity);
    }

    public void show(InterstitialCallbacks callbacks) {
        // When ads are off the callbacks are never called, so callers must not wait on them to
        // continue.
        if (adsSettingController.getStatus()) {
            return;
        }
        Appodeal.initialize(activity, activity.getString(R.string.appodeal_app_key), Appodeal.INTERSTITIAL);
        Appodeal.setInterstitialCallbacks(callbacks);
        Appodeal.show(activity, Appodeal.INTERSTITIAL);
    }
}
