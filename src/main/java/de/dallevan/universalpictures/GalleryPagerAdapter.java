package de.dallevan.universalpictures;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The state adapter destroys off-screen page fragments, so each page rebuilds its image load when
 * it returns.
 */
public class GalleryPagerAdapter extends FragmentStatePagerAdapter {
    private JSONArray jsonArray;

    public GalleryPagerAdapter(FragmentManager manager, JSONArray jsonArray) {
        super(manager);
        this.jsonArray = jsonArray;
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = new GalleryImageFragment();
        try
        {
            Bundle args = new Bundle();
            // Each page shows the "image_high" entry of the matching array element; if it is
            // missing the url is empty and the page shows its error text.
            args.putString("url", jsonArray
                    .getJSONObject(i).optString("image_high"));
            fragment.setArguments(args);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return jsonArray.length();
    }
}
