/*
 * Fetches a list of trailers, tiles the background with their posters and offers a couch mode that
 * plays the trailers one after another in an external video player. Starting the mode launches the
 * first trailer. Each time the user comes back and this fragment resumes, onResume schedules the
 * next trailer after waitTime and shows a countdown from 6, so every return advances the cycle and
 * wraps to the first. onPause and onDetach cancel the Timer, and couchModeActive, which the cancel
 * button clears, decides whether onResume schedules anything.
 */
package de.dallevan.universalpictures;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouchFragment extends Fragment {
    private ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private String url = "http://api.movieservice.example/v5/couch";
    /**
     * Trailer list from the response, padded with repeats by getBackgroundImages; the couch cycle
     * indexes this padded list, so repeated entries play again.
     */
    private JSONArray moviesJson;
    private TextView errorText;
    private ProgressBar progressBar;
    private RelativeLayout backgroundLayout;
    private Activity activity;
    private Button startButton, cancelButton;
    private FrameLayout startLayout, cancelLayout;
    /**
     * Tile size in pixels, used for the grid arithmetic and as each poster view's layout size.
     */
    private final int imgWidth = 280;
    private final int imgHeight = 400;
    private Timer timer;
    /**
     * currentTrailer is the index of the trailer last started, waitTime is the delay in ms before
     * the next one, and counter is the countdown value shown next.
     */
    private int currentTrailer = 0;
    private int waitTime = 5000;
    private int counter = 6;
    private TextView counterText;
    private Boolean couchModeActive = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_couch, container, false);
        activity = getActivity();

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        errorText = (TextView) view.findViewById(R.id.errorText);
        errorText.setVisibility(View.GONE);

        backgroundLayout = (RelativeLayout) view.findViewById(R.id.backgroundLayout);

        startLayout = (FrameLayout) view.findViewById(R.id.startLayout);
        startLayout.setVisibility(View.GONE);
        startButton = (Button) view.findViewById(R.id.startButton);
        startButton.setOnClickListener(startCouchModus);

        cancelLayout = (FrameLayout) view.findViewById(R.id.cancelLayout);
        cancelLayout.setVisibility(View.GONE);
        cancelButton = (Button) view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(cancelCouchModus);
        counterText = (TextView) view.findViewById(R.id.counterText);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try
                {
                    CouchFragment.this.moviesJson = jsonObject.getJSONArray("couch");

                    // The tiles use the layout's size at the moment the response arrives. An empty
                    // couch array throws in getBackgroundImages, and the catch then leaves the
                    // start button hidden.
                    getBackgroundImages();

                    startLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e)
                {
                    e.printStackTrace();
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

        AppController.getInstance().setupFragmentToolbar(this, (ActionBarActivity) getActivity(), (Toolbar) view.findViewById(R.id.mainToolbar));

        return view;
    }

    /**
     * Works out how many tiles cover the layout and pads the list by repeating entries from the
     * start. For example, a 1080 by 1920 layout gives 1080/280+1 = 4 columns and 1920/400+1 = 5
     * rows, or 20 tiles, so a list of 12 gets copies of entries 0 to 7. Because count reads from
     * the growing array, a 3-entry list cycles 0, 1, 2, 0, 1, 2 and so on.
     */
    private void getBackgroundImages() throws JSONException {
        // create grid layout
        int hN = backgroundLayout.getWidth() / imgWidth + 1;
        int vN = backgroundLayout.getHeight() / imgHeight + 1;
        int neededImages = hN * vN;
        int count = 0;

        if (moviesJson.length() < neededImages)
        {
            for (int i = moviesJson.length(); i < neededImages; i++)
            {
                moviesJson.put(moviesJson.getJSONObject(count));
                count++;
            }
        }

        int xPos = 0;
        int yPos = 0;
        String poster = null;
        JSONObject movie = null;
        for (int i = 0; i < moviesJson.length(); i++)
        {
            movie = moviesJson.getJSONObject(i);

            try
            {
                // Prefers the low-resolution poster and falls back to poster_img; if neither
                // exists, the second getString throws out of this method.
                poster = movie.getString("poster_img_low");
            } catch (Exception e)
            {
                poster = movie.getString("poster_img");
            }

            loadImage(xPos, yPos, poster);

            // Tiles fill left to right and wrap once xPos passes the width. At width 1080 the x
            // positions are 0, 280, 560 and 840, and the next step to 1120 starts a new row at y
            // 400.
            xPos += imgWidth;
            if (xPos > backgroundLayout.getWidth())
            {
                xPos = 0;
                yPos += imgHeight;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(timer != null)
            timer.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(timer != null)
            timer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(couchModeActive) {
            android.util.Log.v("->", "startTimer");
            // A fresh Timer is needed each time, because one cancelled in onPause cannot take new
            // tasks.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // couchModeActive is checked when the task fires, so pressing cancel during
                    // the wait stops the next trailer. With 4 trailers and currentTrailer 3, the
                    // index wraps to 0.
                    if(moviesJson != null) {
                        if(moviesJson.length() > 0 && couchModeActive) {
                            if(currentTrailer < moviesJson.length()-1)
                                currentTrailer++;
                            else
                                currentTrailer = 0;
                            startTrailer(currentTrailer);
                        }
                    }
                }
            }, waitTime);

            counter = 6;
            // The countdown runs on the same Timer, so onPause and onDetach cancel both.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Timer callbacks run off the main thread, so the text update has to be posted
                    // to the UI thread, with the value of this step.
                    final int shownCounter = counter;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            counterText.setText(shownCounter+"");
                        }
                    });
                    // Ticks at 0, 1000 and so on up to 5000 ms show 6 down to 1. After the sixth
                    // tick counter reaches 0, and the unqualified cancel() resolves to TimerTask's
                    // own method, which stops only this countdown and not the fragment's cancel.
                    counter--;
                    if(counter == 0) {
                        cancel();
                    }
                }
            }, 0, 1000);
        }
    }

    /**
     * Enters couch mode at the first trailer and swaps the start button for the cancel button;
     * every later trailer is started from onResume.
     */
    View.OnClickListener startCouchModus = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            couchModeActive = true;
            currentTrailer = 0;
            startTrailer(currentTrailer);
            startLayout.setVisibility(View.GONE);
            cancelLayout.setVisibility(View.VISIBLE);
        }
    };

    View.OnClickListener cancelCouchModus = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancel();
        }
    };

    /**
     * Leaves couch mode and restores the start button; a trailer task already on the timer sees
     * the cleared flag and starts nothing.
     */
    public void cancel() {
        startLayout.setVisibility(View.VISIBLE);
        cancelLayout.setVisibility(View.GONE);
        couchModeActive = false;
    }

    private void startTrailer(Integer nr) {
        try
        {
            JSONObject movie = moviesJson.getJSONObject(nr);
            Intent trailerIntent = new Intent(Intent.ACTION_VIEW);
            trailerIntent.setDataAndType(Uri.parse(movie.getString("trailer_low")), "video/*");
            startActivity(trailerIntent);
        }catch(JSONException e)
        {
            android.util.Log.v("startCouchModus", e.toString());
        }
    }

    /**
     * Adds one poster view whose top-left corner sits at (xPos, yPos) through its margins in the
     * RelativeLayout; the bitmap arrives later through the shared Volley ImageLoader.
     */
    private void loadImage(int xPos, int yPos, String url) {
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
        rlp.setMargins(xPos, yPos, 0, 0);

        NetworkImageView imageView = new NetworkImageView(activity);
        imageView.setImageUrl(url, imageLoader);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        backgroundLayout.addView(imageView, rlp);
    }
}
