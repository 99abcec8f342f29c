/*
 * Checks the screen that lists other live wallpapers, using the click, next and remote helpers
 * shared with MainActivityTest. The activity is built and the main looper idled, then the native
 * ad container must be invisible and the apps list must hold two InstallButtons with the install
 * label. A package is then installed through the shadow package manager, and a pause and resume
 * must hide the matching button. Clicks on a row and on the open-all button must start view
 * intents for store URLs, and two remote values must switch the open-all URL. The home menu item
 * must finish the activity.
 */
package alpha.snowfall3d.livewallpaper;

import static alpha.snowfall3d.livewallpaper.MainActivityTest.click;
import static alpha.snowfall3d.livewallpaper.MainActivityTest.next;
import static alpha.snowfall3d.livewallpaper.MainActivityTest.remote;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import app.scene.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class MoreFreeLWPActivityTest {

    @Test
    public void listsAppsWithInstallButtonsWhileNotInstalled() {
        ActivityController<MoreFreeLWPActivity> controller = Robolectric.buildActivity(MoreFreeLWPActivity.class).setup();
        // Runs posted main-thread work, such as ad callbacks, before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        MoreFreeLWPActivity activity = controller.get();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.linearLayoutNativeAppInstallAd).getVisibility());
        // The later get(0) and get(1) rely on the order in which findViewsOfType returns the
        // buttons; the second one belongs to com.example.secondlivewallpaper.
        List<InstallButton> buttons = AppUtils.findViewsOfType((ViewGroup) activity.findViewById(R.id.appsList), InstallButton.class);
        assertEquals(2, buttons.size());
        for (InstallButton button : buttons) {
            assertEquals(View.VISIBLE, button.getVisibility());
            assertEquals(activity.getString(R.string.common_google_play_services_install_button), button.getText().toString());
        }

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.secondlivewallpaper";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        // The buttons are only expected to change after a resume, so the installed package shows
        // up only once the activity is paused and resumed.
        controller.pause().resume();
        assertEquals(View.VISIBLE, buttons.get(0).getVisibility());
        assertEquals(View.GONE, buttons.get(1).getVisibility());

        click(activity, R.string.other_app); // a row not installed opens its store page
        assertEquals(activity.getString(R.string.other_app_url_by_packageName, "com.example.otherlivewallpaper"),
                next(activity).getDataString());
        click(activity, R.string.open_all);
        assertEquals(activity.getString(R.string.open_all_apps_url), next(activity).getDataString());
        // The alternative URL is set after the activity started and is still used by the next
        // click, so it is read when the button is clicked.
        remote("enableAlternativeUrlOpenAllApps", "1");
        remote("alternativeUrlOpenAllApps", "https://example.org/all");
        click(activity, R.string.open_all);
        assertEquals("https://example.org/all", next(activity).getDataString());

        // The toolbar's up button finishes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(true, activity.isFinishing());
    }
}
