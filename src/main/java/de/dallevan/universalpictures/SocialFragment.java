/*
 * Shows either a login panel or a grid of social entries, depending on whether a Facebook session
 * is active, and after login loads the user's friends and the social list for the stored user id.
 * onCreateView wires the views, picks the starting panel and registers a login callback. That
 * callback puts the Facebook id into the user data JSON and then starts getFriends and loadData,
 * which both add Volley requests to the shared queue from AppController. loadData filters the
 * response with cleanArray and keeps the result in socialJsonArray, which the grid's click
 * listener reads by position to open MovieActivity. The logout menu item closes the session and
 * gives the grid an empty adapter.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialFragment extends Fragment {

    private ProgressBar progressBar;
    private TextView errorText;
    private LinearLayout loginLayout;
    private LoginButton loginButton;
    private GridView socialGridView;

    /**
     * Holds the filtered list from the last successful social response and has no initial value.
     * Item clicks index into it by grid position, so it must hold the same array the current
     * adapter was built from.
     */
    private JSONArray socialJsonArray;

    /**
     * Base endpoint that loadData completes by appending the stored user_id, so a user_id of 42
     * requests this base followed by 42.
     */
    private String url;


    public SocialFragment() {

        url = "http://api01.example/v5/social/";

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_social, container, false);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // Hidden at first because nothing is requested here; loading starts only from the login
        // callback.
        progressBar.setVisibility(View.GONE);

        errorText = (TextView) rootView.findViewById(R.id.errorText);
        errorText.setVisibility(View.GONE);

        socialGridView = (GridView) rootView.findViewById(R.id.socialGridView);
        // The listener is attached before any adapter exists, so it only fires once loadData has
        // filled the grid.
        socialGridView.setOnItemClickListener(socialClicked);

        loginLayout = (LinearLayout) rootView.findViewById(R.id.loginLayout);

        loginButton = (LoginButton) rootView.findViewById(R.id.loginButton);

        // Check if login
        if (Session.getActiveSession() != null) {
            // Only whether an active session exists decides the starting panel. No data is loaded
            // at this point, so the grid stays empty until the login callback runs.
            setLoginVisible(false);
        } else {
            setLoginVisible(true);
        }


        // Set permissions to login
        loginButton.setReadPermissions(Arrays.asList("public_profile", "user_friends"));

        // Receives the fetched user after login and null when no user is logged in, and switches
        // the panels to match in both cases.
        loginButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
            @Override
            public void onUserInfoFetched(GraphUser user) {
                if (user != null) {
                    setLoginVisible(false);

                    // Store facebook_id in userData json
                    JSONObject userData = AppController.getInstance().getUserData(getActivity());
                    try {
                        Log.d("SocialFragment", user.toString());
                        // The id goes into the object that getUserData returns; this callback does
                        // not call saveString itself.
                        userData.put("facebook_id", user.getId().toString());

                        // Both requests run independently and may finish in either order. If
                        // user_id is missing, loadData throws before it queues anything, after
                        // getFriends is already queued, and the catch below only logs the error.
                        getFriends();
                        loadData();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("SocialFragment", e.toString());
                    }

                } else {
                    setLoginVisible(true);
                }
            }
        });


        Toolbar mainToolbar = (Toolbar) rootView.findViewById(R.id.mainToolbar);
        AppController.getInstance().setupFragmentToolbar(this,
                (ActionBarActivity) getActivity(),
                mainToolbar);

        return rootView;
    }

    /**
     * Queues a Graph API friends request and authenticates it with the active session's access
     * token in the query string, so a session must exist when it is called. On success the data
     * array replaces the friends key of a freshly read user data object, which is then serialized
     * and saved under the key userData. A response without data is only logged.
     */
    private void getFriends() {
        StringRequest friendsRequest = new StringRequest(
                "https://graph.facebook.com/me/friends?fields=first_name,last_name,id,name&access_token="
                        + Session.getActiveSession().getAccessToken(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String friendsString) {
                        Log.d("SocialFragment", friendsString);
                        try {
                            JSONObject friendsObject = new JSONObject(friendsString);
                            JSONArray friendsArray = friendsObject.getJSONArray("data");
                            JSONObject userData = AppController.getInstance().getUserData(getActivity());
                            userData.put("friends", friendsArray);
                            AppController.getInstance().saveString("userData", userData.toString(), getActivity());

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("SocialFragment", e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("SocialFragment", error.toString());
                    }
                }
        );
        AppController.getInstance().getRequestQueue().add(friendsRequest);
    }


    /**
     * The position maps straight into socialJsonArray because the adapter was built from that same
     * array. The movie is selected with type 0 and empty content, unlike StartFragment, which
     * passes the teaser's own type and content.
     */
    private AdapterView.OnItemClickListener socialClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                JSONObject movieObject = socialJsonArray.getJSONObject(position);
                Log.d("MovieID", "" + movieObject.getInt("movie_id"));
                AppController.getInstance().setMovie(movieObject.getInt("movie_id"), 0, "");
                Intent movieIntent = new Intent(getActivity(), MovieActivity.class);
                getActivity().startActivity(movieIntent);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("MoviesFragment", e.toString());
            }
        }
    };


    /**
     * Passing true shows the login panel and hides the grid, and false does the reverse, so
     * exactly one of the two is visible after each call.
     */
    private void setLoginVisible(Boolean login) {
        if (login) {
            loginLayout.setVisibility(View.VISIBLE);
            socialGridView.setVisibility(View.GONE);
        } else {
            loginLayout.setVisibility(View.GONE);
            socialGridView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the progress bar and queues a GET for the URL built from url and the stored user_id;
     * the null argument means no request body. getString throws JSONException when user_id is
     * absent, so callers must catch it.
     */
    private void loadData() throws JSONException {
        progressBar.setVisibility(View.VISIBLE);

        JSONObject userData = AppController.getInstance().getUserData(getActivity());

        Log.d("SocialFragment", url + userData.getString("user_id"));


        JsonObjectRequest socialRequest = new JsonObjectRequest(
                url + userData.getString("user_id"),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A response without a social array, or an entry without an int type,
                            // ends in the catch, which shows the error text.
                            socialJsonArray = response.getJSONArray("social");

                            // Keep only entries with a positive type
                            socialJsonArray = cleanArray(socialJsonArray);

                            socialGridView.invalidateViews();
                            // A new adapter is built for each response, so the grid never mixes
                            // entries from earlier loads.
                            socialGridView.setAdapter(new SocialBaseAdapter(
                                    getActivity(),
                                    socialJsonArray
                            ));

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
            public void onErrorResponse(VolleyError error) {
                Log.d("Response", error.toString());
                progressBar.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
            }
        }
        );

        AppController.getInstance().getRequestQueue().add(socialRequest);
    }

    /**
     * Copies only the entries whose type is greater than zero and keeps their order. For example,
     * types [2, 0, -1, 1] keep the first and the last entry, and an empty input returns an empty
     * array. A non-object element or a missing type throws, which discards the whole response.
     */
    private JSONArray cleanArray(JSONArray inputArray) throws JSONException {
        JSONArray newArray = new JSONArray();

        for(int i = 0; i < inputArray.length(); i++){
            JSONObject obj = inputArray.getJSONObject(i);
            if(obj.getInt("type") > 0){
                newArray.put(obj);
            }
        }

        return newArray;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the login activity's result to the Facebook session so the login flow that the
        // button started can finish.
        Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Adds the logout action that onOptionsItemSelected handles.
        inflater.inflate(R.menu.menu_social, menu);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.action_logout:
                // Logout also works without a session. In either case the login panel comes back
                // and an empty adapter clears the grid, while socialJsonArray keeps the previous
                // list.
                if (Session.getActiveSession() != null)
                    Session.getActiveSession().closeAndClearTokenInformation();
                setLoginVisible(true);
                socialGridView.invalidateViews();
                socialGridView.setAdapter(new SocialBaseAdapter(
                        getActivity(),
                        new JSONArray()
                ));

                return true;

            default:
                // Any other item goes to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }

}
