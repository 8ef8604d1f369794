/*
 * Shows one show's page: its title, description, poster and seasons with their episodes. The page
 * link comes from the intent, or else from the private preferences that onPause writes.
 * LoadSerialTask fetches and parses the HTML with Jsoup, fills seasonsList for the RecyclerView's
 * adapter, sets the toolbar title and starts DownloadImageTask for the poster. The floating button
 * stores the show in the favourites database, using the title and poster path that the parsed page
 * supplied.
 */
package ru.cylavio.kirillbereza.tskg;

import DBSchema.FavouritesDBHandler;

import adapters.SerialSeasonsAdapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import classes.DividerItemDecoration;
import classes.SeasonEpisodes;
import classes.SerialSeasons;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import libs.LinearLayoutManagerCustom;

import models.SerialModel;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import settings.SiteSettingController;

public class SerialActivity extends AppActivity {
    protected ImageView mImageView;
    protected RecyclerView mSerialSeasons;
    protected LinearLayoutManager mLayoutManager;
    protected SerialSeasonsAdapter serialSeasonsAdapter;
    /**
     * Holds SerialSeasons; the adapter gets this same list object, so appending to it and then
     * calling notifyDataSetChanged updates the view.
     */
    protected ArrayList seasonsList = new ArrayList();
    protected FloatingActionButton mFab;
    protected SerialActivity rootActivity;
    private SharedPreferences mSettings;
    /**
     * Page path relative to the site address; it comes from the intent, the preferences or saved
     * state, and onPause writes it back.
     */
    String episodeLink = null;
    /**
     * Poster path parsed from the page; it stays null until the page loads, which keeps the
     * favourites button from acting.
     */
    String serialImg = null;

    /**
     * Name of the private preferences file that holds the last link, under the key below.
     */
    public static final String APP_PREFERENCES = "episodeInfo";
    public static final String APP_PREFERENCES_EPISODE_LINK = "episodeLink";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_serial);
        mImageView = (ImageView) findViewById(R.id.serial_img);
        mSerialSeasons = (RecyclerView) findViewById(R.id.my_recycler_view);
        mFab = (FloatingActionButton) findViewById(R.id.fab);
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        setToolbar(true);
        setNavigationDrawer();
        setupGoogleApiClient("Serial Activity");

        rootActivity = this;
        Intent intent = getIntent();
        if (intent != null) {
            episodeLink = intent.getStringExtra("episodeLink");
        }

        // With no link in the intent, the link last saved by onPause is used.
        if (episodeLink == null) {
            getSharedEpisodeLink();
        }

        // With no link from either source, no page is fetched and no adapter is set.
        if (episodeLink != null) {
            // The task's onPostExecute runs on the main thread only after onCreate returns, so
            // serialSeasonsAdapter, created below, exists by then.
            new LoadSerialTask(new SiteSettingController(this).getUrl() + episodeLink).execute();
            mLayoutManager = new LinearLayoutManagerCustom(this);
            mSerialSeasons.setLayoutManager(mLayoutManager);
            serialSeasonsAdapter = new SerialSeasonsAdapter(seasonsList);
            mSerialSeasons.setAdapter(serialSeasonsAdapter);
            mSerialSeasons.setItemAnimator(new DefaultItemAnimator());
            mSerialSeasons.addItemDecoration(new DividerItemDecoration(this));
        }

        // Favourites are keyed by the toolbar title. If a show with that title is already stored,
        // only the error message is shown. Until the page has loaded there is no show to add.
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (serialImg == null) {
                    return;
                }
                FavouritesDBHandler db = new FavouritesDBHandler(rootActivity);
                String serialTitle = String.valueOf(toolbar.getTitle());
                SerialModel serial = db.getSerialByTitle(serialTitle);
                int snackbarMessage = R.string.serial_fab_message_error;

                if (serial == null) {
                    // Stores the relative page link and the poster path without the host; the
                    // title comes from the toolbar.
                    db.addSerial(new SerialModel(serialTitle, episodeLink, serialImg));
                    snackbarMessage = R.string.serial_fab_message_success;
                }

                Snackbar.make(view, snackbarMessage, Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the shown link so that a later start without an extra reopens this show.
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(APP_PREFERENCES_EPISODE_LINK, episodeLink).apply();
    }

    private void getSharedEpisodeLink() {
        // The key is checked first, and the default of null is never reached when it is present.
        if (mSettings.contains(APP_PREFERENCES_EPISODE_LINK)) {
            episodeLink = mSettings.getString(APP_PREFERENCES_EPISODE_LINK, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page fetch was started in onCreate. Only a screen without a link takes the saved one,
        // so the show opened with a link stays the one that onPause writes.
        if (episodeLink == null) {
            getSharedEpisodeLink();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Keeps the link across recreation of the activity, alongside the copy in preferences.
        savedInstanceState.putString(APP_PREFERENCES_EPISODE_LINK, episodeLink);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so the restored link updates the field that onPause and the
        // favourites button use, not the fetch already started.
        episodeLink = savedInstanceState.getString(APP_PREFERENCES_EPISODE_LINK);
    }

    /**
     * Downloads the poster off the main thread and shows it scaled to the screen width.
     */
    protected class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... urls) {
            return loadImageFromNetwork(urls[0]);
        }

        private Bitmap loadImageFromNetwork(String url) {
            Bitmap bitmap = null;
            // Try-with-resources closes the stream; any failure, including a failed cast or
            // decode, leaves the bitmap null.
            try (InputStream in = (InputStream) new URL(url).getContent()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // the image could not be loaded
            if (result == null) {
                return;
            }

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            double coeff = 1.06;
            // The height works out to width × 1.06 × imageHeight ÷ imageWidth, so the aspect ratio
            // is kept. For a 1080 px screen and a 300×450 image, the new width is (int) 1144.8 =
            // 1144 and the height is (int) 1717.2 = 1717.
            int height = (int) (((dm.widthPixels * result.getHeight()) * (coeff * coeff)) / (result.getWidth() * coeff));
            Bitmap pq = Bitmap.createScaledBitmap(result, (int) (dm.widthPixels * coeff), height, true);

            mImageView.setImageBitmap(pq);
        }
    }

    /**
     * Fetches and parses the show page, then, on the main thread, fills the header views and the
     * season list.
     */
    private class LoadSerialTask extends AsyncTask<View, Void, Document> {
        private String episodeLink;

        LoadSerialTask(String episodeLink) {
            this.episodeLink = episodeLink;
        }

        @Override
        protected Document doInBackground(View... params) {
            Document TSPage = null;
            try {
                // Any IOException leaves the document null, and onPostExecute then changes
                // nothing.
                TSPage = Jsoup.connect(episodeLink).get();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return TSPage;
        }

        @Override
        protected void onPostExecute(Document TSPage) {
            if (TSPage != null) {
                Elements mainContainerElement = TSPage.select(".main-container");
                // Each direct-child section of the main container is one season.
                Elements seasonEl = mainContainerElement.select("> section");
                String serialTitle = mainContainerElement.select("#h-show-title").text();
                // Joins the text of the odd-positioned paragraphs in the direct .clearfix child.
                String serialDesc = mainContainerElement.select("> .clearfix > p:nth-child(2n-1)").text();
                // attr gives an empty string when no poster matches, so after any parsed page
                // serialImg is non-null and the favourites button acts.
                serialImg = mainContainerElement.select(".show-poster").attr("srcset");

                // Drops the density suffix: "/img/p.jpg 2x" becomes "/img/p.jpg".
                if (serialImg.endsWith(" 2x")) {
                    serialImg = serialImg.substring(0, serialImg.length() - 3);
                }

                ActionBar actionBar = getSupportActionBar();
                TextView mSerialDesc = (TextView) findViewById(R.id.serial_desc);
                CardView mSerialDescWrapper = (CardView) findViewById(R.id.serial_desc_wrapper);

                if (actionBar != null) {
                    actionBar.setTitle(serialTitle);
                }

                // The FAB reads this title as the favourites key.
                toolbar.setTitle(serialTitle);

                // The description card is hidden when the page has no description text.
                if (serialDesc.length() > 0) {
                    mSerialDescWrapper.setVisibility(View.VISIBLE);
                    mSerialDesc.setText(serialDesc);
                } else {
                    mSerialDescWrapper.setVisibility(View.GONE);
                }

                // The poster path is relative, so the site address is put in front of it.
                new DownloadImageTask().execute(new SiteSettingController(rootActivity).getUrl() + serialImg);

                // Each season's title comes from its direct h3, and each list item's .episode link
                // gives an episode title and href.
                for (Element season : seasonEl) {
                    ArrayList seasonEpisodesList = new ArrayList();
                    Elements seasonSeriesEls = season.select(".pagination-season > li");
                    String seasonTitle = season.select("> h3").text();

                    for (Element series : seasonSeriesEls) {
                        Elements link = series.select(".episode");
                        String episodeTitle = link.text();
                        String episodeHref = link.attr("href");

                        seasonEpisodesList.add(new SeasonEpisodes(episodeTitle, episodeHref));
                    }

                    seasonsList.add(new SerialSeasons(seasonTitle, seasonEpisodesList));
                }

                // One notification after all seasons have been added redraws the list once.
                serialSeasonsAdapter.notifyDataSetChanged();
            }
        }
    }
}
