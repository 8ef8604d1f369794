/*
 * Drives the favourites and category screens end to end under Robolectric against the local site
 * server. The favourites test writes three shows straight into the favourites database and reaches
 * the favourites screen through the navigation drawer. It then checks the listing order, that the
 * remove button is drawn over a poster, that a card opens its show, and that cards are removed one
 * at a time, including when the row is already gone. The category test opens the first card of the
 * main screen's fourth section and checks the category screen that card starts. Two static helpers
 * move through the drawer and read stored titles back.
 */
package ru.cylavio.kirillbereza.tskg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import DBSchema.FavouritesDBHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import models.SerialModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

public class FavouritesAndCategoriesTest extends SiteTestCase {

    /**
     * Clicks the drawer item on the current screen and starts, through startNext, the activity
     * that click asked for. It then asserts that the new screen's own drawer marks the same item
     * as checked, so each screen must highlight its entry itself. The caller's assignment fixes T,
     * so a mismatched screen type fails with a ClassCastException at the call.
     */
    static <T extends AppActivity> T fromDrawer(AppActivity from, int item) {
        ((NavigationView) from.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        T screen = startNext(from);
        assertTrue(((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().findItem(item).isChecked());
        return screen;
    }

    /**
     * Gathers the title of each stored favourite in the order getAllSerials returns them, so a
     * test can compare storage with the list on screen.
     */
    static List<String> titles(FavouritesDBHandler db) {
        List<String> titles = new ArrayList<>();
        for (SerialModel serial : db.getAllSerials()) {
            titles.add(serial.getTitle());
        }
        return titles;
    }

    /**
     * The 2000dp tall screen lets all three cards be laid out at once, so the RecyclerView reaches
     * three children. Native graphics make the pixel comparison below read real drawn colours.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void favouritesListSavedShowsThatOpenAndAreRemovedOneByOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.main).isChecked());
        FavouritesDBHandler db = new FavouritesDBHandler(main);
        db.addSerial(new SerialModel("Северное сияние", "/show/northern-lights", "/posters/northern-lights.png"));
        db.addSerial(new SerialModel("Город дождей", "/show/city-of-rain", "/posters/city-of-rain.png"));
        db.addSerial(new SerialModel("Правила кухни", "/show/kitchen-rules", "/posters/kitchen-rules.png"));

        FavouritesActivity favourites = fromDrawer(main, R.id.favourites);
        RecyclerView list = (RecyclerView) favourites.findViewById(R.id.newsList);
        // The list fills asynchronously, so the looper is run until all three cards exist instead
        // of asserting at once.
        waitFor(() -> list.getChildCount() == 3);
        assertEquals(Arrays.asList("Северное сияние", "Город дождей", "Правила кухни"), texts(list));

        // The remove button is drawn above the poster of its card.
        View remove = list.getChildAt(1).findViewById(R.id.removeFavourite);
        // The poster of card 1 must have loaded before drawing; otherwise the comparison below
        // would not be made over the image.
        waitFor(() -> ((ImageView) list.getChildAt(1).findViewById(R.id.serial_image)).getDrawable() != null);
        View screen = favourites.getWindow().getDecorView();
        Bitmap drawn = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(drawn));
        int[] at = new int[2];
        remove.getLocationInWindow(at);
        int x = at[0] + remove.getWidth() / 2;
        int y = at[1] + remove.getHeight() / 2;
        // Compares the pixel at the button's centre with one a full button width to its left.
        // Equal colours would mean the button is not drawn over the image.
        assertNotEquals(drawn.getPixel(x - remove.getWidth(), y), drawn.getPixel(x, y));

        // Clicking the second card must start the show screen with that card's link, matching the
        // second stored show.
        list.getChildAt(1).performClick();
        assertOpened(favourites, SerialActivity.class, "/show/city-of-rain");

        // Each removal targets the current first card. The wait after it lets the list re-render,
        // so the next getChildAt(0) is the former second card and not a stale view.
        list.getChildAt(0).findViewById(R.id.removeFavourite).performClick();
        waitFor(() -> texts(list).equals(Arrays.asList("Город дождей", "Правила кухни")));
        list.getChildAt(0).findViewById(R.id.removeFavourite).performClick();
        waitFor(() -> texts(list).equals(Collections.singletonList("Правила кухни")));
        // Storage must agree with the screen, and the success message must be visible somewhere in
        // the window.
        assertEquals(Collections.singletonList("Правила кухни"), titles(db));
        assertTrue(texts(favourites.getWindow().getDecorView()).contains(favourites.getString(R.string.serial_remove_message_success)));

        // A show that is gone from the database already stays listed, with the error message.
        db.deleteSerial(db.getSerialByTitle("Правила кухни"));
        list.getChildAt(0).findViewById(R.id.removeFavourite).performClick();
        waitFor(() -> texts(favourites.getWindow().getDecorView()).contains(favourites.getString(R.string.serial_remove_message_error)));
        // The adapter keeps its single item when the delete finds no row to remove.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void aCategoryOfTheMainScreenListsItsShowsThatOpenTheirPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fourth section lists categories, and the test waits until it has at least one card
        // before clicking the first.
        waitFor(() -> MainActivityTest.section(main, 4).getChildCount() > 0);
        MainActivityTest.section(main, 4).getChildAt(0).performClick();

        // peekNextStartedActivity reads the intent without consuming it, so startNext below can
        // still start that same screen.
        Intent intent = shadowOf(main).peekNextStartedActivity();
        assertEquals("/category/drama", intent.getStringExtra("categoryLink"));
        CategoryActivity category = startNext(main);
        assertEquals("Драмы", category.getSupportActionBar().getTitle().toString());
        RecyclerView list = (RecyclerView) category.findViewById(R.id.newsList);
        // The category screen is expected to list exactly two shows, in the order the site returns
        // them.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("Северное сияние", "Город дождей"), texts(list));

        list.getChildAt(1).performClick();
        assertOpened(category, SerialActivity.class, "/show/city-of-rain");
    }
}
