/*
 * Builds a plain-text send intent with the app title as subject and the title followed by the
 * rate_url_free string as text, then starts it inside a chooser titled with the app name; the
 * private constructor leaves INSTANCE as the only instance.
 */
package app.scene;

import android.app.Activity;
import android.content.Intent;

import alpha.snowfall3d.livewallpaper.R;

/**
 * Shares the app's name and store link through the system share chooser.
 */
public class ShareHelper {
    public static final ShareHelper INSTANCE = new ShareHelper();

    private ShareHelper() {
    }

    public void shareApp(Activity activity) {
        String appName = activity.getString(R.string.app_title);
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, appName)
                .putExtra(Intent.EXTRA_TEXT, appName + " " + activity.getString(R.string.rate_url_free));
        activity.startActivity(Intent.createChooser(send, appName));
    }
}
