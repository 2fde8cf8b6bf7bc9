/*
 * Loads a list of classic trailers as JSON, shows them in a grid in reverse release-date order,
 * and lets the menu reload the list, re-sort it, or filter it by the genre ids that a dialog
 * stores in AppController's selectedGenres. Each response fills moviesJsonArray, and sortMovies
 * replaces it with its sorted copy, so every later sort or genre filter starts from the last
 * sorted order. currentMovieList is reassigned right after each adapter change, and the click
 * handler relies on it to turn a grid position into a movie. An info banner shows text from the
 * same response until its closed flag is stored.
 */
package de.dallevan.universalpictures;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassicsFragment extends Fragment {
    private String url = "http://api03.movieservice.example/corp/trailerclassic";
    /**
     * moviesJsonArray is the full list in its last sorted order; currentMovieList is what the grid
     * shows, which after a genre filter is a subset.
     */
    private JSONArray moviesJsonArray, currentMovieList;
    /**
     * sortByGenre reuses this comparator when the selection is empty. It is set whenever
     * moviesJsonArray is non-null, because the response handler sorts right after assigning the
     * array.
     */
    private Comparator<JsonSortingHelper.Movie> currentComparator;
    private TextView errorText;
    private ProgressBar progressBar;
    private GridView moviesGridView;
    private RelativeLayout infoLayout;
    private TextView infoText;
    private Button infoButton;
    private Boolean classicsClosed;

    /**
     * position indexes currentMovieList, not moviesJsonArray, because the grid may be showing a
     * filtered subset. If the entry has no int movie_id, the exception is only logged and no
     * activity opens.
     */
    private AdapterView.OnItemClickListener movieClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                JSONObject movieObject = currentMovieList.getJSONObject(position);
                AppController.getInstance().setMovie(movieObject.getInt("movie_id"),0,"");
                Intent intent = new Intent(getActivity(), MovieActivity.class);
                getActivity().startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
                android.util.Log.d("MoviesFragment",e.toString());
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_classics, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        errorText = (TextView) view.findViewById(R.id.errorText);
        errorText.setVisibility(View.GONE);

        infoLayout = (RelativeLayout) view.findViewById(R.id.infoLayout);
        infoText = (TextView) view.findViewById(R.id.infoText);
        infoButton = (Button) view.findViewById(R.id.infoButton);
        // onResponse reads the stored flag each time, so once the banner is closed here it stays
        // hidden on later loads.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoLayout.setVisibility(View.GONE);
                AppController.getInstance().saveBoolean("classicsClosed", true, getActivity());
            }
        });

        moviesGridView = (GridView) view.findViewById(R.id.moviesGridView);
        moviesGridView.setOnItemClickListener(movieClicked);

        loadData();

        AppController.getInstance().setupFragmentToolbar(this, (ActionBarActivity) getActivity(), (Toolbar) view.findViewById(R.id.mainToolbar));

        return view;
    }

    private void loadData() {
        progressBar.setVisibility(View.VISIBLE);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // If the banner is still open and the response lacks api_text, getString
                    // throws. The catch then shows the error text and no movies are loaded.
                    classicsClosed = AppController.getInstance().loadBoolean("classicsClosed", getActivity());
                    if (!classicsClosed) {
                        infoLayout.setVisibility(View.VISIBLE);
                        infoText.setText(Html.fromHtml(jsonObject.getString("api_text")));
                    }

                    moviesJsonArray = jsonObject.getJSONArray("trailer");
                    // Every load, including a refresh, sorts by release date again, which drops
                    // any views ordering or genre filter chosen before.
                    sortMovies(JsonSortingHelper.getInstance().new ReleaseDateComparator());

                    progressBar.setVisibility(View.GONE);
                    errorText.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    errorText.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                android.util.Log.d("Response", volleyError.toString());
                progressBar.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
            }
        });
        AppController.getInstance().getRequestQueue().add(jsonObjReq);
    }

    /**
     * Sorting ascending and then reversing yields the comparator's descending order. For example,
     * values the comparator orders as 10, 30, 50 are shown as 50, 30, 10.
     */
    private void sortMovies(Comparator<JsonSortingHelper.Movie> comparator) {
        // Nothing to sort until a response has set moviesJsonArray.
        if (moviesJsonArray == null)
            return;
        progressBar.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);

        currentComparator = comparator;
        List<JsonSortingHelper.Movie> moviesList = JsonSortingHelper.getInstance().moviesJsonToList(moviesJsonArray);
        Collections.sort(moviesList, comparator);
        Collections.reverse(moviesList);
        moviesJsonArray = JsonSortingHelper.getInstance().moviesListToJsonArray(moviesList);

        moviesGridView.invalidateViews();
        // A new adapter is bound, so the grid shows the new order; currentMovieList follows on the
        // next line so taps resolve against it.
        moviesGridView.setAdapter(new MoviesAdapter(getActivity(), moviesJsonArray));
        currentMovieList = moviesJsonArray;
    }

    private void showGenres() {
        GenresDialogFragment genresDialogFragment = new GenresDialogFragment();
        genresDialogFragment.classicsParent = this;
        genresDialogFragment.show(getActivity().getSupportFragmentManager(), "genresDialog");
    }

    /**
     * Filters the grid to movies whose genres array contains any selected id, and returns early
     * before the first response. moviesJsonArray is left untouched, so an empty selection restores
     * the full list in the last sort order.
     */
    public void sortByGenre() {
        if (moviesJsonArray == null)
            return;
        if(AppController.getInstance().selectedGenres.length() == 0) {
            sortMovies(currentComparator);
        }
        else {
            android.util.Log.v("sortByGenre", AppController.getInstance().selectedGenres.toString());
            JSONArray selectedMovies = new JSONArray();
            Set<JSONObject> matchedMovies = new HashSet<JSONObject>();
            // Outer loop runs over selected genres, so results are grouped by genre in selection
            // order; a movie matching two selected genres is added under the first only.
            for(int i = 0; i < AppController.getInstance().selectedGenres.length(); i++) {
                for(int m = 0; m < moviesJsonArray.length(); m++) {
                    try {
                        JSONObject movieObject = moviesJsonArray.getJSONObject(m);
                        JSONArray movieGenres = movieObject.getJSONArray("genres");
                        for(int g = 0; g < movieGenres.length(); g++) {
                            // For example, with selection [3, 1] and movies A with genres [1, 3]
                            // and B with [1], the pass for 3 adds A, the pass for 1 skips A and
                            // adds B, giving [A, B].
                            if(AppController.getInstance().selectedGenres.getInt(i) == movieGenres.getInt(g)
                                    && matchedMovies.add(movieObject))
                                selectedMovies.put(movieObject);
                        }
                    } catch (JSONException e) {
                        // A movie without an int genres array is skipped, and the loop goes on.
                        e.printStackTrace();
                    }
                }
            }

            moviesGridView.invalidateViews();
            moviesGridView.setAdapter(new MoviesAdapter(getActivity(), selectedMovies));
            currentMovieList = selectedMovies;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_classics, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The sort entries do nothing until a response has arrived, because sortMovies returns on
        // a null list. Handled items return true; any other item goes to the superclass.
        switch (id) {
            case R.id.action_refresh:
                loadData();
                break;
            case R.id.action_order_views: {
                sortMovies(JsonSortingHelper.getInstance().new ViewsComparator());
                break;
            }
            case R.id.action_order_date: {
                sortMovies(JsonSortingHelper.getInstance().new ReleaseDateComparator());
                break;
            }
            case R.id.action_order_genres: {
                showGenres();
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
