/*
 * Loads a category page from the site in the background with Jsoup and turns each .show element
 * into a SerialModel. onCreate wires the list and pull-to-refresh, then starts the first load.
 * Each refresh reruns LoadCategoryTask. The task's result replaces the contents of the shared list
 * the adapter was given, and then the adapter is notified.
 */
package ru.cylavio.kirillbereza.tskg;

import adapters.SerialListAdapter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.util.ArrayList;

import models.SerialModel;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import settings.SiteSettingController;

/**
 * The shows of one category, given by its title and link, as poster cards.
 */
public class CategoryActivity extends AppActivity implements SwipeRefreshLayout.OnRefreshListener {
    protected ArrayList<SerialModel> serialsList = new ArrayList<>();
    protected SerialListAdapter serialListAdapter;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * A path joined to the site address with no separator added, so one of the two must supply the
     * slash.
     */
    protected String categoryLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        setToolbar(true);
        setNavigationDrawer();
        setupGoogleApiClient("Category Activity");
        actionBar.setTitle(getIntent().getStringExtra("categoryTitle"));
        categoryLink = getIntent().getStringExtra("categoryLink");

        RecyclerView mSerialsList = (RecyclerView) findViewById(R.id.newsList);
        mSerialsList.setLayoutManager(new LinearLayoutManager(this));
        serialListAdapter = new SerialListAdapter(serialsList);
        mSerialsList.setAdapter(serialListAdapter);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.blueDark, R.color.blue, R.color.pink);
        // The spinner is turned on by hand because calling onRefresh directly does not show it.
        mSwipeRefreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        new LoadCategoryTask().execute(new SiteSettingController(this).getUrl() + categoryLink);
    }

    private class LoadCategoryTask extends AsyncTask<String, Void, Document> {
        @Override
        protected Document doInBackground(String... params) {
            // A failed download leaves null, which onPostExecute reports with a toast.
            Document categoryPage = null;
            try {
                categoryPage = Jsoup.connect(params[0]).get();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return categoryPage;
        }

        @Override
        protected void onPostExecute(Document categoryPage) {
            // The list is cleared first so a refresh replaces the rows; after a failure it is left
            // empty.
            serialsList.clear();
            if (categoryPage != null) {
                for (Element show : categoryPage.select(".show")) {
                    // attr reads the first img that has a srcset and gives an empty string if none
                    // has one.
                    String imgSrc = show.select("img").attr("srcset");
                    // Strips the " 2x" density descriptor, as on the main page.
                    if (imgSrc.endsWith(" 2x")) {
                        // For "a.jpg 2x" the last three characters are cut, leaving "a.jpg"; any
                        // other ending is kept whole.
                        imgSrc = imgSrc.substring(0, imgSrc.length() - 3);
                    }
                    // The title is the text of .show-title inside a link, and the link is the
                    // first anchor's href; both are empty strings when the element lacks them.
                    serialsList.add(new SerialModel(show.select("a .show-title").text(), show.select("a").attr("href"), imgSrc));
                }
            } else {
                Toast.makeText(CategoryActivity.this, R.string.not_load_new, Toast.LENGTH_LONG).show();
            }
            // The spinner stops and the adapter is notified in both outcomes.
            mSwipeRefreshLayout.setRefreshing(false);
            serialListAdapter.notifyDataSetChanged();
        }
    }
}
