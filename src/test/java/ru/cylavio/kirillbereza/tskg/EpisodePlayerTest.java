/*
 * Tests EpisodeActivity against the pages and JSON served by the SiteTestCase base and its
 * configurable site address. The tests cover which video URI plays with ads on and off, and the
 * link opened when playback completes. They also cover the hand-off to SerialActivity for a page
 * without an episode id, the failure dialog, the orientation switch, and
 * EpisodeModel.getNextEpisode on its own. The static helpers play, video and nextLink are shared
 * across these tests.
 */
package ru.cylavio.kirillbereza.tskg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import classes.SeasonEpisodes;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import models.EpisodeModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import settings.AdsSettingController;
import settings.SiteSettingController;

public class EpisodePlayerTest extends SiteTestCase {

    /**
     * The shadow records the URI and playback state given to Robolectric's VideoView, so tests can
     * read them without a real player.
     */
    static ShadowVideoView video(EpisodeActivity activity) {
        return shadowOf((android.widget.VideoView) activity.findViewById(R.id.episodeVideo));
    }

    /**
     * setup runs create, start, resume and visible; the wait ends once a video URI is set and the
     * episode grid has at least one cell.
     */
    static EpisodeActivity play(String link) throws InterruptedException {
        EpisodeActivity activity = Robolectric.buildActivity(EpisodeActivity.class,
                ShowAndEpisodeTest.link(EpisodeActivity.class, link)).setup().get();
        GridView episodes = (GridView) activity.findViewById(R.id.serial_season_series);
        waitFor(() -> video(activity).getVideoURIString() != null && episodes.getChildCount() > 0);
        return activity;
    }

    static String nextLink(EpisodeActivity activity) {
        // The completion listener is called directly with a null player, so the activity's
        // listener must not use its argument. The episodeLink extra is the same key
        // SeasonEpisodesAdapter uses.
        video(activity).getOnCompletionListener().onCompletion(null);
        return shadowOf(activity).getNextStartedActivity().getStringExtra("episodeLink");
    }

    @Test
    public void playsTheSdVideoAfterTheInterstitialAndOpensTheNextEpisode() throws Exception {
        ActivityController<EpisodeActivity> controller = Robolectric.buildActivity(EpisodeActivity.class,
                ShowAndEpisodeTest.link(EpisodeActivity.class, "/show/northern-lights/1/2")).create();
        // After create alone, with ads on, the video has not started.
        assertTrue(video(controller.get()).getCurrentVideoState() != ShadowVideoView.START);
        controller.start().resume().visible();
        EpisodeActivity activity = controller.get();
        GridView episodes = (GridView) activity.findViewById(R.id.serial_season_series);
        waitFor(() -> video(activity).getVideoURIString() != null && episodes.getChildCount() > 0);

        // With ads on, the SD file plays.
        assertEquals(site.url() + "/video/102-sd.mp4", video(activity).getVideoURIString());
        assertEquals(ShadowVideoView.START, video(activity).getCurrentVideoState());
        assertEquals("Северное сияние — Сезон 1, Серия 2", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Северное сияние — Сезон 1, Серия 2", ((TextView) activity.findViewById(R.id.episodeTitle)).getText().toString());
        assertEquals(Arrays.asList("Серия 1", "Серия 2", "Серия 3"), texts(episodes));
        // Completing episode 2 of season 1 opens episode 3.
        assertEquals("/show/northern-lights/1/3", nextLink(activity));
    }

    @Test
    public void afterTheLastEpisodeTheFirstOpens() throws Exception {
        // After episode 3, the last in the grid, the next link wraps to episode 1.
        assertEquals("/show/northern-lights/1/1", nextLink(play("/show/northern-lights/1/3")));
    }

    @Test
    public void withAdsOffTheHdVideoStartsAtOnceWhereThereIsOne() throws Exception {
        // setStatus(true) switches ads off for the app.
        new AdsSettingController(RuntimeEnvironment.getApplication()).setStatus(true);
        ActivityController<EpisodeActivity> controller = Robolectric.buildActivity(EpisodeActivity.class,
                ShowAndEpisodeTest.link(EpisodeActivity.class, "/show/northern-lights/1/2")).create();
        // Without ads the video starts during create.
        assertEquals(ShadowVideoView.START, video(controller.get()).getCurrentVideoState());

        assertEquals(site.url() + "/video/102-hd.mp4", video(play("/show/northern-lights/1/2")).getVideoURIString());
        // Episode 3 has no HD file here, so SD is used.
        assertEquals(site.url() + "/video/103-sd.mp4", video(play("/show/northern-lights/1/3")).getVideoURIString());
    }

    @Test
    public void aPageWithoutAnEpisodeIdOpensTheShow() throws Exception {
        EpisodeActivity activity = Robolectric.buildActivity(EpisodeActivity.class,
                ShowAndEpisodeTest.link(EpisodeActivity.class, "/show/city-of-rain/2/2")).setup().get();
        // The activity finishes itself and hands the same link to SerialActivity under
        // episodeLink.
        waitFor(activity::isFinishing);
        Intent show = shadowOf(activity).getNextStartedActivity();
        assertEquals(SerialActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("/show/city-of-rain/2/2", show.getStringExtra("episodeLink"));
        // Opening that intent shows the show's title, so the show screen accepts an episode link.
        assertEquals("Город дождей", ShowAndEpisodeTest.openShow(show).getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aMissingEpisodeAnswerOrVideoAddressPlaysNothing() throws Exception {
        // The first answer is null, and the second is episode JSON whose HD and SD urls are both
        // null; neither may set a video URI.
        for (String answer : new String[]{null, "{\"fullname\":\"Без видео\",\"video\":{\"files\":{\"HD\":{\"url\":null},\"SD\":{\"url\":null}}}}"}) {
            // The episode page comes from the site, its episode JSON from a server with this answer.
            site.hold();
            EpisodeActivity activity = Robolectric.buildActivity(EpisodeActivity.class,
                    ShowAndEpisodeTest.link(EpisodeActivity.class, "/show/northern-lights/1/2")).setup().get();
            // The address changes between creating the activity and release, which is how the page
            // and the episode JSON come from different servers.
            new SiteSettingController(RuntimeEnvironment.getApplication()).setUrl(answering(answer));
            site.release();
            waitFor(() -> activity.episode != null);
            waitForTasks();
            assertNull(video(activity).getVideoURIString());
            // The address is restored so the next answer and later tests use the site again.
            new SiteSettingController(RuntimeEnvironment.getApplication()).setUrl(site.url());
        }
    }

    @Test
    public void aFailedLoadShowsTheDialogWhoseButtonOpensTheMainScreen() throws Exception {
        // A screen left while its page loads shows no dialog when the load fails.
        site.hold();
        ActivityController<EpisodeActivity> left = Robolectric.buildActivity(EpisodeActivity.class,
                ShowAndEpisodeTest.link(EpisodeActivity.class, "/show/no-such-show/1/1")).setup();
        left.pause().stop().destroy();
        site.release();
        waitForTasks();
        // dialogBackToList is read directly, so it must be created even when it is never shown.
        assertFalse(left.get().dialogBackToList.isShowing());

        // Binding port 0 takes a free port, and closing the socket at the end of the block leaves
        // nothing listening there, so every request to that address is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            new SiteSettingController(RuntimeEnvironment.getApplication()).setUrl("http://127.0.0.1:" + socket.getLocalPort());
        }
        EpisodeActivity activity = Robolectric.buildActivity(EpisodeActivity.class,
                ShowAndEpisodeTest.link(EpisodeActivity.class, "/show/northern-lights/1/2")).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted before the started activity is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void landscapeGoesFullscreenAndPortraitBack() throws Exception {
        ActivityController<EpisodeActivity> controller = Robolectric.buildActivity(EpisodeActivity.class,
                ShowAndEpisodeTest.link(EpisodeActivity.class, "/show/northern-lights/1/2")).setup();
        View appBar = controller.get().findViewById(R.id.app_bar_layout);

        // The app bar view fetched before the change is checked after it, so the activity is
        // expected to handle the change itself rather than be recreated.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(View.INVISIBLE, appBar.getVisibility());
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, controller.get().getResources().getConfiguration().orientation);

        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(View.VISIBLE, appBar.getVisibility());
    }

    @Test
    public void nextEpisodeFollowsTheIdWrapsAndFallsBackToTheLast() {
        // With ids 3, 5 and 8: after 5 comes 8, and after 8 it wraps to 3. An id not in the list,
        // such as 7, falls back to the last one, 8, and an empty list gives null.
        List<SeasonEpisodes> episodes = Arrays.asList(episode(3), episode(5), episode(8));
        assertEquals(8, EpisodeModel.getNextEpisode(episodes, 5).getId());
        assertEquals(3, EpisodeModel.getNextEpisode(episodes, 8).getId());
        assertEquals(8, EpisodeModel.getNextEpisode(episodes, 7).getId());
        assertNull(EpisodeModel.getNextEpisode(Collections.<SeasonEpisodes>emptyList(), 5));
    }

    static SeasonEpisodes episode(int id) {
        // Gson fills id by reflection; the public constructor has no id parameter, so it would
        // leave id at 0.
        return new com.google.gson.Gson().fromJson("{\"id\":" + id + ",\"title\":\"e\",\"href\":\"/e\"}", SeasonEpisodes.class);
    }
}
