/*
 * Binds a JSONArray of movies to grid items, reading the array it was given on every call. Count
 * and items follow that array's current contents. getView reuses recycled rows: a new row is
 * inflated once, and its poster and title views are kept in a ViewHolder tag, so later binds skip
 * findViewById.
 */
package de.dallevan.universalpictures;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for the movies in a JSONArray: one grid item per movie with its poster and title.
 */
public class MoviesAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private JSONArray jsonArray;

    /**
     * The app-wide loader, so grid posters share the same bitmap cache as the other screens.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public MoviesAdapter(Activity activity, JSONArray jsonArray) {
        this.activity = activity;
        this.jsonArray = jsonArray;
    }

    @Override
    public int getCount() {
        return jsonArray.length();
    }

    @Override
    public Object getItem(int location) {
        // optJSONObject returns null, rather than throwing, for an index out of range or an entry
        // that is not an object.
        return jsonArray.optJSONObject(location);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id names a slot in the array, not a particular
        // movie.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // The inflater is looked up on the first bind and then kept.
        if (inflater == null) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        if (convertView == null) {
            // With no parent given, the root layout params of the item layout are not applied. The
            // grid gives the item its own params.
            convertView = inflater.inflate(R.layout.movies_item, null);

            holder = new ViewHolder();
            holder.posterImage = (NetworkImageView) convertView.findViewById(R.id.posterImage);
            holder.movieTitle = (TextView) convertView.findViewById(R.id.movieTitle);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            JSONObject movie = jsonArray.getJSONObject(position);
            // The placeholder is set before the URL, so a recycled row shows the default poster,
            // not the previous movie's, while the new one loads.
            holder.posterImage.setDefaultImageResId(R.drawable.movie_default);
            holder.posterImage.setImageUrl(movie.getString("poster_img_low"), imageLoader);
            holder.movieTitle.setText(movie.getString("title"));
        } catch (JSONException e) {
            // A missing field is only printed; the row is still returned with whatever was set
            // before the failure.
            e.printStackTrace();
        }
        return convertView;
    }

    private class ViewHolder {
        NetworkImageView posterImage;
        TextView movieTitle;
    }
}
