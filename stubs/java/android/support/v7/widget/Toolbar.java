// Stand-in for the appcompat-v7 Toolbar: appcompat-v7 is not served by any registry reachable
// here. It is the platform Toolbar under the support name.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Unlike appcompat's, this is an android.widget.Toolbar.
 */
public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
