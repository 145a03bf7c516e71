package selrinor.co.utils;

import android.graphics.Color;

public class ColorUtils {

    /**
     * Scales each channel by factor: below 1 darkens, above 1 lightens. Alpha is kept.
     */
    public static int manipulateColor(int color, float factor) {
        return Color.argb(Color.alpha(color),
                Math.min(Math.round(Color.red(color) * factor), 255),
                Math.min(Math.round(Color.green(color) * factor), 255),
                Math.min(Math.round(Color.blue(color) * factor), 255));
    }
}
