package settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The address of the site that every page, JSON and image is read from.
 */
public class SiteSettingController {
    public static final String APP_SITE="site";
    public static final String APP_SITE_URL="url";
    public static final String DEFAULT_URL="https://www.ts.kg";
    private SharedPreferences mSettings;
    public SiteSettingController(Context context) {
        mSettings=context.getSharedPreferences(APP_SITE,Context.MODE_PRIVATE);
    }
    public String getUrl(){
        return mSettings.getString(APP_SITE_URL,DEFAULT_URL);
    }
    public void setUrl(String url){
        mSettings.edit().putString(APP_SITE_URL,url).apply();
    }
}
