/*
 * Binds a list of movies, each with the friends who looked at it, into rows showing a poster, the
 * title, a strip of friend avatars and a German summary sentence. getView reuses row views through
 * a ViewHolder tag and loads the poster through Volley's ImageLoader. It also starts one
 * GetUserImage task per shown friend, which downloads that friend's Graph picture off the main
 * thread. The sentence is chosen by the number of entries in the movie's "friends" array, not by
 * how many avatars are shown.
 */
package de.dallevan.universalpictures;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialBaseAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private JSONArray jsonArray;
    /**
     * Taken from AppController while the adapter is constructed, so AppController must be set up
     * before any instance is created.
     */
    private ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public SocialBaseAdapter(Activity activity,JSONArray jsonArray){
        Log.d("SocialBaseAdapter", "Init");
        this.activity = activity;
        this.jsonArray = jsonArray;
    }

    @Override
    public int getCount() {
        return jsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //Hold Views
        ViewHolder holder;

        // The inflater is fetched on the first getView call and reused afterwards.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.social_item, null);

            holder = new ViewHolder();

            holder.posterImage = (NetworkImageView) convertView.findViewById(R.id.posterImage);
            holder.movieTitle = (TextView) convertView.findViewById(R.id.movieTitle);
            holder.friendsLayout = (LinearLayout) convertView.findViewById(R.id.friendsLayout);
            holder.socialText = (TextView) convertView.findViewById(R.id.socialText);

            // The holder is stored as the row's tag so a recycled convertView skips the
            // findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            JSONObject object = jsonArray.getJSONObject(position);
            // The default image is set before the URL so the placeholder shows while the poster
            // loads.
            holder.posterImage.setDefaultImageResId(R.drawable.movie_default);
            holder.posterImage.setImageUrl(object.getString("img_low"), imageLoader);
            holder.movieTitle.setText(object.getString("title"));
            // A recycled row still holds the previous movie's avatars, so they are cleared before
            // new ones are added.
            holder.friendsLayout.removeAllViews();
            JSONArray array = object.getJSONArray("friends");

            for(int i = 0; i < array.length();i++){
                JSONObject friend = array.getJSONObject(i);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppController.getInstance().getPx(40),AppController.getInstance().getPx(40));
                params.setMargins(0,0,5,0);
                // New ImageViews are created on every bind; a download still running from an
                // earlier bind of this row writes into a view that has already been removed.
                ImageView iv = new ImageView(activity);
                iv.setLayoutParams(params);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setBackgroundColor(Color.LTGRAY);
                // Each avatar starts its own background download keyed by the friend's "id"
                // string.
                new GetUserImage(friend.getString("id"), iv).execute();

                holder.friendsLayout.addView(iv);
                // The check runs after the view is added, so indices 0 to 5 are shown: at most six
                // avatars, even when the array holds more.
                if(i>4){
                    break;
                }
            }
            String socialString = "";
            String title = object.getString("title");
            // The sentence depends on the full friend count. One, two or three friends are all
            // named, four gives three names plus one more friend, and five or more gives three
            // names plus the rest as a number; for example, 7 friends yields three names and "4
            // weitere Freunde".
            switch(array.length()){
                case 0:
                    socialString = "Keine Einträge...";
                    break;
                case 1:
                    socialString = array.getJSONObject(0).getString("name")
                            + " hat sich über " + title + " informiert.";
                    break;
                case 2:
                    socialString = array.getJSONObject(0).getString("name")
                            + " und " +  array.getJSONObject(1).getString("name")+" haben sich über "
                            + title + " informiert.";
                    break;
                case 3:
                    socialString = array.getJSONObject(0).getString("name")
                            + ", " + array.getJSONObject(1).getString("name") +", "
                            + array.getJSONObject(2).getString("name") +" haben sich über "
                            + title + " informiert.";
                    break;
                case 4:
                    socialString = array.getJSONObject(0).getString("name")
                            + ", " + array.getJSONObject(1).getString("name") + ", "
                            + array.getJSONObject(2).getString("name") + " und 1 weiterer Freund haben sich über "
                            + title + " informiert.";
                    break;
                default:
                    socialString = array.getJSONObject(0).getString("name")
                            + ", " + array.getJSONObject(1).getString("name") +", "
                            + array.getJSONObject(2).getString("name") +" und " + (array.length()-3)
                            + " weitere Freunde haben sich über " + title + " informiert.";
                    break;
            }

            //Set Text
            holder.socialText.setText(socialString);

        } catch (JSONException e) {
            // A JSONException stops binding at the failing key, so fields set after it keep
            // whatever the recycled row showed before.
            e.printStackTrace();
        }

        return convertView;
    }

    private class ViewHolder{
        NetworkImageView posterImage;
        TextView movieTitle;
        LinearLayout friendsLayout;
        TextView socialText;
    }

    /**
     * Downloads one friend's picture on a background thread, then puts it on the main thread into
     * the ImageView given at construction.
     */
    private class GetUserImage extends AsyncTask<Void, Void, Bitmap> {

        String id;
        ImageView imageView;

        public GetUserImage(String id, ImageView imageView){
            this.id = id;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {

            Bitmap userbmp = null;
            try {

                // The id is appended as-is into the Graph picture URL, which requests the small
                // size.
                URL aURL = new URL("http://graph.facebook.com/" + id
                        + "/picture?type=small");
                HttpGet httpRequest;

                httpRequest = new HttpGet(aURL.toURI());
                HttpClient httpclient = new DefaultHttpClient();

                HttpResponse response = httpclient
                        .execute(httpRequest);

                HttpEntity entity = response.getEntity();

                // BufferedHttpEntity reads the whole body into memory before decoding;
                // BitmapFactory returns null when the bytes are not an image.
                BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
                InputStream instream = bufHttpEntity.getContent();
                userbmp = BitmapFactory.decodeStream(instream);


            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            // Any of the caught failures leaves userbmp null.
            return userbmp;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result clears the image, leaving the light gray background set in getView
            // visible.
            imageView.setImageBitmap(result);
        }

    }
}
