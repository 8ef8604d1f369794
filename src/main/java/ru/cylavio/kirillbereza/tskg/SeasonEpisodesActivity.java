/*
 * Shows one season's episodes in a grid, taking the toolbar title and the episode list from the
 * launching intent's "seasonTitle" and "episodesList" extras.
 */
package ru.cylavio.kirillbereza.tskg;

import adapters.SeasonEpisodesAdapter;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;

public class SeasonEpisodesActivity extends AppActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_season_episodes);

        String seasonTitle = getIntent().getStringExtra("seasonTitle");
        // Passed to SeasonEpisodesAdapter unchanged; it is null when the intent lacks this extra.
        ArrayList episodesList = getIntent().getStringArrayListExtra("episodesList");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        setToolbar(true);
        setNavigationDrawer();
        setupGoogleApiClient("SeasonEpisodes Activity");
        actionBar.setTitle(seasonTitle);

        GridView mSeasonSeries = (GridView) findViewById(R.id.season_series);
        SeasonEpisodesAdapter seasonEpisodesAdapter = new SeasonEpisodesAdapter(SeasonEpisodesActivity.this, episodesList);
        // The adapter is attached only when the layout provides the grid.
        if (mSeasonSeries != null) {
            mSeasonSeries.setAdapter(seasonEpisodesAdapter);
        }
    }
}
