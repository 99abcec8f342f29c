package alpha.snowfall3d.livewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/**
 * Not a test: the start command of the README. Starts the screen named by -Dscreen as the launcher
 * would (create, start, resume, visible) and prints what it shows.
 * mvn -B test -Dtest=StartApp -Dscreen=main|settings|more|whatsnew
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static final Map<String, String> SCREENS = Map.of(
            "main", "MainActivity", "settings", "SettingsActivity",
            "more", "MoreFreeLWPActivity", "whatsnew", "WhatsNewActivity");

    @Test
    public void start() {
        String screen = System.getProperty("screen", "main");
        String name = SCREENS.get(screen);
        if (name == null) {
            System.out.println("Unknown screen " + screen + "; one of " + SCREENS.keySet());
            return;
        }
        Class<? extends Activity> activityClass;
        try {
            activityClass = Class.forName(getClass().getPackage().getName() + "." + name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println(name + " cannot start yet: it is not compiled");
            return;
        }
        Activity activity = Robolectric.buildActivity(activityClass).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + name + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
    }

    /** The texts of the visible text views and buttons below view, in layout order. */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
