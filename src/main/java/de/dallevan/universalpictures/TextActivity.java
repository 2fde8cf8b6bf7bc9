/*
 * Shows a title and an HTML body taken from the intent extras title and text, and renders the body
 * with Html.fromHtml. The starting intent must carry both extras, because onCreate reads them
 * directly.
 */
package de.dallevan.universalpictures;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

public class TextActivity extends Activity {

    private TextView text;
    private TextView title;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        title = (TextView) findViewById(R.id.activityTextTitle);
        title.setText(getIntent().getExtras().getString("title"));

        text = (TextView) findViewById(R.id.activityTextText);
        text.setText(Html.fromHtml(getIntent().getExtras().getString("text")));
    }

}
