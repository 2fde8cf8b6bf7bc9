/*
 * Robolectric tests of MainActivity's start screen, its error handling and its menu, run against
 * servers started once per class. Teasers are found by walking the StaggeredGridView's view tree.
 * An error is forced by replacing StartFragment's private url through reflection. Navigation is
 * checked by the class of the fragment in the container.
 */
package de.dallevan.universalpictures;

import static de.dallevan.universalpictures.Screens.clickMenu;
import static de.dallevan.universalpictures.Screens.nextStarted;
import static de.dallevan.universalpictures.Screens.isShown;
import static de.dallevan.universalpictures.Screens.view;
import static de.dallevan.universalpictures.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.origamilabs.library.views.StaggeredGridView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @BeforeClass
    public static void servers() {
        Screens.startServers();
    }

    @Before
    public void start() {
        // A fresh activity for each test, so the back stack starts empty.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Fragment shownFragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Assumes the grid's first child holds two column views, with teasers alternating between
     * them. Position p sits in column p % 2 at row p / 2, so teaser 2 is column 0, row 1, and
     * teaser 1 is column 1, row 0.
     */
    private ViewGroup teaser(int position) {
        StaggeredGridView grid = view(activity, R.id.startListView);
        ViewGroup columns = (ViewGroup) grid.getChildAt(0);
        return (ViewGroup) ((ViewGroup) columns.getChildAt(position % 2)).getChildAt(position / 2);
    }

    private Callable<Boolean> teasersShown(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                StaggeredGridView grid = view(activity, R.id.startListView);
                // True once the grid has children and the teaser at index count - 1 exists. A
                // count of 3 waits for teaser 2.
                return grid.getChildCount() > 0 && teaser(count - 1) != null;
            }
        };
    }

    @Test
    public void startScreenShowsTeasersAndOpensTheTappedMovie() {
        waitFor(teasersShown(3));
        assertEquals("Sterne über Berlin",
                ((TextView) teaser(0).findViewById(R.id.teaserTitle)).getText().toString());
        assertEquals("Der Spaß für die ganze Familie",
                ((TextView) teaser(1).findViewById(R.id.teaserSubtitle)).getText().toString());

        // Tapping a teaser is expected to store its movie id and HTML content in AppController and
        // start MovieActivity.
        teaser(2).performClick();

        Intent intent = nextStarted();
        assertEquals(MovieActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(106, AppController.getInstance().getMovieId());
        assertTrue(AppController.getInstance().getMovieContent().contains("<b>Der Mann im Nebel</b>"));
    }

    @Test
    public void startScreenShowsErrorTextWhenTheServerFailsAndRefreshLoadsAgain() throws Exception {
        waitFor(teasersShown(3));
        // Sets the private url field of the StartFragment on screen, so the next load goes to an
        // address that fails.
        java.lang.reflect.Field url = StartFragment.class.getDeclaredField("url");
        url.setAccessible(true);
        url.set(shownFragment(), "http://api03.example/corp/missing");

        clickMenu(activity, R.id.action_refresh);
        waitFor(isShown(activity, R.id.errorText));
        // Teasers from the earlier load stay on screen next to the error text.
        assertTrue(teaser(0).isShown());
    }

    @Test
    public void aboutScreenShowsItsText() {
        clickMenu(activity, R.id.action_universal);
        waitFor(isShown(activity, R.id.universalText));
        TextView text = view(activity, R.id.universalText);
        assertTrue(text.getText().toString().startsWith("Ein Universum voller Filme"));
    }

    @Test
    public void menuReachesEverySectionAndBackComesHome() {
        // items and sections are parallel arrays. Each click should replace the fragment with the
        // section at the same index, ending on the start screen.
        int[] items = {R.id.action_movies, R.id.action_classics, R.id.action_couch,
                R.id.action_social, R.id.action_universal, R.id.action_start};
        Class<?>[] sections = {MoviesFragment.class, ClassicsFragment.class, CouchFragment.class,
                SocialFragment.class, UniversalFragment.class, StartFragment.class};
        for (int i = 0; i < items.length; i++) {
            clickMenu(activity, items[i]);
            assertEquals(sections[i], shownFragment().getClass());
        }

        // Back pops only the last transaction, the one that showed the start screen, so
        // UniversalFragment returns. executePendingTransactions applies the pop before the check.
        activity.onBackPressed();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(UniversalFragment.class, shownFragment().getClass());
    }
}
