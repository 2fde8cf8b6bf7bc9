package de.dallevan.universalpictures;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The application: one Volley queue and image loader for all screens, the selected movie, the
 * shared genre selection and the stored preferences and user data.
 */
public class AppController extends Application {

    private static final String PREFERENCES = "universalpictures";

    private static AppController instance;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private JSONObject userData;

    private int movieId;
    private String movieContent = "";

    /**
     * Genre ids chosen in the genre dialog, shared by the trailer and classics screens.
     */
    public JSONArray selectedGenres = new JSONArray();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here because the application's onCreate runs before any activity is created, so
        // screens can read getInstance in their field initializers and onCreate.
        instance = this;
    }

    public static AppController getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        // Made on first use and then shared by every screen. The application context keeps the
        // queue from holding on to any activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // LruCache counts entries here, not bytes, so at most 40 bitmaps are kept whatever
                // their size. The least recently used one is dropped first.
                private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(40);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }

    /**
     * Makes the fragment's toolbar the action bar, without a title, and lets the fragment's menu
     * show in it.
     */
    public void setupFragmentToolbar(Fragment fragment, ActionBarActivity activity, Toolbar toolbar) {
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        fragment.setHasOptionsMenu(true);
    }

    /**
     * Keeps the selection that MovieActivity reads. Nothing reads the type, so it is not kept.
     */
    public void setMovie(int movieId, int type, String content) {
        this.movieId = movieId;
        this.movieContent = content;
    }

    public int getMovieId() {
        return movieId;
    }

    public String getMovieContent() {
        return movieContent;
    }

    private SharedPreferences getPreferences(Activity activity) {
        return activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void saveBoolean(String key, Boolean value, Activity activity) {
        // commit() writes before it returns, on the calling thread.
        getPreferences(activity).edit().putBoolean(key, value).commit();
    }

    public Boolean loadBoolean(String key, Activity activity) {
        // A key that was never saved reads as false.
        return getPreferences(activity).getBoolean(key, false);
    }

    public void saveString(String key, String value, Activity activity) {
        getPreferences(activity).edit().putString(key, value).commit();
    }

    /**
     * The one user data object of the app. It is read from the stored "userData" on first use;
     * without one, a new object with a fresh user_id is made and stored at once.
     */
    public JSONObject getUserData(Activity activity) {
        if (userData == null) {
            try {
                // Without a stored value this parses "{}" to an empty object, which then gets a
                // user_id. If the stored text does not parse, the constructor throws before the
                // assignment, so null is returned and the next call tries again.
                userData = new JSONObject(getPreferences(activity).getString("userData", "{}"));
                if (!userData.has("user_id")) {
                    userData.put("user_id", UUID.randomUUID().toString());
                    // Stored at once so the same user_id comes back on later launches.
                    saveString("userData", userData.toString(), activity);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return userData;
    }

    public int getPx(int dp) {
        // Converts dp to pixels, rounded to the nearest pixel. For example, 80 dp at density 1.5
        // gives 120 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
