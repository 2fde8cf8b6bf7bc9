/*
 * Displays one gallery page. The image URL from the fragment's arguments is loaded through the
 * shared Volley ImageLoader, with a progress bar shown until a bitmap arrives and error text shown
 * if loading fails.
 */
package de.dallevan.universalpictures;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class GalleryImageFragment extends Fragment {

    private ImageLoader imageLoader = AppController.getInstance()
            .getImageLoader();

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             final ViewGroup viewGroup, Bundle bundle) {
        ViewGroup rootView = (ViewGroup) layoutInflater.inflate(
                R.layout.gallery_image, viewGroup, false);
        final ProgressBar progressBar = (ProgressBar) rootView
                .findViewById(R.id.progressBar);
        final TextView errorText = (TextView) rootView
                .findViewById(R.id.errorText);
        final ImageView galleryImage = (ImageView) rootView
                .findViewById(R.id.galleryImage);

        // GalleryPagerAdapter.getItem sets the url argument. The views are final locals so the
        // listener callbacks can update this page's own widgets.
        imageLoader.get(getArguments().getString("url"),
                new ImageLoader.ImageListener() {

                    @Override
                    public void onResponse(ImageLoader.ImageContainer imageContainer,
                                           boolean b) {
                        // Volley's ImageLoader can call onResponse first with no bitmap when the
                        // image is not cached, and again once it has loaded, so the spinner is
                        // hidden only when a bitmap is present.
                        if (imageContainer.getBitmap() != null)
                        {
                            galleryImage.setImageBitmap(imageContainer
                                    .getBitmap());
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        android.util.Log.d("GalleryImage", volleyError.toString());
                        progressBar.setVisibility(View.GONE);
                        errorText.setVisibility(View.VISIBLE);
                    }
                });

        return rootView;
    }
}
