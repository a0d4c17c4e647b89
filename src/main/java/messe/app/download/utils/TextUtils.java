/*
 * Tests strings for emptiness, treating null and zero-length strings alike.
 */
package messe.app.download.utils;

public class TextUtils {

    public static boolean isEmpty(String str) {
        // A whitespace-only string such as " " is not empty.
        return str == null || str.equals("");
    }

}
