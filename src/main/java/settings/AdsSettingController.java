/*
 * Persists one ad-disabling flag in the private preferences file "purchases", so it survives app
 * restarts.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

public class AdsSettingController {
    public static final String APP_PURCHASES="purchases";
    public static final String APP_PURCHASES_DISABLE_ADS="disable_ads";
    private SharedPreferences mSettings;
    public AdsSettingController(Context context) {
        mSettings=context.getSharedPreferences(APP_PURCHASES,Context.MODE_PRIVATE);
    }
    public Boolean getStatus(){
        // Defaults to false until setStatus has written the key.
        Boolean disableAds=mSettings.getBoolean(APP_PURCHASES_DISABLE_ADS,false);
        return disableAds;
    }
    public void setStatus(Boolean status){
        SharedPreferences.Editor editor=mSettings.edit();
        // apply() saves to disk in the background, but a later getStatus call sees the new value
        // at once.
        editor.putBoolean(APP_PURCHASES_DISABLE_ADS,status).apply();
    }
}
