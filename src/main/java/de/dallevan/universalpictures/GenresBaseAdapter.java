/*
 * Supplies the rows of a genre picker, each with an icon, a name and a checkbox. A row's position
 * is also the genre id kept in AppController's shared selectedGenres array, which
 * ClassicsFragment.sortByGenre compares with the ints in each movie's genres list. Tapping a row
 * toggles its box and appends or removes that id, so the array keeps the order in which genres
 * were selected.
 */
package de.dallevan.universalpictures;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;

public class GenresBaseAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private String[] items;
    private TypedArray icons;

    public GenresBaseAdapter(Activity activity) {
        this.activity = activity;
        // Names and icons are both read at the same position, so the two resource arrays must stay
        // in the same order and length.
        items = this.activity.getResources().getStringArray(R.array.genre_items);
        icons = this.activity.getResources().obtainTypedArray(R.array.genre_icons);
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        // Rows are built from the position alone, so getItem returns nothing and the id is just
        // the position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null)
            convertView = inflater.inflate(R.layout.genres_item, null);

        // Recycled rows keep their old checked state, so it is cleared before the loop sets the
        // selected ones.
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.genreCheckBox);
        checkBox.setChecked(false);

        for(int i = 0; i < AppController.getInstance().selectedGenres.length(); i++) {
            try {
                if(AppController.getInstance().selectedGenres.getInt(i) == position)
                    checkBox.setChecked(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        RelativeLayout buttonLayout = (RelativeLayout) convertView.findViewById(R.id.buttonLayout);
        // The listener is set again on every bind, so a recycled row acts for its current
        // position. Unchecking removes every copy of the id, and checking appends it to the end.
        buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.util.Log.d("Genre",position+"");
                checkBox.setChecked(!checkBox.isChecked());
                if(!checkBox.isChecked()) {
                    for(int i = 0; i < AppController.getInstance().selectedGenres.length(); i++) {
                        try {
                            if(AppController.getInstance().selectedGenres.getInt(i) == position)
                                AppController.getInstance().selectedGenres = removeGenre(AppController.getInstance().selectedGenres,position);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    AppController.getInstance().selectedGenres.put(position);
                }

                android.util.Log.d("selectedGenres",AppController.getInstance().selectedGenres.toString());
            }
        });

        ImageView iconImageView = (ImageView) convertView.findViewById(R.id.genreIcon);
        iconImageView.setImageResource(icons.getResourceId(position, -1));

        TextView genreText = (TextView) convertView.findViewById(R.id.genreText);
        genreText.setText(items[position]);

        return convertView;
    }

    /**
     * Builds a new array without any entry equal to genre; for example, [2, 5, 2] without 2 gives
     * [5]. The caller swaps the shared array for the result instead of editing it in place.
     */
    private JSONArray removeGenre(JSONArray jsonArray, int genre) throws JSONException {
        JSONArray newJsonArray = new JSONArray();
        for(int i = 0;i < jsonArray.length(); i++) {
            if(jsonArray.getInt(i) != genre)
                newJsonArray.put(jsonArray.getInt(i));
        }
        return newJsonArray;
    }
}
