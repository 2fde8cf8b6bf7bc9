/*
 * Loads one movie as JSON, using the id kept in AppController, and fills the screen from it.
 * onCreate finds the views, hides the error text and the trailer button, then loadData queues a
 * request on the shared Volley queue. On success the callback passes the response to showMovie; on
 * failure it hides the progress bar and shows the error text. Tapping the text, a thumbnail or the
 * trailer button leaves for the text screen, the gallery, or a video viewer.
 */
package de.dallevan.universalpictures;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The movie screen for the movie selected in AppController: poster, title, the teaser's content
 * and the text, the gallery thumbnails and the trailer.
 */
public class MovieActivity extends ActionBarActivity {

    /**
     * The movie id is appended directly after the trailing slash, so id 103 requests this base
     * followed by "103".
     */
    private String url = "http://api01.movies.example/v5/movie/";

    /**
     * Initialised when the activity is constructed. It uses the app-wide loader, whose 40-entry
     * bitmap cache is shared with the other screens.
     */
    private ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private ProgressBar progressBar;
    private TextView errorText;
    private NetworkImageView posterImage;
    private TextView movieTitle, contentText, movieText;
    private LinearLayout imagesLayout;
    private Button trailerButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie);

        setSupportActionBar((Toolbar) findViewById(R.id.mainToolbar));

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        errorText = (TextView) findViewById(R.id.errorText);
        // Hidden at the start so that it appears only after a failed request.
        errorText.setVisibility(View.GONE);
        posterImage = (NetworkImageView) findViewById(R.id.posterImage);
        posterImage.setDefaultImageResId(R.drawable.movie_default);
        movieTitle = (TextView) findViewById(R.id.movieTitle);
        contentText = (TextView) findViewById(R.id.contentText);
        movieText = (TextView) findViewById(R.id.movieText);
        imagesLayout = (LinearLayout) findViewById(R.id.imagesLayout);
        trailerButton = (Button) findViewById(R.id.trailerButton);
        // Stays hidden until showMovie finds a trailer for the movie.
        trailerButton.setVisibility(View.GONE);

        loadData();
    }

    private void loadData() {
        progressBar.setVisibility(View.VISIBLE);
        // A null request body makes this Volley request a GET. The id is read from AppController
        // at the moment the request is queued.
        JsonObjectRequest movieRequest = new JsonObjectRequest(
                url + AppController.getInstance().getMovieId(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            showMovie(response);
                            progressBar.setVisibility(View.GONE);
                            errorText.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Response", error.toString());
                progressBar.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
            }
        });
        AppController.getInstance().getRequestQueue().add(movieRequest);
    }

    private void showMovie(JSONObject movie) throws JSONException {
        // getString throws JSONException when title, text, poster_img or images is missing.
        // trailer_low, read later with optString, is the only optional field here.
        final String title = movie.getString("title");
        final String text = movie.getString("text");
        getSupportActionBar().setTitle(title);
        movieTitle.setText(title);
        posterImage.setImageUrl(movie.getString("poster_img"), imageLoader);

        // This content was handed over through setMovie and starts as "". An empty value hides the
        // view instead of showing a blank block.
        String content = AppController.getInstance().getMovieContent();
        if (content.length() > 0) {
            contentText.setText(Html.fromHtml(content));
            contentText.setVisibility(View.VISIBLE);
        } else {
            contentText.setVisibility(View.GONE);
        }

        // Rendered here as HTML, but the raw HTML string is what TextActivity receives.
        movieText.setText(Html.fromHtml(text));
        movieText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent textIntent = new Intent(MovieActivity.this, TextActivity.class);
                textIntent.putExtra("title", title);
                textIntent.putExtra("text", text);
                startActivity(textIntent);
            }
        });

        final JSONArray images = movie.getJSONArray("images");
        // Clears earlier thumbnails so the layout holds exactly one view per image in this
        // response.
        imagesLayout.removeAllViews();
        for (int i = 0; i < images.length(); i++) {
            // A final copy of the loop index lets each click listener keep its own position.
            final int selected = i;
            // Each thumbnail is 80×60 dp with a 4 dp gap on the right, converted with getPx. At
            // density 2.0 that is 160×120 px with an 8 px gap.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    AppController.getInstance().getPx(80), AppController.getInstance().getPx(60));
            params.setMargins(0, 0, AppController.getInstance().getPx(4), 0);
            NetworkImageView imageView = new NetworkImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setDefaultImageResId(R.drawable.movie_default);
            imageView.setImageUrl(images.getJSONObject(i).getString("image_low"), imageLoader);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent galleryIntent = new Intent(MovieActivity.this, GalleryActivity.class);
                    // Sends the whole images array as a JSON string, plus the tapped index, so the
                    // gallery can page through all images starting at that one.
                    galleryIntent.putExtra("jsonArray", images.toString());
                    galleryIntent.putExtra("selected", selected);
                    startActivity(galleryIntent);
                }
            });
            imagesLayout.addView(imageView, params);
        }

        final String trailer = movie.optString("trailer_low");
        // optString gives "" when the field is absent, so a movie without a trailer keeps the
        // button hidden.
        if (trailer.length() > 0) {
            trailerButton.setVisibility(View.VISIBLE);
            trailerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent trailerIntent = new Intent(Intent.ACTION_VIEW);
                    trailerIntent.setDataAndType(Uri.parse(trailer), "video/*");
                    startActivity(trailerIntent);
                }
            });
        }
    }
}
