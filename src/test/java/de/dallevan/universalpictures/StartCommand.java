package de.dallevan.universalpictures;

import static de.dallevan.universalpictures.Screens.view;
import static de.dallevan.universalpictures.Screens.waitFor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.origamilabs.library.views.StaggeredGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

/**
 * The start command (see the README): launches MainActivity under Robolectric with the replacement
 * servers running, prints the teaser titles that the start screen shows and writes a screenshot to
 * target/start-screen.png. The test suite does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCommand {

    @Test
    public void start() throws Exception {
        // Started here because this class has no @BeforeClass.
        Screens.startServers();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final StaggeredGridView grid = view(activity, R.id.startListView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getChildCount() > 0;
            }
        });

        // The grid shows its teasers in two columns, taking turns.
        ViewGroup columns = (ViewGroup) grid.getChildAt(0);
        View teaser;
        // Item i sits in column i % 2 at row i / 2. With five teasers, i = 5 asks for column 1,
        // row 2, gets null and ends the loop.
        for (int i = 0; (teaser = ((ViewGroup) columns.getChildAt(i % 2)).getChildAt(i / 2)) != null; i++) {
            System.out.println("Teaser: " + ((TextView) teaser.findViewById(R.id.teaserTitle)).getText());
        }

        // The images arrive after the list: give them a moment before the screenshot.
        final long imagesDue = System.currentTimeMillis() + 2000;
        // Waiting through waitFor, not sleeping, keeps the main looper running so the images can
        // arrive.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > imagesDue;
            }
        });

        View decor = activity.getWindow().getDecorView();
        // Real pixels need the NATIVE graphics mode set on the class; the decor must have a
        // non-zero size, or createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target directory must exist, or FileOutputStream throws.
        OutputStream out = new FileOutputStream("target/start-screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: target/start-screen.png");
    }
}
