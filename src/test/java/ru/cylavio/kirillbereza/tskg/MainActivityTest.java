/*
 * Checks the main screen's four fragment sections, first against the local site server and then
 * against an address nothing listens on. section maps a one-based section number to the fragment
 * at that index in the fragment manager and returns that fragment's list, so it relies on the
 * fragments being added in section order. The first test waits for all sections to fill, checks
 * their texts and HD badges, and runs a pull to refresh. The second test counts the error toasts.
 */
package ru.cylavio.kirillbereza.tskg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import settings.SiteSettingController;

public class MainActivityTest extends SiteTestCase {

    /**
     * Number 1 picks fragment index 0, and a number beyond the fragment count throws
     * IndexOutOfBoundsException. The fragment's view must already exist, or getView returns null
     * and the lookup fails.
     */
    static RecyclerView section(MainActivity activity, int number) {
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(number - 1);
        return (RecyclerView) fragment.getView().findViewById(R.id.newsList);
    }

    @Test
    public void sectionsListTheSiteNewsShowsAndCategories() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> section(activity, 4).getChildCount() > 0 && section(activity, 1).getChildCount() > 0
                && section(activity, 2).getChildCount() > 0 && section(activity, 3).getChildCount() > 0);

        assertEquals(Arrays.asList("Северное сияние — Сезон 1, Серия 2", "Город дождей — Сезон 1, Серия 2", "Последний поезд"),
                texts(section(activity, 1)));
        // The HD badge is visible on the first news card and gone on the second, so it follows
        // each card's data and is not fixed by the layout.
        assertEquals(View.VISIBLE, section(activity, 1).getChildAt(0).findViewById(R.id.is_hd).getVisibility());
        assertEquals(View.GONE, section(activity, 1).getChildAt(1).findViewById(R.id.is_hd).getVisibility());
        assertEquals(Arrays.asList("Северное сияние", "Правила кухни"), texts(section(activity, 2)));
        assertEquals(Arrays.asList("Город дождей", "Последний поезд"), texts(section(activity, 3)));
        assertEquals(Arrays.asList("Драмы", "Комедии", "Детективы"), texts(section(activity, 4)));

        // Pull to refresh loads the section again in place of what it listed.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.getSupportFragmentManager().getFragments().get(1).getView();
        // Sets the spinner on before calling the second fragment's refresh listener directly, so
        // the wait below sees it switch off when the reload ends.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) activity.getSupportFragmentManager().getFragments().get(1)).onRefresh();
        waitFor(() -> !refresh.isRefreshing());
        // Section 2 still holds two items after the reload, so the reload replaced the list rather
        // than appending to it.
        assertEquals(2, section(activity, 2).getAdapter().getItemCount());
    }

    @Test
    public void failedLoadShowsEachSectionsToast() throws Exception {
        // Binding to port 0 takes a free port, which is released when the socket closes, so later
        // connections to it are refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        new SiteSettingController(RuntimeEnvironment.getApplication()).setUrl("http://127.0.0.1:" + closedPort);
        Robolectric.buildActivity(MainActivity.class).setup();
        // All four sections are expected to toast. The loop below checks only that each of the
        // three listed messages appeared at least once among those toasts.
        waitFor(() -> ShadowToast.shownToastCount() == 4);

        List<String> expected = Arrays.asList(RuntimeEnvironment.getApplication().getString(R.string.not_load_news),
                RuntimeEnvironment.getApplication().getString(R.string.not_load_new),
                RuntimeEnvironment.getApplication().getString(R.string.not_load_categories));
        for (String message : expected) {
            assertTrue(message, ShadowToast.showedToast(message));
        }
    }
}
