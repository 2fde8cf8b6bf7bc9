/*
 * Runs one movie search for the query passed in the fragment's arguments and shows the hits in a
 * grid. onCreateView reads the query and sends a Volley request to the search URL with the encoded
 * query appended. The response callback fills moviesJsonArray and the adapter and switches the
 * progress, empty and error views. Tapping a cell opens MovieActivity for the movie at that
 * position in moviesJsonArray.
 */
package de.dallevan.universalpictures;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment {

    private String url = "http://api01.movies.example/v5/search/";
    private String query;

    private GridView moviesGridView;
    private MoviesAdapter moviesAdapter;
    private ProgressBar progressBar;
    private TextView errorText;
    private TextView emptyText;
    private JSONArray moviesJsonArray;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        //Fetch Search Query as Argument
        Log.d("SearchFragment",getArguments().getString("query"));
        // The fragment needs an arguments Bundle with a non-null "query"; without one, the logging
        // call above and the encoding below throw.
        query = getArguments().getString("query");

        //Get Views
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        errorText = (TextView) view.findViewById(R.id.errorText);
        errorText.setVisibility(View.GONE);
        emptyText = (TextView)view.findViewById(R.id.emptyText);
        emptyText.setVisibility(View.GONE);
        moviesGridView = (GridView) view.findViewById(R.id.moviesGridView);
        moviesGridView.setOnItemClickListener(movieClicked);

        //Get JSONData
        JsonObjectRequest movieRequest = new JsonObjectRequest(url+ URLEncoder.encode(query), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            moviesJsonArray = response.getJSONArray("trailer");
                            // No sorting or filtering happens here, so grid positions match
                            // indices in moviesJsonArray, which the click listener relies on.
                            moviesAdapter = new MoviesAdapter(getActivity(), moviesJsonArray);
                            moviesGridView.setAdapter(moviesAdapter);
                            // An empty "trailer" array shows the empty-result text; one or more
                            // entries hide it.
                            if(moviesJsonArray.length() >= 1 && moviesJsonArray != null) {
                                emptyText.setVisibility(View.GONE);
                            }else{
                                emptyText.setVisibility(View.VISIBLE);
                            }
                            progressBar.setVisibility(View.GONE);
                            errorText.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            // A response missing the "trailer" array ends on the error text, the
                            // same as a network failure.
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            errorText.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Response",error.toString());
                progressBar.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
            }
        });
        // The request is queued every time the view is created, so recreating the view repeats the
        // search.
        AppController.getInstance().getRequestQueue().add(movieRequest);

        //Setup Toolbar
        AppController.getInstance().setupFragmentToolbar(SearchFragment.this, (ActionBarActivity)getActivity(),
                (Toolbar)view.findViewById(R.id.mainToolbar));
        ((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(query);

        return view;
    }

    private AdapterView.OnItemClickListener movieClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            //Select Movie to Show
            try {
                // position indexes moviesJsonArray directly; this matches only because the adapter
                // shows the same array unchanged.
                JSONObject movieObject = moviesJsonArray.getJSONObject(position);
                AppController.getInstance().setMovie(movieObject.getInt("movie_id"),0,"");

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
