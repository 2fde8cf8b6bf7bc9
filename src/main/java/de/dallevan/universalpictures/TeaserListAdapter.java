/*
 * Turns a JSON array of teasers into grid cells built from the start_teaser layout, each with an
 * image loaded from a URL and a title and subtitle. getView reuses recycled cells through a
 * ViewHolder kept in the view tag and reads the entry at the same position on every call.
 */
package de.dallevan.universalpictures;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeaserListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private JSONArray jsonArray;

    /**
     * Shared image loader from AppController, used for every cell's image URL.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public TeaserListAdapter(Activity activity, JSONArray jsonArray) {
        this.activity = activity;
        this.jsonArray = jsonArray;
    }

    @Override
    public int getCount() {
        return jsonArray.length();
    }

    @Override
    public Object getItem(int location) {
        // Returns null instead of throwing when the element at location is missing or is not an
        // object.
        JSONObject jsonObject = null;
        try {
            jsonObject = jsonArray.getJSONObject(location);
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (inflater == null) {
            // The inflater is fetched once, on the first getView call, and reused after that.
            inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        // A recycled view already carries its ViewHolder in its tag, so findViewById runs only for
        // new cells.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.start_teaser, null);

            holder = new ViewHolder();

            holder.teaserImage = (ScaleImageView) convertView.findViewById(R.id.teaserImage);

            holder.teaserTitle = (TextView) convertView.findViewById(R.id.teaserTitle);
            holder.teaserSubtitle = (TextView) convertView.findViewById(R.id.teaserSubtitle);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            // Teaser image
            String teaserImageUrl = jsonArray.getJSONObject(position).getJSONObject("image").getString("high");
            holder.teaserImage.setDefaultImageResId(R.drawable.teaser_default);
            holder.teaserImage.setImageUrl(teaserImageUrl, imageLoader);

            // Title & Subtitle
            holder.teaserTitle.setText(jsonArray.getJSONObject(position).getString("title"));
            holder.teaserSubtitle.setText(jsonArray.getJSONObject(position).getString("subtitle"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Caches the three child views of one cell so that they are looked up only once.
     */
    private class ViewHolder {
        ScaleImageView teaserImage;
        TextView teaserTitle, teaserSubtitle;
    }
}
