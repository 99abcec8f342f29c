package app.util;

import android.util.Log;

/**
 * Debug messages of the wallpaper.
 */
public class DebugLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
