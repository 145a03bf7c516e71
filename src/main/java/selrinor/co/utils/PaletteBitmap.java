package selrinor.co.utils;

import android.graphics.Bitmap;

import androidx.palette.graphics.Palette;

/**
 * A decoded image with the colours picked from it.
 */
public class PaletteBitmap {

    public final Bitmap bitmap;
    public final Palette palette;

    public PaletteBitmap(Bitmap bitmap, Palette palette) {
        this.bitmap = bitmap;
        this.palette = palette;
    }
}
