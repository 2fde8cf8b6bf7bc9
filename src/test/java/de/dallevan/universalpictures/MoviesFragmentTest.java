/*
 * Robolectric tests of the movie grid screens, the newest-movies list and the classics list, run
 * against the replacement servers. Each test opens a section through the toolbar menu, waits until
 * the grid's adapter holds the expected number of movies, and reads the titles back in adapter
 * order. Sorting, blu-ray and genre choices are then made through the same menu and the genre
 * dialog, and the titles are checked again. A tap is checked through the movie id left in the
 * AppController singleton.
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

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MoviesFragmentTest {

    /**
     * Titles as the replacement servers deliver them; the tests compare whole lists, so both the
     * order and the filtering are checked.
     */
    private static final String HAMBURG = "Sommer in Hamburg", FUCHS = "Familie Fuchs",
            GRENZE = "Die letzte Grenze", HAUS = "Das Haus am See", BERLIN = "Sterne über Berlin",
            NEBEL = "Der Mann im Nebel", BLAUBART = "Kapitän Blaubart";
    /**
     * Row of the Action genre in the genre dialog; chooseGenres asserts that row's text first, so
     * a changed genre order fails there and not in a later title comparison.
     */
    private static final int ACTION = 0;

    private MainActivity activity;

    @BeforeClass
    public static void servers() {
        // Screens.startServers starts the servers only once per JVM, so a second test class
        // calling it again is harmless.
        Screens.startServers();
    }

    @Before
    public void start() {
        // A new activity for each test, so menu choices such as sorting or filters from one test
        // do not reach the next.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The list arrives from the server in the background, so titles read right after the menu
     * click could still be empty. Waiting for the exact count also tells the sections apart:
     * movies give 5 and classics give 2.
     */
    private void open(int section, final int count) {
        clickMenu(activity, section);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                GridView grid = activity.findViewById(R.id.moviesGridView);
                return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() == count;
            }
        });
    }

    /**
     * Each item view is built fresh with getView and no recycled view, so the result follows the
     * adapter's order whatever the grid has laid out or scrolled.
     */
    private List<String> titles() {
        GridView grid = view(activity, R.id.moviesGridView);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(itemText(grid.getAdapter(), i, R.id.movieTitle, grid));
        }
        return titles;
    }

    /**
     * Passes no view and repeats the position as the id, so the position alone has to lead to the
     * movie that is shown there.
     */
    private void tap(int position) {
        GridView grid = view(activity, R.id.moviesGridView);
        grid.performItemClick(null, position, position);
    }

    /** Opens the genre dialog, taps the given genres' rows and confirms. */
    private void chooseGenres(int... genres) {
        clickMenu(activity, R.id.action_order_genres);
        // clickMenu has already idled the main looper, so the latest dialog is the one this menu
        // item just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = findList(dialog.getWindow().getDecorView());
        ListAdapter adapter = list.getAdapter();
        assertEquals("Action", itemText(adapter, ACTION, R.id.genreText, list));
        for (int genre : genres) {
            // Each call toggles the genre on a freshly built row; calling chooseGenres(ACTION) a
            // second time therefore clears the choice again.
            adapter.getView(genre, null, list).findViewById(R.id.buttonLayout).performClick();
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the confirmed choice reach the grid before the caller reads the titles.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first ListView found, or null when the tree holds none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Test
    public void trailerScreenShowsNewestFirstAndOpensTheTappedMovie() {
        open(R.id.action_movies, 5);
        assertEquals(Arrays.asList(HAMBURG, FUCHS, GRENZE, HAUS, BERLIN), titles());

        // Position 1 of [HAMBURG, FUCHS, ...] is FUCHS, whose movie id is 105.
        tap(1);
        assertEquals(MovieActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(105, AppController.getInstance().getMovieId());
    }

    @Test
    public void ordersByViewsAndBackByDate() {
        open(R.id.action_movies, 5);
        clickMenu(activity, R.id.action_order_views);
        assertEquals(Arrays.asList(BERLIN, GRENZE, FUCHS, HAMBURG, HAUS), titles());
        clickMenu(activity, R.id.action_order_date);
        // Going back to date order gives exactly the first list, so sorting never drops or
        // duplicates movies.
        assertEquals(Arrays.asList(HAMBURG, FUCHS, GRENZE, HAUS, BERLIN), titles());
    }

    @Test
    public void blurayOnlyHoldsInsideTheGenreFilterAndTapsOpenTheShownMovie() {
        open(R.id.action_movies, 5);
        clickMenu(activity, R.id.action_dvd_bluray);
        assertEquals(Arrays.asList(FUCHS, GRENZE, HAUS), titles());

        chooseGenres(ACTION);
        // Blu-ray and Action together leave only GRENZE.
        assertEquals(Arrays.asList(GRENZE), titles());

        clickMenu(activity, R.id.action_dvd_bluray);
        // Turning blu-ray off again keeps the Action filter, which brings back BERLIN.
        assertEquals(Arrays.asList(GRENZE, BERLIN), titles());
        tap(1);
        // Position 1 is now BERLIN (104). In the unfiltered list the same position would be FUCHS
        // (105), so the tap must resolve against the filtered list.
        assertEquals(104, AppController.getInstance().getMovieId());
    }

    @Test
    public void emptyGenreChoiceGivesBackTheWholeListInTheCurrentOrder() {
        open(R.id.action_movies, 5);
        clickMenu(activity, R.id.action_order_views);
        chooseGenres(ACTION);
        assertEquals(Arrays.asList(BERLIN, GRENZE), titles());

        chooseGenres(ACTION);
        // The second call turns Action off; with no genre chosen, the full list comes back in
        // views order, not in date order.
        assertEquals(Arrays.asList(BERLIN, GRENZE, FUCHS, HAMBURG, HAUS), titles());
    }

    @Test
    public void sortingAndGenresWithoutDataKeepTheErrorText() throws Exception {
        for (Fragment fragment : new Fragment[] {new MoviesFragment(), new ClassicsFragment()}) {
            // Points the private url field at a path the server answers with 404, so the load
            // fails and only the error text shows.
            java.lang.reflect.Field url = fragment.getClass().getDeclaredField("url");
            url.setAccessible(true);
            url.set(fragment, "http://api03.movies.example/corp/missing");
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment).commit();
            waitFor(isShown(activity, R.id.errorText));

            clickMenu(activity, R.id.action_order_views);
            chooseGenres(ACTION);
            assertTrue(shown(activity, R.id.errorText));
            // Sorting and filtering without loaded data must not create an adapter at all.
            assertNull(((GridView) view(activity, R.id.moviesGridView)).getAdapter());
        }
    }

    @Test
    public void classicsShowTheBannerUntilItsButtonAndSortFilterAndOpen() {
        open(R.id.action_classics, 2);
        assertEquals(Arrays.asList(NEBEL, BLAUBART), titles());
        assertTrue(shown(activity, R.id.infoLayout));
        // The banner's text comes from the classics answer, so a non-empty text shows that the
        // answer was read.
        assertTrue(((TextView) view(activity, R.id.infoText)).getText().length() > 0);

        clickMenu(activity, R.id.action_order_views);
        assertEquals(Arrays.asList(BLAUBART, NEBEL), titles());
        chooseGenres(ACTION);
        assertEquals(Arrays.asList(BLAUBART), titles());
        tap(0);
        // After views order and the Action filter only BLAUBART is left, so position 0 opens movie
        // 107.
        assertEquals(107, AppController.getInstance().getMovieId());

        view(activity, R.id.infoButton).performClick();
        assertFalse(shown(activity, R.id.infoLayout));
    }

    @Test
    public void closedBannerStaysHiddenOnRefreshAndAfterARestart() {
        open(R.id.action_classics, 2);
        view(activity, R.id.infoButton).performClick();

        clickMenu(activity, R.id.action_refresh);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The refresh is finished once the progress bar is hidden; only then does checking
                // the banner mean anything.
                return !shown(activity, R.id.progressBar);
            }
        });
        assertFalse(shown(activity, R.id.infoLayout));

        // A new activity instance must still remember the closed banner, so the closed state has
        // to be kept outside the activity.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        open(R.id.action_classics, 2);
        assertFalse(shown(activity, R.id.infoLayout));
    }
}
