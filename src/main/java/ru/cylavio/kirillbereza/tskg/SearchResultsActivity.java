/*
 * Runs a show search and lists the matching titles. handleIntent takes the query from a search
 * intent and starts a SearchTask, which downloads the site's whole search list as JSON on a
 * background thread. Back on the main thread, the task keeps only the entries whose title contains
 * the query and puts their titles in the adapter and their links in searchResultList, in the same
 * order. Tapping a row opens SerialActivity with that row's link, and a swipe refresh runs the
 * search again.
 */
package ru.cylavio.kirillbereza.tskg;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import models.SearchItemModel;

import settings.SiteSettingController;

public class SearchResultsActivity extends AppActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Show links, kept in step with the adapter's titles so that one row position indexes both;
     * only SearchTask.onPostExecute fills it.
     */
    protected ArrayList<String> searchResultList = new ArrayList<>();
    protected ArrayAdapter<String> SearchListAdapter;
    protected Activity rootActivity = null;
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        rootActivity = this;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mSwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.refresh);
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        final ListView mSearchList = (ListView) findViewById(R.id.search_list);

        setToolbar(true);
        setNavigationDrawer();
        setupGoogleApiClient("SearchResults Activity");
        actionBar.setTitle(android.R.string.search_go);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.blueDark, R.color.blue, R.color.pink);

        // Posted so that the spinner is turned on once the view has been laid out;
        // SearchTask.onPostExecute turns it off again.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });

        // The adapter starts with its own empty list, and each search clears and refills it.
        SearchListAdapter = new ArrayAdapter<String>(rootActivity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        mSearchList.setAdapter(SearchListAdapter);
        mSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Intent serialIntent = new Intent(rootActivity, SerialActivity.class);
                // For an ArrayAdapter the row id equals its position, so the cast id picks the
                // link stored at the same index as the tapped title.
                serialIntent.putExtra("episodeLink", String.valueOf(searchResultList.get((int) id)));
                startActivity(serialIntent);
            }
        });

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Only search intents start a fetch; the query is trimmed here and is later matched
        // against titles without regard to case.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY).trim();
            Log.i("SearchableActivity", query);
            // Each call starts a new task on the address from SiteSettingController; filtering
            // happens on the device, not on the server.
            new SearchTask(SearchListAdapter, searchResultList, query).execute(new SiteSettingController(this).getUrl() + "/show/search/data.json");
        }
    }

    @Override
    public boolean onSearchRequested() {
        Log.i("onSearchRequested", "onSearchRequested");
        return super.onSearchRequested();
    }

    @Override
    public void onRefresh() {
        // Repeats the search from getIntent(), which onNewIntent replaces with the latest search.
        handleIntent(getIntent());
    }

    /**
     * Fetches the search data off the main thread, then on the main thread replaces the list
     * contents with the titles that contain the query.
     */
    public class SearchTask extends AsyncTask<String, String, String> {
        /**
         * Shadows the activity's field; the constructor sets it to the same adapter that the
         * ListView shows.
         */
        protected ArrayAdapter<String> SearchListAdapter = null;
        protected SearchItemModel[] searchResultModelList = null;
        protected String query = null;

        /**
         * searchResultListArray is not kept; onPostExecute writes the outer searchResultList
         * directly.
         */
        public SearchTask(ArrayAdapter<String> SearchListAdapter, ArrayList<String> searchResultListArray, String query) {
            super();

            this.SearchListAdapter = SearchListAdapter;
            this.query = query;
        }

        /**
         * Returns the response body, or null when the URL is malformed, the connection fails or
         * the status is anything but 200; finally disconnects in every case.
         */
        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            URL url;
            String result = null;
            try {
                url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();

                // These headers ask for a JSON answer and mark the call as an XMLHttpRequest.
                urlConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/47.0.2526.106 Safari/537.36");
                urlConnection.connect();

                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    result = readStream(urlConnection.getInputStream());
                }
            } catch (Exception e) {
                e.getMessage();
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return result;
        }

        /**
         * Joins the lines without separators, which leaves JSON parseable; closing the reader in
         * finally also closes the stream.
         */
        private String readStream(InputStream in) {
            BufferedReader reader = null;
            StringBuilder response = new StringBuilder();
            try {
                reader = new BufferedReader(new InputStreamReader(in));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A read that stops partway is a failed request.
                return null;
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

        @Override
        protected void onPostExecute(String searchJson) {
            // Old rows are cleared first, so a failed refresh shows an empty list rather than
            // stale results.
            searchResultList.clear();
            searchResultModelList = null;
            SearchListAdapter.clear();
            SearchListAdapter.notifyDataSetChanged();
            try {
                searchResultModelList = new Gson().fromJson(searchJson, SearchItemModel[].class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            // a failed request, or an answer that is not a list, leaves nothing to show
            if (searchResultModelList != null) {
                for (SearchItemModel item : searchResultModelList) {
                    // Case-insensitive substring test: the query "night" keeps the title "Long
                    // Night" and drops "Daybreak"; each kept title's link goes to the same index
                    // in searchResultList.
                    if (item.title.toLowerCase().contains(query.toLowerCase())) {
                        SearchListAdapter.add(item.title);
                        searchResultList.add(item.url);
                    }
                }
            } else {
                Toast.makeText(rootActivity, R.string.not_load_new, Toast.LENGTH_LONG).show();
            }
            SearchListAdapter.notifyDataSetChanged();
            // Ends the spinner started in onCreate or by a swipe, whether or not anything loaded.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }
}
