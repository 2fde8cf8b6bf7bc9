/*
 * Loads a list of teasers from a fixed endpoint when the view is created and shows them in a
 * staggered grid through TeaserListAdapter. loadData stores the response in teaserJsonArray, and
 * the item click listener reads that array by position to select a movie in AppController and open
 * MovieActivity. The refresh menu item runs loadData again and replaces both the array and the
 * adapter. The progress bar and the error text follow the state of each request.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.origamilabs.library.views.StaggeredGridView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartFragment extends Fragment {

    private ProgressBar progressBar;
    private TextView errorText;
    private StaggeredGridView startGridView;

    /**
     * Starts as an empty array, so reading a position before the first response throws a
     * JSONException, which the click listener catches, rather than hitting null.
     */
    private JSONArray teaserJsonArray = new JSONArray();

    private String url;
    /**
     * Replaced by a new adapter on each successful load.
     */
    private TeaserListAdapter adapter;


    public StartFragment() {

        url = "http://api03.example/corp/start";

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_start, container, false);

        // Left visible because loadData, called below, shows it anyway.
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        errorText = (TextView) rootView.findViewById(R.id.errorText);
        errorText.setVisibility(View.GONE);

        startGridView = (StaggeredGridView) rootView.findViewById(R.id.startListView);

        startGridView.setOnItemClickListener(new StaggeredGridView.OnItemClickListener(){
            @Override
            public void onItemClick(StaggeredGridView parent,View v, int position, long id) {
                try {
                    JSONObject teaserObject = teaserJsonArray.getJSONObject(position);
                    Log.d("StartGridView", teaserObject.getString("title"));

                    AppController.getInstance().setMovie(
                            teaserObject.getInt("movie_id"),
                            teaserObject.getInt("type"),
                            teaserObject.getString("content")
                    );
                    Intent movieIntent = new Intent(getActivity(), MovieActivity.class);
                    getActivity().startActivity(movieIntent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("StartGridView",  position + " -> selected");
            }
        });

        // The request is queued while the view is being built, so every field its listeners touch
        // has to be assigned before this call.
        loadData();

        Toolbar mainToolbar = (Toolbar) rootView.findViewById(R.id.mainToolbar);
        AppController.getInstance().setupFragmentToolbar(this,
                (ActionBarActivity) getActivity(),
                mainToolbar);

        return rootView;
    }

    private void loadData() {
        progressBar.setVisibility(View.VISIBLE);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("Response", response.toString());

                // The new response fully replaces the old array and adapter, so a refresh never
                // merges with the previous list.
                teaserJsonArray = response;

                adapter = new TeaserListAdapter(getActivity(), teaserJsonArray);
                startGridView.setAdapter(adapter);

                progressBar.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the previous array and adapter stay as they are, and only the error
                // text appears.
                Log.d("Response", error.toString());
                progressBar.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
            }
        }
        );

        // Uses the app-wide request queue from AppController.
        AppController.getInstance().getRequestQueue() .add(jsonArrayRequest);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_start, menu);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_refresh:
                // Refresh sends the same request again and shows the progress bar while it runs.
                loadData();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
