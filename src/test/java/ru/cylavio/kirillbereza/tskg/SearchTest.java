/*
 * Tests the search results screen against the local site server. search builds a search intent and
 * holds the server so the screen's spinner can be seen starting. It then releases the server and
 * waits for the spinner to stop, returning a screen whose results are already applied. The first
 * test submits a query from the main toolbar, checks the results, repeats a new query through pull
 * to refresh, and opens a result. The second test checks empty results both for no match and for a
 * page with no result list.
 */
package ru.cylavio.kirillbereza.tskg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import settings.SiteSettingController;

public class SearchTest extends SiteTestCase {

    static SearchResultsActivity search(String query) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultsActivity.class)
                .setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        // The spinner turns on after the first layout, which comes before the site's answer.
        site.hold();
        SearchResultsActivity activity = Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.refresh);
        // Without the hold, a fast answer could end the load before the spinner is seen, and the
        // wait for it to stop would pass at once with nothing loaded.
        waitFor(refresh::isRefreshing);
        site.release();
        waitFor(() -> !refresh.isRefreshing());
        return activity;
    }

    @Test
    public void theToolbarSearchListsMatchingShowsThatOpenTheirPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MenuItem searchItem = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        // Expands the toolbar search and submits a query with surrounding spaces and capitals. The
        // single expected match shows that the search tolerates both.
        searchItem.expandActionView();
        ((SearchView) MenuItemCompat.getActionView(searchItem)).setQuery(" ДОЖДЕЙ ", true);

        // Consumes the intent the submit started and passes its query to search, so the results
        // screen receives the query exactly as it was sent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, intent.getAction());
        SearchResultsActivity results = search(intent.getStringExtra(SearchManager.QUERY));
        ListView list = (ListView) results.findViewById(R.id.search_list);
        assertEquals(Collections.singletonList("Город дождей"), texts(list));

        // A second search on this screen is the one that pull to refresh repeats.
        results.onNewIntent(new Intent(intent).putExtra(SearchManager.QUERY, "поезд"));
        // Lets the load for the new query finish first, so the refresh below repeats the latest
        // query and not the first one.
        waitForTasks();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) results.findViewById(R.id.refresh);
        refresh.setRefreshing(true);
        results.onRefresh();
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(Collections.singletonList("Последний поезд"), texts(list));

        // Clicking the only result opens the show page with its link.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertOpened(results, SerialActivity.class, "/show/last-train");
    }

    @Test
    public void aQueryMatchingNothingOrAnAnswerThatIsNoListLeavesTheListEmpty() throws Exception {
        // A query that matches nothing on the site gives an empty adapter and a stopped spinner.
        SearchResultsActivity results = search("нет такого сериала");
        assertEquals(0, ((ListView) results.findViewById(R.id.search_list)).getAdapter().getCount());
        assertFalse(((SwipeRefreshLayout) results.findViewById(R.id.refresh)).isRefreshing());

        // Points the site setting at a server that answers every path with a plain page, then
        // rebuilds the screen from the same intent so the same query goes there.
        new SiteSettingController(RuntimeEnvironment.getApplication()).setUrl(answering("<html><body>Сайт на ремонте</body></html>"));
        results = Robolectric.buildActivity(SearchResultsActivity.class, results.getIntent()).setup().get();
        // Waits for the queued load and for its result to be applied; the empty list then shows
        // that an answer without results adds nothing.
        waitForTasks();
        assertEquals(0, ((ListView) results.findViewById(R.id.search_list)).getAdapter().getCount());
    }
}
