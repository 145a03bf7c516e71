/*
 * Clips each draw of the image to a rounded rectangle the size of the view.
 */
package selrinor.co.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image drawn with rounded corners.
 */
public class Corner_Image extends AppCompatImageView {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final float radius;

    public Corner_Image(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Turns 12dp into pixels once, e.g. 24px at density 2.
        radius = 12 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on each draw so a resize takes effect; the fields avoid allocating
        // in onDraw.
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // Clipping before super.onDraw makes the image follow the rounded path.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
