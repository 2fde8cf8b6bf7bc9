/*
 * Shows the genre choices in a titled alert dialog, with a ListView backed by GenresBaseAdapter.
 * Its confirm button asks the screen that opened it to filter again. The opener sets one of the
 * two parent fields before showing the dialog.
 */
package de.dallevan.universalpictures;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

/**
 * Lists the genres to choose from. The confirming button filters whichever parent screen opened
 * the dialog.
 */
public class GenresDialogFragment extends DialogFragment {

    /**
     * Public so the opener can set them directly. If both are set, both screens filter again; a
     * field left null is skipped.
     */
    public MoviesFragment moviesParent;
    public ClassicsFragment classicsParent;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ListView genresList = new ListView(getActivity());
        genresList.setAdapter(new GenresBaseAdapter(getActivity()));

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.genres_title)
                .setView(genresList)
                .setPositiveButton(R.string.genres_ok, new DialogInterface.OnClickListener() {
                    // Only the confirm button does anything. Closing the dialog any other way
                    // leaves the parent screens as they were.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (moviesParent != null) {
                            moviesParent.sortByGenre();
                        }
                        if (classicsParent != null) {
                            classicsParent.sortByGenre();
                        }
                    }
                })
                .create();
    }
}
