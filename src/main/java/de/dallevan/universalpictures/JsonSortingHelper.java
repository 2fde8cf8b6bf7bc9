package de.dallevan.universalpictures;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Turns a JSON movie list into a sortable list and back. The comparators sort in ascending order;
 * the callers reverse the sorted list to show the largest first.
 */
public class JsonSortingHelper {

    private static JsonSortingHelper instance;

    /**
     * Created on the first call, and the same helper is returned afterwards.
     */
    public static JsonSortingHelper getInstance() {
        if (instance == null) {
            instance = new JsonSortingHelper();
        }
        return instance;
    }

    /**
     * One movie's JSON as it came, with the values that the comparators compare.
     */
    public class Movie {
        private JSONObject jsonObject;
        private String releaseDate;
        private int views;

        public Movie(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
            // Dates come as yyyy-MM-dd, so comparing the strings compares the dates.
            releaseDate = jsonObject.optString("release_date");
            // A missing views reads as 0 and a missing release_date as "", so such movies sort
            // first in ascending order.
            views = jsonObject.optInt("views");
        }
    }

    public class ReleaseDateComparator implements Comparator<Movie> {
        @Override
        public int compare(Movie lhs, Movie rhs) {
            return lhs.releaseDate.compareTo(rhs.releaseDate);
        }
    }

    public class ViewsComparator implements Comparator<Movie> {
        @Override
        public int compare(Movie lhs, Movie rhs) {
            // Integer.compare is used because subtracting could overflow on large counts and give
            // the wrong sign.
            return Integer.compare(lhs.views, rhs.views);
        }
    }

    public List<Movie> moviesJsonToList(JSONArray jsonArray) {
        List<Movie> list = new ArrayList<Movie>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            // Entries that are not objects are dropped, so the list can be shorter than the array.
            if (jsonObject != null) {
                list.add(new Movie(jsonObject));
            }
        }
        return list;
    }

    public JSONArray moviesListToJsonArray(List<Movie> list) {
        JSONArray jsonArray = new JSONArray();
        for (Movie movie : list) {
            // The original objects go back in, so every field the server sent is kept, not just
            // the compared ones.
            jsonArray.put(movie.jsonObject);
        }
        return jsonArray;
    }
}
