/*
 * Shows a swipeable image gallery. The Intent carries the images as a JSON array string plus the
 * index to open first, and GalleryPagerAdapter builds one page per array element.
 */
package de.dallevan.universalpictures;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import org.json.JSONArray;
import org.json.JSONException;

public class GalleryActivity extends FragmentActivity {

    private ViewPager galleryViewPager;
    private JSONArray jsonArray;
    private int selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        galleryViewPager = (ViewPager) findViewById(R.id.galleryViewPager);

        try
        {
            // If the string does not parse, the catch only prints the stack trace and the pager is
            // left without an adapter.
            jsonArray = new JSONArray(getIntent().getExtras()
                .getString("jsonArray"));
            selected = getIntent().getExtras().getInt("selected");

            galleryViewPager.setAdapter(new GalleryPagerAdapter(
                getSupportFragmentManager(), jsonArray));
            galleryViewPager.setCurrentItem(selected);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
