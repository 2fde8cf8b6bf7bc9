package de.dallevan.universalpictures;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * What the tests share: the replacement servers, waiting for answers on the main looper, the
 * toolbar's menu and the intents that the app starts.
 */
final class Screens {

    private Screens() {
    }

    static void startServers() {
        stubs.ReplacementServers.start();
    }

    /** Runs the main looper until the condition holds, for at most 15 seconds. */
    static void waitFor(Callable<Boolean> condition) {
        // Wall-clock time, since idleFor only moves the looper's own clock; the servers answer on
        // real threads.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                // Advances the main looper's clock by 20 ms and runs what is due, so delayed posts
                // go forward too.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) {
                    return;
                }
                // Gives the server threads real time to answer.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception thrown by the condition ends the wait at once as a test failure.
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** Taps an item of the toolbar's menu, as a person would, once the menu shows it. */
    static void clickMenu(final Activity activity, final int id) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The cast holds because the Toolbar class on this classpath extends the platform
                // Toolbar.
                android.widget.Toolbar toolbar = activity.findViewById(R.id.mainToolbar);
                return toolbar != null && toolbar.getMenu().findItem(id) != null;
            }
        });
        android.widget.Toolbar toolbar = activity.findViewById(R.id.mainToolbar);
        // Runs the item's action as a tap would, with no need for the menu to be drawn.
        toolbar.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends View> T view(Activity activity, int id) {
        T view = activity.findViewById(id);
        assertNotNull(view);
        return view;
    }

    static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        // isShown is false too when an ancestor is hidden or the view is not attached.
        return view != null && view.isShown();
    }

    static Callable<Boolean> isShown(final Activity activity, final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(activity, id);
            }
        };
    }

    /** The text of a TextView in the adapter's view for that position. */
    static String itemText(Adapter adapter, int position, int textId, ViewGroup parent) {
        return ((TextView) adapter.getView(position, null, parent).findViewById(textId)).getText().toString();
    }

    static Intent nextStarted() {
        // Takes the intent off Robolectric's queue: each call gives the next started activity, or
        // null when there is none.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
