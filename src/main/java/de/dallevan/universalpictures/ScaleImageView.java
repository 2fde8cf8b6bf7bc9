/*
 * Measures itself to the width it is given, with a height that keeps the loaded drawable's aspect
 * ratio. Until a drawable with a positive width is present, the normal NetworkImageView measuring
 * applies.
 */
package de.dallevan.universalpictures;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A network image whose height follows the loaded image's aspect ratio at the width it gets.
 */
public class ScaleImageView extends NetworkImageView {

    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // Also keeps the division below from dividing by zero, and from using a negative width
        // that means no intrinsic size.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored. For a width of 600 and a 400×300 image, the height is 600 *
        // 300 / 400 = 450, and integer division drops any fraction.
        setMeasuredDimension(width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
    }
}
