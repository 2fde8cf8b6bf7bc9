/*
 * Shows a grid of movie trailers fetched as JSON, and lets the user reorder them, limit them to
 * Blu-ray titles and filter them by genre through the options menu. loadData sends a Volley
 * request, and its response fills moviesJsonArray and passes it through sortMovies. sortMovies and
 * sortByGenre each build a new MoviesAdapter and store the array it shows in currentMovieList,
 * which the click listener indexes to open MovieActivity. The fields onlyBluray, genreFilterActive
 * and currentComparator carry the user's choices between these calls, so a Blu-ray toggle can
 * rebuild whichever view is active.
 */
package de.dallevan.universalpictures;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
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

public class MoviesFragment extends Fragment {

    private GridView moviesGridView;
    private ProgressBar progressBar;
    private TextView errorText;
    /**
     * Last comparator handed to sortMovies; it is reused when the genre filter is cleared or the
     * Blu-ray toggle changes, so the chosen order survives.
     */
    private Comparator<JsonSortingHelper.Movie> currentComparator;
    /**
     * The exact array given to the grid's current adapter, so a clicked position maps to the same
     * movie even after filtering.
     */
    private JSONArray currentMovieList;
    /**
     * Full movie list from the last successful response, overwritten in sorted order by each
     * sortMovies call; it stays null until the first response arrives.
     */
    private JSONArray moviesJsonArray;
    private Boolean onlyBluray = false;
    private Boolean genreFilterActive = false;
    private String url = "http://api03.movies.example/corp/trailer";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_movies, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        errorText = (TextView) view.findViewById(R.id.errorText);
        errorText.setVisibility(View.GONE);
        moviesGridView = (GridView) view.findViewById(R.id.moviesGridView);
        moviesGridView.setOnItemClickListener(movieClicked);

        // The request is sent each time the view is created, so recreating the fragment's view
        // fetches the list again.
        loadData();

        //Setup Toolbar
        AppController.getInstance().setupFragmentToolbar(
                MoviesFragment.this,
                (ActionBarActivity)getActivity(),
                (Toolbar)view.findViewById(R.id.mainToolbar)
        );

        return view;
    }

    private void loadData(){

        progressBar.setVisibility(View.VISIBLE);
        JsonObjectRequest movieRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // If the response has no "trailer" array, the JSONException is caught
                            // below and the sorting and indicator steps after this line are
                            // skipped.
                            moviesJsonArray = response.getJSONArray("trailer");

                            // Each successful load resets the order to release date and, through
                            // sortMovies, also clears any active genre filter; the Blu-ray choice
                            // is kept.
                            sortMovies(JsonSortingHelper.getInstance().new ReleaseDateComparator());

                            progressBar.setVisibility(View.GONE);
                            errorText.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Response",error.toString());
                progressBar.setVisibility(View.GONE);
                // Only the error text appears; an adapter set by an earlier load keeps showing the
                // movies it already had.
                errorText.setVisibility(View.VISIBLE);
            }
        });
        AppController.getInstance().getRequestQueue().add(movieRequest);
    }

    /**
     * Sorts the full list with the given comparator, stores the result back into moviesJsonArray,
     * then shows either all of it or just the entries whose "bluray" value is 1. Because it
     * rebuilds from the full list, calling it ends any genre filter.
     */
    private void sortMovies(Comparator<JsonSortingHelper.Movie> comparator){
        // Nothing to sort until a response has set moviesJsonArray.
        if (moviesJsonArray == null)
            return;

        genreFilterActive = false; //Disables genre Filter

        progressBar.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE); //Hide errorMessage

        currentComparator = comparator;

        List<JsonSortingHelper.Movie> list = JsonSortingHelper.getInstance().moviesJsonToList(moviesJsonArray);
        Collections.sort(list,comparator);

        // Reversing after the sort puts the list in descending order of the comparator, so the
        // movie the comparator ranks last is shown first.
        Collections.reverse(list);

        // Keeping the sorted order means a later sortByGenre walks the movies in this order within
        // each genre group.
        moviesJsonArray = JsonSortingHelper.getInstance().moviesListToJsonArray(list);
        moviesGridView.invalidateViews();

        JSONArray onlyBlurayArray = new JSONArray();

        if(onlyBluray) { //Only show if onlyBluray convertor is Set
            for (int i = 0; i < moviesJsonArray.length(); i++) {
                try {
                    JSONObject object = moviesJsonArray.getJSONObject(i);
                    // A movie without an integer "bluray" value throws and is left out of the
                    // filtered list; other movies are unaffected because the catch covers one
                    // entry.
                    if (object.getInt("bluray") == 1){
                        onlyBlurayArray.put(object);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
            moviesGridView.setAdapter(new MoviesAdapter(getActivity(), onlyBlurayArray));
            currentMovieList = onlyBlurayArray;

        } else {
            moviesGridView.setAdapter(new MoviesAdapter(getActivity(), moviesJsonArray));
            currentMovieList = moviesJsonArray;
        }

    }

    private void showGenres(){
        // Create and show the dialog.
        GenresDialogFragment genresDialog = new GenresDialogFragment();
        genresDialog.moviesParent = this;
        genresDialog.show(getActivity().getSupportFragmentManager(), "genresDialog");
    }

    /**
     * Rebuilds the grid from the genre ids in AppController's selectedGenres, matching each id
     * against the integers in a movie's "genres" array. With no genres selected it falls back to
     * sortMovies with the remembered comparator, which also turns the filter off.
     */
    public void sortByGenre (){
        if (moviesJsonArray == null)
            return;

        if(AppController.getInstance().selectedGenres.length() == 0){
            sortMovies(currentComparator);
        }else {
            Log.v("sortByGenre",AppController.getInstance().selectedGenres.toString());

            genreFilterActive = true; //Show that Genre filter is Active

            JSONArray filteredArray = new JSONArray();
            // JSONObject does not override equals, so this set works by identity; all candidates
            // come from the same moviesJsonArray, so a movie is still recognised across genres.
            // Example: selected [3, 7], movie A with genres [7, 3], movie B with [3]; the pass for
            // 3 adds A then B, and the pass for 7 finds A already in the set, giving [A, B].
            Set<JSONObject> matchedMovies = new HashSet<JSONObject>();
            // The outer loop runs over the selected genres. Results are grouped in selection
            // order, and a movie matching two selected genres is added under the first only.
            for (int i = 0; i < AppController.getInstance().selectedGenres.length(); i++) {
                for (int j = 0; j < moviesJsonArray.length(); j++) {
                    try {
                        JSONObject movieObject = moviesJsonArray.getJSONObject(j);
                        JSONArray genresArray = movieObject.getJSONArray("genres");
                        for (int k = 0; k < genresArray.length(); k++) {
                            if (AppController.getInstance().selectedGenres.getInt(i) == genresArray.getInt(k)
                                    && matchedMovies.add(movieObject)) {
                                if(onlyBluray) {
                                    if (movieObject.getInt("bluray") == 1)
                                            filteredArray.put(movieObject);
                                }else{
                                    filteredArray.put(movieObject);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A movie without a "genres" array is skipped for this genre only.
                        e.printStackTrace();
                    }
                }
            }

            moviesGridView.invalidateViews();
            moviesGridView.setAdapter(new MoviesAdapter(getActivity(),filteredArray));
            currentMovieList = filteredArray;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_movies, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_refresh:
                // Refreshing reloads from the server, which ends in sortMovies by release date.
                loadData();
                return true;
            case R.id.action_order_views:
                sortMovies(JsonSortingHelper.getInstance().new ViewsComparator());
                return true;
            case R.id.action_order_date:
                sortMovies(JsonSortingHelper.getInstance().new ReleaseDateComparator());
                return true;
            case R.id.action_order_genres:
                // Genre selection happens in a dialog; this fragment only shows it.
                showGenres();
                return true;
            case R.id.action_dvd_bluray:
                // The checked state is flipped by hand, copied into onlyBluray, and the current
                // view is rebuilt: the genre filter is rerun if it is active, otherwise the list
                // is resorted with the last comparator.
                item.setChecked(!item.isChecked());
                this.onlyBluray=item.isChecked();
                if(genreFilterActive){
                    sortByGenre();
                }else {
                    sortMovies(currentComparator);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    private AdapterView.OnItemClickListener movieClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            //Select Movie to Show
            try {
                // Indexing currentMovieList rather than moviesJsonArray keeps positions aligned
                // with the filtered grid; with only Blu-ray titles shown, position 0 is the first
                // Blu-ray movie, not the first movie overall.
                JSONObject movieObject = currentMovieList.getJSONObject(position);
                Log.d("MovieID",movieObject.getInt("movie_id")+"");
                // The id is handed to MovieActivity through AppController, not as an Intent extra.
                AppController.getInstance().setMovie(movieObject.getInt("movie_id"), 0,"");

                //Goto MovieActivity
                Intent movieActivityIntent = new Intent(getActivity(), MovieActivity.class);
                getActivity().startActivity(movieActivityIntent);

            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("MoviesFragment",e.toString());
            }
        }
    };

}
