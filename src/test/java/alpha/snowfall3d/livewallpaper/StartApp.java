/*
 * Prints a screen of the app from the command line instead of testing it: it reads the screen
 * system property, which defaults to main. Activity screens are mapped to a class name that is
 * loaded by reflection, so a name with no class prints a message instead of breaking the run. The
 * activity is started through Robolectric's setup and the looper idled. Then the title, each
 * visible non-empty text view in layout order, and the latest dialog if it is showing are printed.
 * The value wallpaper instead starts a WallpaperDriver and prints the scene graph's objects before
 * and after loading.
 */
package alpha.snowfall3d.livewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.Sensor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import app.scene.SnowRenderer;
import min3d.core.a_2;

/**
 * Not a test: the start command of the README. Starts the screen named by -Dscreen as the launcher
 * would (create, start, resume, visible) and prints what it shows.
 * mvn -B test -Dtest=StartApp -Dscreen=main|settings|more|whatsnew|wallpaper
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * The keys are the accepted values of -Dscreen; wallpaper is handled before this map is
     * consulted, so it is not listed.
     */
    private static final Map<String, String> SCREENS = Map.of(
            "main", "MainActivity", "settings", "SettingsActivity",
            "more", "MoreFreeLWPActivity", "whatsnew", "WhatsNewActivity");

    @Test
    public void start() throws InterruptedException {
        String screen = System.getProperty("screen", "main");
        if (screen.equals("wallpaper")) {
            startWallpaper();
            return;
        }
        String name = SCREENS.get(screen);
        if (name == null) {
            System.out.println("Unknown screen " + screen + "; one of " + SCREENS.keySet());
            return;
        }
        Class<? extends Activity> activityClass;
        try {
            // The class name is the test's package plus the mapped simple name, and asSubclass
            // requires the class to be an Activity.
            activityClass = Class.forName(getClass().getPackage().getName() + "." + name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println(name + " cannot start yet: it is not compiled");
            return;
        }
        Activity activity = Robolectric.buildActivity(activityClass).setup().get();
        // Idling runs posted work, such as dialogs shown after start, before anything is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + name + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView());
        // getLatestDialog returns the most recently created dialog, which may already be
        // dismissed, hence the isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
    }

    /** Shows the wallpaper on the home screen and runs frames until its scene has loaded. */
    private static void startWallpaper() throws InterruptedException {
        // Both sensor types are added so the wallpaper's sensor listeners can register.
        WallpaperDriver wallpaper = new WallpaperDriver(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE);
        System.out.println("== wallpaper loading:");
        // Printed before load, the graph shows what appears while the scene is still loading.
        print(wallpaper.renderer.sceneGraph.i());
        wallpaper.load();
        System.out.println("== wallpaper running:");
        print(wallpaper.renderer.sceneGraph.i());
        System.out.println("== the scene's objects:");
        print(SnowRenderer.scene.h0());
    }

    private static void print(List<?> objects) {
        for (Object object : objects)
            System.out.println("  " + (((a_2) object).getName() == null ? "(group)" : ((a_2) object).getName()) + (((a_2) object).isVisible() ? "" : " (hidden)"));
    }

    /** The texts of the visible text views and buttons below view, in layout order. */
    private static void print(View view) {
        // A view that is invisible or gone skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
