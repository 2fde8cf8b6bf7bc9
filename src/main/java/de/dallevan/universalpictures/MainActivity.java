/*
 * Keeps one fragment at a time in the container. Every menu choice and every submitted search
 * swaps the fragment through showFragment, which puts the swap on the back stack, so Back returns
 * to the section shown before. A search reaches SearchFragment only through its "query" argument.
 */
package de.dallevan.universalpictures;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;

/**
 * Hosts the sections in one container. Its menu switches among them, and its search field opens
 * the search with the submitted text.
 */
public class MainActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // On a recreate the fragment manager restores the fragment that was showing. Adding
        // StartFragment again would put a second fragment on top, so it is added only on a fresh
        // start. This first transaction is not on the back stack.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new StartFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Collapses the search field before the results screen replaces the current one,
                // so the field does not stay open over the results.
                searchItem.collapseActionView();
                Bundle args = new Bundle();
                args.putString("query", query);
                Fragment searchFragment = new SearchFragment();
                searchFragment.setArguments(args);
                showFragment(searchFragment);
                // Returning true marks the submit as handled, so the SearchView does nothing
                // further with it.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Nothing is searched while typing; only a submit opens the results.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_start:
                // Each choice builds a new fragment, even for the section already showing.
                // Choosing the current section again adds one more back-stack entry.
                showFragment(new StartFragment());
                return true;
            case R.id.action_movies:
                showFragment(new MoviesFragment());
                return true;
            case R.id.action_classics:
                showFragment(new ClassicsFragment());
                return true;
            case R.id.action_couch:
                showFragment(new CouchFragment());
                return true;
            case R.id.action_social:
                showFragment(new SocialFragment());
                return true;
            case R.id.action_universal:
                showFragment(new UniversalFragment());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Because of addToBackStack, Back pops this replace and shows the previous fragment again.
     * Back from the first section leaves the StartFragment that onCreate added.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
