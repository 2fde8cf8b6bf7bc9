/*
 * Robolectric tests of the social screen. Before each test a new activity is built and the social
 * section is opened. The login button signs in one local account, and the grid then fills with the
 * movies that this account's friends looked at, loaded from the replacement servers. The signed-in
 * Session is a static field shared by all tests, so it is closed after each test; the next test
 * then starts signed out.
 */
package de.dallevan.universalpictures;

import static de.dallevan.universalpictures.Screens.clickMenu;
import static de.dallevan.universalpictures.Screens.itemText;
import static de.dallevan.universalpictures.Screens.nextStarted;
import static de.dallevan.universalpictures.Screens.shown;
import static de.dallevan.universalpictures.Screens.view;
import static de.dallevan.universalpictures.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.Session;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SocialFragmentTest {

    private MainActivity activity;

    @BeforeClass
    public static void servers() {
        Screens.startServers();
    }

    @Before
    public void openSocialScreen() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickMenu(activity, R.id.action_social);
    }

    @After
    public void signOut() {
        // Without this, the next test's login click would find a session still open and sign out
        // instead of in.
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().closeAndClearTokenInformation();
        }
    }

    private GridView grid() {
        return view(activity, R.id.socialGridView);
    }

    /**
     * Asserts the signed-out state first, because the same button click signs out when a session
     * is already open. It then waits until the grid has data, which loads in the background.
     */
    private void signIn() {
        assertTrue(shown(activity, R.id.loginLayout));
        assertFalse(shown(activity, R.id.socialGridView));
        view(activity, R.id.loginButton).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid().getAdapter() != null && grid().getAdapter().getCount() > 0;
            }
        });
    }

    /**
     * The user data kept in shared preferences; "{}" stands for nothing saved yet.
     */
    private JSONObject savedUserData() throws Exception {
        return new JSONObject(activity.getSharedPreferences("universalpictures", Context.MODE_PRIVATE)
                .getString("userData", "{}"));
    }

    @Test
    public void signingInShowsWhatFriendsLookedAtAndATapOpensTheMovie() {
        signIn();
        assertFalse(shown(activity, R.id.loginLayout));
        // Six groups of views; the one of type 0 is left out.
        assertEquals(6, grid().getAdapter().getCount());
        // Three names plus "1 weiterer Freund" make four friends in this group, which matches the
        // four avatars checked below.
        assertEquals("Ben Meyer, Clara Weber, Anna Schmidt und 1 weiterer Freund haben sich über "
                        + "Sterne über Berlin informiert.",
                itemText(grid().getAdapter(), 0, R.id.socialText, grid()));
        assertEquals("Anna Schmidt und Clara Weber haben sich über Die letzte Grenze informiert.",
                itemText(grid().getAdapter(), 1, R.id.socialText, grid()));

        final LinearLayout friends = (LinearLayout) grid().getAdapter().getView(0, null, grid())
                .findViewById(R.id.friendsLayout);
        assertEquals(4, friends.getChildCount());
        // Avatars load after the grid is filled, so the fourth one is waited for instead of
        // checked at once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) friends.getChildAt(3)).getDrawable() != null;
            }
        });

        // Position 1 is the group for Die letzte Grenze, whose movie id is 101.
        grid().performItemClick(null, 1, 1);
        assertEquals(MovieActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(101, AppController.getInstance().getMovieId());
    }

    @Test
    public void signingInSavesFacebookIdAndFriendsInTheUserData() throws Exception {
        // Read before signing in, so the assertion below shows that signing in keeps the existing
        // user id.
        final String userId = AppController.getInstance().getUserData(activity).getString("user_id");
        signIn();
        // The user data is saved after the friends arrive, in the background, so the test waits
        // for the key to appear.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return savedUserData().has("friends");
            }
        });
        JSONObject saved = savedUserData();
        assertEquals(userId, saved.getString("user_id"));
        // "1000" is the id of the local account that the login button signs in.
        assertEquals("1000", saved.getString("facebook_id"));
        assertEquals(5, saved.getJSONArray("friends").length());
        assertEquals("Anna Schmidt", saved.getJSONArray("friends").getJSONObject(0).getString("name"));
    }

    @Test
    public void logoutBringsBackTheLoginPanelWithAnEmptyGridAndCanBeTappedAgain() {
        signIn();
        clickMenu(activity, R.id.action_logout);
        assertTrue(shown(activity, R.id.loginLayout));
        // After logout the grid keeps an adapter, but an empty one.
        assertEquals(0, grid().getAdapter().getCount());
        assertNull(Session.getActiveSession());

        // A second logout while signed out must leave the login panel showing and must not fail.
        clickMenu(activity, R.id.action_logout);
        assertTrue(shown(activity, R.id.loginLayout));
    }
}
