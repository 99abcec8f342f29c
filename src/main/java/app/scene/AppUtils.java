/*
 * Stateless helpers for converting sizes by screen density, looking up packages and views, and
 * choosing a bitmap downsampling factor; none calls another, except findViewsOfType, which calls
 * itself for nested groups.
 */
package app.scene;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Small helpers shared by the screens and the wallpaper.
 */
public class AppUtils {

    public static int dpToPx(int dp, Context context) {
        // At density 2.0, 10 dp gives 20 px; the result is rounded to the nearest pixel.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(int px, Context context) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            // A missing package throws NameNotFoundException instead of returning, so the catch is
            // the "not installed" answer.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Every view of that class below root, depth first. */
    public static <T extends View> List<T> findViewsOfType(ViewGroup root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            // A match is added before its descendants, so a ViewGroup of the type comes ahead of
            // its own children.
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof ViewGroup)
                found.addAll(findViewsOfType((ViewGroup) child, type));
        }
        return found;
    }

    public static int getCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** The largest power of two that keeps both sides of the decoded image at least as large as asked. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Example: an 800 x 1000 image asked for at 200 x 200 has halves 400 and 500; 400 and 500
        // are at least 200, so the size becomes 2; 200 and 250 still are, so it becomes 4; 100 is
        // below 200, so 4 is returned and decoding gives 200 x 250.
        int inSampleSize = 1;
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth)
            inSampleSize *= 2;
        return inSampleSize;
    }
}
