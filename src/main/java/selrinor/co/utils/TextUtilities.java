/*
 * String helpers: capitalise the first character, and match an email against Android's
 * EMAIL_ADDRESS pattern.
 */
package selrinor.co.utils;

import android.util.Patterns;

public class TextUtilities {

    public static String toUpperCaseFirst(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // toUpperCase uses the default locale.
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
