/*
 * Tests navigation from main screen cards to episode and show pages, the show page with its
 * seasons and favourite button, and a season's episode grid. link builds an intent that carries a
 * page link under the episodeLink extra, the same key that assertOpened reads. openShow starts a
 * show screen and waits until both its seasons and its poster have loaded. The favourites test
 * also shows that the show page, when started without a link, falls back to the show it opened
 * last.
 */
package ru.cylavio.kirillbereza.tskg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import adapters.SerialSeasonsListAdapter;

import classes.SerialSeasons;

import DBSchema.FavouritesDBHandler;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ShowAndEpisodeTest extends SiteTestCase {

    static Intent link(Class<?> screen, String link) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("episodeLink", link);
    }

    static SerialActivity openShow(Intent intent) throws InterruptedException {
        SerialActivity serial = Robolectric.buildActivity(SerialActivity.class, intent).setup().get();
        RecyclerView seasons = (RecyclerView) serial.findViewById(R.id.my_recycler_view);
        // The poster and the season list load separately, so both are awaited before the screen
        // counts as ready.
        waitFor(() -> seasons.getChildCount() > 0 && ((ImageView) serial.findViewById(R.id.serial_img)).getDrawable() != null);
        return serial;
    }

    @Test
    public void mainScreenCardsOpenTheEpisodeAndTheShow() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> MainActivityTest.section(main, 1).getChildCount() > 0 && MainActivityTest.section(main, 2).getChildCount() > 0);

        // A first-section card opens the episode page, while a second-section card opens the show
        // page, each with its own link.
        MainActivityTest.section(main, 1).getChildAt(0).performClick();
        assertOpened(main, EpisodeActivity.class, "/show/northern-lights/1/2");

        MainActivityTest.section(main, 2).getChildAt(1).performClick();
        assertOpened(main, SerialActivity.class, "/show/kitchen-rules");
    }

    @Test
    public void showPageListsSeasonsAndAddsToFavouritesOnce() throws Exception {
        ActivityController<SerialActivity> controller = Robolectric.buildActivity(SerialActivity.class,
                link(SerialActivity.class, "/show/northern-lights")).setup();
        SerialActivity serial = controller.get();
        // The show screen counts as loaded once both seasons are listed, and the title and
        // description are checked only after that.
        waitFor(() -> ((RecyclerView) serial.findViewById(R.id.my_recycler_view)).getChildCount() == 2);

        assertEquals("Северное сияние", serial.getSupportActionBar().getTitle().toString());
        assertTrue(texts(serial.findViewById(R.id.serial_desc_wrapper)).get(0).startsWith("Смотритель маяка"));
        assertEquals(Arrays.asList("Сезон 1", "Сезон 2"), texts(serial.findViewById(R.id.my_recycler_view)));

        // The first tap must report success. Waiting for the message to disappear keeps its text
        // from satisfying the check after the second tap.
        serial.findViewById(R.id.fab).performClick();
        waitFor(() -> texts(serial.getWindow().getDecorView()).contains(serial.getString(R.string.serial_fab_message_success)));
        waitFor(() -> !texts(serial.getWindow().getDecorView()).contains(serial.getString(R.string.serial_fab_message_success)));
        serial.findViewById(R.id.fab).performClick();
        waitFor(() -> texts(serial.getWindow().getDecorView()).contains(serial.getString(R.string.serial_fab_message_error)));
        // Two taps leave a single stored row, and that row is saved under the page link.
        assertEquals(1, new FavouritesDBHandler(serial).getAllSerials().size());
        assertEquals("/show/northern-lights", new FavouritesDBHandler(serial).getSerialByTitle("Северное сияние").getUrl());

        // Opened again without a link, the page shows the last show, which it adds with its link.
        controller.pause().stop().destroy();
        Robolectric.buildActivity(SerialActivity.class, link(SerialActivity.class, "/show/city-of-rain")).setup().pause().stop().destroy();
        SerialActivity again = openShow(new Intent(RuntimeEnvironment.getApplication(), SerialActivity.class));
        assertEquals("Город дождей", again.getSupportActionBar().getTitle().toString());
        // Tapping the button on the recovered screen stores that show under its own link.
        again.findViewById(R.id.fab).performClick();
        assertEquals("/show/city-of-rain", new FavouritesDBHandler(serial).getSerialByTitle("Город дождей").getUrl());
    }

    @Test
    public void seasonCardOpensItsEpisodesAndAnEpisodeCellOpensThePlayer() throws Exception {
        SerialActivity serial = openShow(link(SerialActivity.class, "/show/city-of-rain"));
        ((RecyclerView) serial.findViewById(R.id.my_recycler_view)).getChildAt(0).performClick();

        // The season card started a season screen, titled with the season's name.
        SeasonEpisodesActivity season = startNext(serial);
        assertEquals("Сезон 1", season.getSupportActionBar().getTitle().toString());
        GridView episodes = (GridView) season.findViewById(R.id.season_series);
        waitFor(() -> episodes.getChildCount() == 2);
        assertEquals(Arrays.asList("Серия 1", "Серия 2"), texts(episodes));

        // The second cell opens the player with the link for episode 2 of season 1.
        episodes.getChildAt(1).performClick();
        assertOpened(season, EpisodeActivity.class, "/show/city-of-rain/1/2");

        // The list form of the season cards shows each season's grid.
        View row = new SerialSeasonsListAdapter(serial, new ArrayList<>(Arrays.asList(new SerialSeasons("Сезон 1", new ArrayList<>()))))
                .getView(0, null, new ListView(serial));
        // The row's first text is the season title, and its grid has an adapter even with an empty
        // episode list.
        assertEquals("Сезон 1", texts(row).get(0));
        assertNotNull(((GridView) row.findViewById(R.id.season_series)).getAdapter());
    }
}
