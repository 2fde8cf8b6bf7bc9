/*
 * Robolectric tests of MovieActivity, GalleryActivity and TextActivity against servers started
 * once per class. The movie tests put the selection in AppController before building the activity,
 * because MovieActivity reads the id when it loads. The gallery and text tests build their
 * activities from intents carrying the same extras that MovieActivity sends.
 */
package de.dallevan.universalpictures;

import static de.dallevan.universalpictures.Screens.isShown;
import static de.dallevan.universalpictures.Screens.nextStarted;
import static de.dallevan.universalpictures.Screens.shown;
import static de.dallevan.universalpictures.Screens.view;
import static de.dallevan.universalpictures.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MovieActivityTest {

    @BeforeClass
    public static void servers() {
        Screens.startServers();
    }

    /**
     * Trimmed because Html.fromHtml output for a paragraph ends in trailing newlines.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString().trim();
    }

    @Test
    public void movieScreenShowsTheSelectionAndOpensTextGalleryAndTrailer() throws Exception {
        // setMovie does not keep the type argument. The content HTML should appear as plain text
        // in the content view.
        AppController.getInstance().setMovie(103, 1, "<p>Nur <b>heute</b> im Kino</p>");
        final MovieActivity activity = Robolectric.buildActivity(MovieActivity.class).setup().get();
        // The trailer button becomes visible only inside showMovie, so once it shows, the response
        // has been displayed.
        waitFor(isShown(activity, R.id.trailerButton));

        assertEquals("Das Haus am See", text(activity, R.id.movieTitle));
        assertEquals("Das Haus am See", activity.getActionBar().getTitle());
        assertEquals("Nur heute im Kino", text(activity, R.id.contentText));
        assertFalse(shown(activity, R.id.errorText));

        view(activity, R.id.movieText).performClick();
        Intent textIntent = nextStarted();
        assertEquals(TextActivity.class.getName(), textIntent.getComponent().getClassName());
        assertEquals("Das Haus am See", textIntent.getStringExtra("title"));
        // The text screen receives the raw HTML, not the rendered text.
        assertTrue(textIntent.getStringExtra("text").contains("<p>"));

        LinearLayout images = view(activity, R.id.imagesLayout);
        // The test server's movie has two images, so there are two thumbnails. Tapping the second
        // should pass index 1 along with the full array.
        assertEquals(2, images.getChildCount());
        images.getChildAt(1).performClick();
        Intent galleryIntent = nextStarted();
        assertEquals(GalleryActivity.class.getName(), galleryIntent.getComponent().getClassName());
        assertEquals(1, galleryIntent.getIntExtra("selected", -1));
        assertEquals(2, new JSONArray(galleryIntent.getStringExtra("jsonArray")).length());

        view(activity, R.id.trailerButton).performClick();
        Intent trailerIntent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, trailerIntent.getAction());
        assertEquals("video/*", trailerIntent.getType());
        assertEquals("http://img.movies.example/videos/103.mp4", trailerIntent.getDataString());
    }

    @Test
    public void unknownMovieShowsErrorText() {
        // Id 999 is expected to fail on the server. The error listener shows the error text, and
        // the trailer button stays hidden.
        AppController.getInstance().setMovie(999, 0, "");
        MovieActivity activity = Robolectric.buildActivity(MovieActivity.class).setup().get();
        waitFor(isShown(activity, R.id.errorText));
        assertFalse(shown(activity, R.id.trailerButton));
    }

    private static Intent galleryIntent(String images, int selected) {
        // Only the extras matter here; Robolectric.buildActivity sets the target class.
        return new Intent(Intent.ACTION_VIEW).putExtra("jsonArray", images).putExtra("selected", selected);
    }

    /**
     * Checks only the pages the pager has created as children. For galleryImage a page counts once
     * its image has a drawable; for any other id, once that view is visible.
     */
    private static Callable<Boolean> pageShows(final ViewPager pager, final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < pager.getChildCount(); i++) {
                    View page = pager.getChildAt(i);
                    if (id == R.id.galleryImage
                            ? ((ImageView) page.findViewById(id)).getDrawable() != null
                            : page.findViewById(id).getVisibility() == View.VISIBLE) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    @Test
    public void galleryStartsAtTheSelectedImageAndLoadsIt() throws Exception {
        String images = "[{\"image_high\":\"http://img.movies.example/images/still_101_1.png\"},"
                + "{\"image_high\":\"http://img.movies.example/images/still_101_2.png\"}]";
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class,
                galleryIntent(images, 1)).setup().get();
        ViewPager pager = view(activity, R.id.galleryViewPager);

        // The pager must open at the selected index, not at the first image.
        assertEquals(1, pager.getCurrentItem());
        waitFor(pageShows(pager, R.id.galleryImage));
        // Called directly after the wait: no created page may show its error text once an image
        // has loaded.
        assertFalse(pageShows(pager, R.id.errorText).call());
    }

    @Test
    public void galleryImageThatFailsOrHasNoHighResolutionShowsErrorText() throws Exception {
        // An image URL that fails to load must show the error text and no image.
        String images = "[{\"image_high\":\"http://img.movies.example/images/missing.png\"}]";
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class,
                galleryIntent(images, 0)).setup().get();
        ViewPager pager = view(activity, R.id.galleryViewPager);

        waitFor(pageShows(pager, R.id.errorText));
        assertFalse(pageShows(pager, R.id.galleryImage).call());

        // An entry with only image_low and no image_high must also end with the error text shown.
        String lowOnly = "[{\"image_low\":\"http://img.movies.example/images/still_101_1_low.png\"}]";
        pager = view(Robolectric.buildActivity(GalleryActivity.class, galleryIntent(lowOnly, 0))
                .setup().get(), R.id.galleryViewPager);
        waitFor(pageShows(pager, R.id.errorText));
    }

    @Test
    public void textScreenShowsTitleAndHtmlText() {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .putExtra("title", "Das Haus am See")
                .putExtra("text", "<p>Ein <b>stilles</b> Haus.</p>");
        TextActivity activity = Robolectric.buildActivity(TextActivity.class, intent).setup().get();
        assertEquals("Das Haus am See", text(activity, R.id.activityTextTitle));
        // The HTML tags are dropped and only the text remains.
        assertEquals("Ein stilles Haus.", text(activity, R.id.activityTextText));
    }
}
