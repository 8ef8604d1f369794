/*
 * Plays one episode and shows the other episodes of its season. onCreate wires the views, builds a
 * dialog that leads back to the main list and starts LoadEpisodeTask on the site base URL plus the
 * "episodeLink" extra. That task reads the episode id from the fetched page, creates the
 * EpisodeModel and starts LoadEpisodeNavTask, which fetches the season's episode list as JSON and
 * binds it to a grid. Orientation switches between a fullscreen layout in landscape and the normal
 * layout in portrait. Both layouts edit one shared params object, and finished playback closes the
 * activity.
 */
package ru.cylavio.kirillbereza.tskg;

import adapters.SeasonEpisodesAdapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import classes.SeasonEpisodes;

import com.appodeal.ads.InterstitialCallbacks;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import models.EpisodeModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import settings.SiteSettingController;

import views.CustomVideoView;

public class EpisodeActivity extends AppActivity implements MediaPlayer.OnCompletionListener
{
    /**Episode**/
    protected EpisodeModel episode;

    /**Video**/
    protected CustomVideoView mVideoView;

    /**View**/
    protected RelativeLayout mEpisodeWrapper;
    /**
     * Holds this activity so anonymous listeners and the inner tasks can pass it as a Context;
     * inside those classes "this" is the listener or task.
     */
    private EpisodeActivity rootView;
    protected CoordinatorLayout mMainWrapper;
    protected TextView mEpisodeTitle;

    /**Params**/
    protected RelativeLayout.LayoutParams params;

    /**Dialogs**/
    protected AlertDialog dialogBackToList;
    /**
     * Hidden with the title in fullscreen and shown again by exitFullscreen.
     */
    protected AppBarLayout mAppBarLayout;

    /**Episode page load, cancelled when the screen is destroyed**/
    private LoadEpisodeTask loadEpisodeTask;

    /**
     * On create activity
     *
     * @param savedInstanceState
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_episode);
        getCallingActivity();
        this.mEpisodeTitle = (TextView)findViewById(R.id.episodeTitle);
        this.mMainWrapper = (CoordinatorLayout)findViewById(R.id.mainWrapper);
        this.mEpisodeWrapper = (RelativeLayout)findViewById(R.id.episodeWrapper);
        this.mAppBarLayout = (AppBarLayout)findViewById(R.id.app_bar_layout);
        this.mVideoView = (CustomVideoView)findViewById(R.id.episodeVideo);
        // This is the same params object the video view holds, so setFullscreen and exitFullscreen
        // change it in place and then pass it back through setLayoutParams.
        this.params = (RelativeLayout.LayoutParams) this.mVideoView.getLayoutParams();
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.rootView = this;
        this.client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        this.setToolbar(true);
        this.setNavigationDrawer();
        this.setupGoogleApiClient("EpisodeModel Activity");
        // onConfigurationChanged reacts only to later rotations, so an activity created in
        // landscape goes fullscreen here.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullscreen();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(this.getString(R.string.dialog_error_message)).setTitle(this.getString(R.string.dialog_error_title));
        // The button only starts MainActivity; this activity is not finished here.
        builder.setPositiveButton(this.getString(R.string.dialog_error_button_title), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent mainIntent = new Intent(rootView,MainActivity.class);
                startActivity(mainIntent);
            }
        });
        this.dialogBackToList = builder.create();
        // Touching outside cannot dismiss the error dialog, so the user has to pick the button.
        this.dialogBackToList.setCanceledOnTouchOutside(false);

        // The link is appended to the base URL with no separator added, so the combined string
        // must already form a valid page address.
        this.loadEpisodeTask = new LoadEpisodeTask(new SiteSettingController(this).getUrl() + this.getIntent().getStringExtra("episodeLink"));
        // The page is fetched off the main thread; the result is handled in onPostExecute on the
        // UI thread.
        this.loadEpisodeTask.execute();

        this.adsController.show(new InterstitialCallbacks() {
            @Override
            public void onInterstitialLoaded(boolean b) {

            }

            @Override
            public void onInterstitialFailedToLoad() {

            }

            @Override
            public void onInterstitialShown() {

            }

            @Override
            public void onInterstitialClicked() {

            }

            @Override
            public void onInterstitialClosed() {
                // Playback starts once the interstitial is closed.
                mVideoView.start();
            }
        });

        // ProActivity stores the purchased flag as this status; when it is true, playback starts
        // at once without waiting for an ad to close.
        if(this.adsSettingController.getStatus()) {
            this.mVideoView.start();
        }

    }

    /**
     * Override onResume
     * On activity showed
     */
    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * On completion
     *
     * @param v
     */
    @Override
    public void onCompletion(MediaPlayer v)
    {
        // Playback end closes the screen and returns to the previous activity on the back stack.
        this.finish();
    }

    /**
     * on pause activity
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        // Playback is paused when the screen leaves the foreground; onResume does not start it
        // again.
        this.mVideoView.pause();
    }

    /**
     * On configuration changes
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Orientations other than landscape and portrait leave the layout unchanged.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i("screen","onConfigurationChanged");
            setFullscreen();
        } else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            exitFullscreen();
        }
    }

    /**
     * Set fullscreen
     */
    public void setFullscreen()
    {
        Log.i("screen","setFullscreen");
        // The system UI visibility listener exists only from Honeycomb (API 11) on, which is the
        // first level above GINGERBREAD_MR1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            registerSystemUiVisibility();
        }
        setFullscreen(this);
        ActionBar ActionBar = getSupportActionBar();
        if (ActionBar != null) {
            ActionBar.hide();
        }
        this.mEpisodeTitle.setVisibility(View.INVISIBLE);
        this.mAppBarLayout.setVisibility(View.INVISIBLE);
        // With fitsSystemWindows off, the drawer no longer reserves space for the system bars, so
        // content can reach the screen edge.
        this.drawerLayout.setFitsSystemWindows(false);
        // Pinning the video to both the top and the bottom of its parent stretches it to the full
        // height.
        this.params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // Above KitKat, a negative top margin equal to the status bar height pulls the video
            // up under that bar. For example, a 72 px status bar gives margins (0, -72, 0, 0).
            this.params.setMargins(0,getStatusBarHeight() * -1,0,0);
        }
        Log.i("getStatusBarHeight()",String.valueOf(getStatusBarHeight() ));
        Log.i("getStatusBarHeight()",String.valueOf(getStatusBarHeight() * -1));
        this.mVideoView.setLayoutParams(params);
        // Removes the wrapper padding so the video reaches the edges; exitFullscreen puts it back.
        this.mEpisodeWrapper.setPadding(0,0,0,0);
    }

    /**
     * Get status bar height
     * @return height
     */
    public int getStatusBarHeight()
    {
        int result = 0;
        // getIdentifier returns 0 when the system has no such dimension, so the height stays 0 and
        // the fullscreen margin becomes 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Set fullscreen for activity
     * @param activity
     */
    public void setFullscreen(Activity activity)
    {
        // Hide system bars
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            int flags;
            // From KitKat on, immersive sticky mode hides both bars and brings them back only for
            // a short time after a swipe. Older versions hide only the status bar, so the
            // navigation bar stays visible.
            if (isImmersiveAvailable()) {
                flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        // hide navigation bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        // hide nav again on user interaction
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            } else {
                flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        } else {
            // Before Honeycomb, system UI flags do not exist, so the window fullscreen flag is
            // used.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Exit from fullscreen
     */
    public void exitFullscreen()
    {
        Log.i("screen","exitFullscreen");
        // Show the system bars
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            // SYSTEM_UI_FLAG_VISIBLE is 0, which clears every flag set in setFullscreen(Activity).
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        ActionBar ActionBar = getSupportActionBar();
        if (ActionBar != null) {
            ActionBar.show();
        }
        this.mEpisodeTitle.setVisibility(View.VISIBLE);
        this.mAppBarLayout.setVisibility(View.VISIBLE);
        this.drawerLayout.setFitsSystemWindows(true);
        this.params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            this.params.setMargins(0,0,0,0);
        }
        this.mVideoView.setLayoutParams(params);
        // Restores the same activity_horizontal_margin padding on all four sides that
        // setFullscreen removed.
        this.mEpisodeWrapper.setPadding((int)this.getResources().getDimension(R.dimen.activity_horizontal_margin),(int)this.getResources().getDimension(R.dimen.activity_horizontal_margin),(int)this.getResources().getDimension(R.dimen.activity_horizontal_margin),(int)this.getResources().getDimension(R.dimen.activity_horizontal_margin));
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            // Removed after the bars are shown again, so the listener does not push the screen
            // back into fullscreen in portrait.
            unregisterSystemUiVisibility();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void registerSystemUiVisibility() {
        // Since setOnSystemUiVisibilityChangeListener is available and working
        // register a listener to respond to system bars showing/hiding
        View decorView = getWindow().getDecorView();
        // Replaces any earlier listener on the decor view, so calling this more than once keeps a
        // single listener.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Detect when the system bars appear again
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    Log.i("screen","registerSystemUiVisibility");
                    setFullscreen(rootView);
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void unregisterSystemUiVisibility() {
        // Cleanup anything registered in registerSystemUiVisibility method
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
    }

    /**
     * On destroy
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // A load that ends after the screen is gone shows nothing and opens nothing.
        this.loadEpisodeTask.cancel(true);
        // The listener is removed before exitFullscreen clears the system UI flags, so clearing
        // them cannot bring fullscreen back.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            unregisterSystemUiVisibility();
        }
        // Restores the bars and the layout as the screen is destroyed.
        exitFullscreen();
    }

    /**
     * Is immersive
     * @return true or false
     */
    public static boolean isImmersiveAvailable()
    {
        // Immersive flags were added in KitKat (API 19), so this is true from that level on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Load episode info
     */
    private class LoadEpisodeTask extends AsyncTask<View, Void, Document>
    {
        /**Episode link**/
        private String episodeLink;

        /**
         * Constructor
         *
         * @param episodeLink
         */
        LoadEpisodeTask(String episodeLink)
        {
            // The full page address, built from the base URL and the link extra in onCreate.
            this.episodeLink = episodeLink;
        }

        /**
         * do in background
         *
         * @param params
         * @return TSPage or null
         */
        @Override
        protected Document doInBackground(View... params)
        {
            Document TSPage = null;
            try {
                // Performs a GET and parses the HTML. Any IOException leaves the result null,
                // which onPostExecute treats as a failed load.
                TSPage = Jsoup.connect(episodeLink).get();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return TSPage;
        }

        /**
         * On result
         *
         * @param TSPage
         */
        @Override
        protected void onPostExecute(Document TSPage)
        {
            // Three outcomes are possible. With a null page, only the error dialog is shown. With
            // a non-empty episode_id_input value, the id is parsed and, if it is above 0, the
            // model and the season navigation are loaded. With an empty value, the link is handed
            // to SerialActivity.
            Elements episodeIdElement = null;
            String episodeIdValue = null;
            if(TSPage != null) {
                episodeIdElement = TSPage.select("#episode_id_input");
                if(episodeIdElement != null) {
                    // Jsoup's attr on Elements returns "" when no element matched or the attribute
                    // is missing, so a page without the input takes the empty-value path.
                    episodeIdValue = episodeIdElement.attr("value");
                    if(!episodeIdValue.isEmpty()) {
                        int episodeId = Integer.parseInt(episodeIdValue);
                        // Text of the h4 elements directly under .main-container, or "" when none
                        // exist.
                        String seasonInfo = TSPage.select(".main-container > h4").text();
                        // An id of 0 or less skips the model and the navigation, and shows neither
                        // the dialog nor SerialActivity.
                        if(episodeId > 0) {
                            episode = new EpisodeModel(episodeId, seasonInfo, rootView);
                            episode.getInfo();
                            // The id becomes params[0] in LoadEpisodeNavTask, which builds the
                            // nav.json query from it.
                            new LoadEpisodeNavTask(episode).execute(episodeId);
                        }
                    }
                }
                // Reached with an empty value, which means the link points to something other than
                // an episode page. This screen closes and SerialActivity opens with the same link.
                if(episodeIdElement == null || episodeIdValue.isEmpty()){
                    finish();
                    Intent serialIntent = new Intent(rootView,SerialActivity.class);
                    serialIntent.putExtra("episodeLink",getIntent().getStringExtra("episodeLink"));
                    rootView.startActivity(serialIntent);
                    return;
                }
            }
            // Because the empty-value case already returned, this is true only when the page could
            // not be fetched.
            if(TSPage == null || episodeIdElement == null || episodeIdValue.isEmpty()){
                dialogBackToList.show();
            }
        }
    }

    /**
     * Load episodes nav
     */
    private class LoadEpisodeNavTask extends AsyncTask<Integer, String, String>
    {
        /**episode**/
        private EpisodeModel episode;

        /**
         * Constructor
         *
         * @param episode
         */
        public LoadEpisodeNavTask(EpisodeModel episode)
        {
            this.episode = episode;
        }

        /**
         * do in background
         *
         * @param params
         * @return responseString or null
         */
        @Override
        protected String doInBackground(Integer... params) {
            // Returns the body only on HTTP 200. Any other status or any exception returns null,
            // which onPostExecute ignores.
            HttpURLConnection urlConnection = null;
            String responseString = null;

            try {
                // For example, episode id 1234 requests the base URL plus
                // "/show/episode/nav.json?episode=1234".
                URL url = new URL(new SiteSettingController(rootView).getUrl() + "/show/episode/nav.json?episode=" + params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Marks the request as an XMLHttpRequest and asks for a JSON response.
                urlConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/47.0.2526.106 Safari/537.36");
                urlConnection.connect();
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    responseString = readStream(urlConnection.getInputStream());
                }
            } catch (Exception exception)
            {
                exception.getMessage();
                exception.printStackTrace();
            } finally {
                // The finally block closes the connection on both success and failure.
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            return responseString;
        }

        /**
         * read stream
         *
         * @param in
         * @return response string
         */
        @NonNull
        private String readStream(InputStream in)
        {
            BufferedReader reader = null;
            // Lines are joined with no separators, which leaves JSON valid but drops the line
            // breaks from the body.
            StringBuffer response = new StringBuffer();
            try {
                reader = new BufferedReader(new InputStreamReader(in));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return response.toString();
        }

        /**
         * On result
         *
         * @param episodeInfo
         */
        @Override
        protected void onPostExecute(String episodeInfo)
        {
            // Request failed, nothing to show
            if (episodeInfo == null) {
                return;
            }
            try {
                // The body must be a JSON array; anything else throws JSONException, is caught
                // below, and nothing is shown. The parsed array is turned back into a string for
                // Gson.
                JSONArray json = new JSONArray(episodeInfo);
                Gson gson = new Gson();
                // The TypeToken keeps the generic List<SeasonEpisodes> type, which Gson needs to
                // build the list elements.
                Type episodesListType = new TypeToken<List<SeasonEpisodes>>() {}.getType();
                List<SeasonEpisodes> episodesList = gson.fromJson(json.toString(), episodesListType);
                // Looked up in the activity's layout. If the grid is missing, the list is still
                // stored on the model but not displayed.
                GridView mSeasonSeries = (GridView) findViewById(R.id.serial_season_series);
                SeasonEpisodesAdapter seasonEpisodesAdapter = new SeasonEpisodesAdapter(rootView,episodesList);
                // This is the same EpisodeModel that LoadEpisodeTask created and stored in the
                // activity.
                this.episode.setSeasonEpisodes(episodesList);
                if (mSeasonSeries != null) {
                    mSeasonSeries.setAdapter(seasonEpisodesAdapter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
