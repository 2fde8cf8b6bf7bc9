/*
 * Robolectric tests of couch mode and search in MainActivity, run against servers started once per
 * class. The couch tests start couch mode, check the intent for the first trailer, and simulate
 * coming back from the player by pausing and resuming. They then expect either a second trailer
 * after the countdown, or none after cancelling or leaving the screen. The search tests submit a
 * query through the toolbar's SearchView, then check the hits grid, the empty text, and the
 * selection stored when a hit is tapped.
 */
package de.dallevan.universalpictures;

import static de.dallevan.universalpictures.Screens.clickMenu;
import static de.dallevan.universalpictures.Screens.isShown;
import static de.dallevan.universalpictures.Screens.itemText;
import static de.dallevan.universalpictures.Screens.nextStarted;
import static de.dallevan.universalpictures.Screens.shown;
import static de.dallevan.universalpictures.Screens.view;
import static de.dallevan.universalpictures.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CouchAndSearchTest {

    /**
     * Kept so a test can drive the lifecycle (pause and resume) after setup.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @BeforeClass
    public static void servers() {
        Screens.startServers();
    }

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Opens couch mode, starts it and comes back to the screen from the first trailer. */
    private void startCouchModeAndComeBack() {
        clickMenu(activity, R.id.action_couch);
        waitFor(isShown(activity, R.id.startLayout));
        // A background with child views shows that couch mode loaded its content before the start
        // button is pressed.
        assertTrue(((RelativeLayout) view(activity, R.id.backgroundLayout)).getChildCount() > 0);

        view(activity, R.id.startButton).performClick();
        // The start button must launch the first trailer as a video view at once, and swap the
        // start layout for the cancel layout.
        Intent first = nextStarted();
        assertEquals(Intent.ACTION_VIEW, first.getAction());
        assertEquals("video/*", first.getType());
        assertEquals("http://img.movies.example/videos/101.mp4", first.getDataString());
        assertTrue(shown(activity, R.id.cancelLayout));
        assertFalse(shown(activity, R.id.startLayout));

        // Pausing and resuming stands for returning from the video player. The tests expect the
        // countdown to the next trailer to start from this point.
        controller.pause().resume();
    }

    @Test
    public void couchModePlaysTheFirstTrailerAndTheNextAfterACountdown() {
        startCouchModeAndComeBack();
        // First waits for the countdown text to appear, then polls until another activity start
        // shows up. That start is expected to be the second trailer.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) view(activity, R.id.counterText)).getText().length() > 0;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = nextStarted();
                // No new start yet, so keep polling.
                if (next == null) {
                    return false;
                }
                assertEquals("http://img.movies.example/videos/102.mp4", next.getDataString());
                return true;
            }
        });
    }

    @Test
    public void cancelOrLeavingTheScreenStopsTheNextTrailer() throws Exception {
        startCouchModeAndComeBack();
        // Cancel must bring the start layout back and drop the cancel layout.
        view(activity, R.id.cancelButton).performClick();
        assertTrue(shown(activity, R.id.startLayout));
        assertFalse(shown(activity, R.id.cancelLayout));

        // Waits six seconds of real time, then advances the main looper one second. Any pending
        // countdown step gets the chance to run before the check that no trailer started.
        Thread.sleep(6000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(nextStarted());

        // Second case: leaving couch mode through the menu must also stop the next trailer.
        startCouchModeAndComeBack();
        clickMenu(activity, R.id.action_movies);
        Thread.sleep(6000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(nextStarted());
    }

    private void search(String query) {
        clickMenu(activity, R.id.action_search);
        // The search item is looked up in the toolbar's menu, where the activity's options menu
        // shows.
        android.widget.Toolbar toolbar = view(activity, R.id.mainToolbar);
        MenuItem searchItem = toolbar.getMenu().findItem(R.id.action_search);
        ((SearchView) searchItem.getActionView()).setQuery(query, true);
        // Runs the work posted to the main thread, such as the fragment swap, before the wait
        // begins.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                GridView grid = activity.findViewById(R.id.moviesGridView);
                // The test takes an attached adapter as the sign that the results have been bound.
                return grid != null && grid.getAdapter() != null;
            }
        });
    }

    @Test
    public void searchShowsTheHitsAndOpensTheTappedMovie() {
        search("berlin");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SearchFragment);
        // The results screen is expected to use the query as the action bar title.
        assertEquals("berlin", activity.getActionBar().getTitle());
        GridView grid = view(activity, R.id.moviesGridView);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Sterne über Berlin", itemText(grid.getAdapter(), 0, R.id.movieTitle, grid));
        assertFalse(shown(activity, R.id.emptyText));

        // Clicks position 0 with no view and id 0, as a tap on the only hit would.
        grid.performItemClick(null, 0, 0);
        assertEquals(MovieActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The id comes from the test server's data for this hit.
        assertEquals(104, AppController.getInstance().getMovieId());
    }

    @Test
    public void searchWithoutHitsShowsEmptyText() {
        search("kein solcher film");
        assertEquals(0, ((GridView) view(activity, R.id.moviesGridView)).getAdapter().getCount());
        assertTrue(shown(activity, R.id.emptyText));
    }
}
