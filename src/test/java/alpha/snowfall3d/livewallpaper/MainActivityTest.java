/*
 * Drives MainActivity under Robolectric and checks it from the outside: the first-run dialog, the
 * buttons and menu entries and the intents they start, the badge count of unseen versions, and
 * interstitial pacing. Helpers write remote values straight into RemoteConfig's local store, start
 * an activity and run the main looper, click views by their visible text, and read the next
 * started intent. Each test arranges preferences, acts, then asserts on intents, dialogs or stored
 * values. Most tests start through startSeen so that the installed-version dialog stays away.
 */
package alpha.snowfall3d.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import app.scene.AppUtils;
import app.scene.RemoteConfig;
import app.scene.VersionChecker;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    /**
     * The wallpaper's preference file, where the activity records last_version and
     * last_version_int.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(MyApplication.livewallpaperPrefsName, Context.MODE_PRIVATE);

    /**
     * commit writes synchronously, so the next activity call already sees the value; RemoteConfig
     * reads this file directly, with no fetch.
     */
    static void remote(String key, String value) {
        RuntimeEnvironment.getApplication().getSharedPreferences(RemoteConfig.STORE, Context.MODE_PRIVATE)
                .edit().putString(key, value).commit();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling runs the work the activity posted during setup, such as showing its dialog,
        // before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Clicks the view that shows the given text, as a user would. */
    static void click(Activity activity, int text) {
        // Every TextView with that text is clicked, buttons included since Button extends
        // TextView; two views sharing a text are both clicked.
        for (TextView view : AppUtils.findViewsOfType((ViewGroup) activity.getWindow().getDecorView(), TextView.class))
            if (view.getText().toString().equals(activity.getString(text)))
                view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent next(Activity activity) {
        // Each started intent is handed out once, so a second call gives the next one or null; the
        // assertNull checks depend on this.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the launcher screen with the installed version already seen (no dialog). */
    private MainActivity startSeen(int lastVersionInt) {
        // The skip test shows that last_version alone keeps the dialog away; lastVersionInt sets
        // the baseline the badge and What's New compare with.
        prefs.edit().putString("last_version", "2.17").putInt("last_version_int", lastVersionInt).commit();
        return start(MainActivity.class, null);
    }

    @Test
    public void opensAndOkOnTheInstalledDialogOpensWhatsNew() {
        // With empty preferences the installed dialog appears; OK opens What's New with current 17
        // and last -1 and stores both values.
        MainActivity activity = start(MainActivity.class, null);
        assertTrue(activity.getSupportActionBar() != null);
        assertTrue(((ViewGroup) activity.findViewById(R.id.mainActivityBanner)).getChildAt(0) instanceof AdView);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.app_title) + " (v2.17). " + activity.getString(R.string.installed_dialog_message),
                shadowOf(dialog).getTitle().toString());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent intent = next(activity);
        assertEquals(WhatsNewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(17, intent.getIntExtra("extraCurrentVersionInt", 0));
        assertEquals(-1, intent.getIntExtra("extraLastVersionInt", 0));
        assertEquals(17, prefs.getInt("last_version_int", -1));
        assertEquals("2.17", prefs.getString("last_version", null));
    }

    @Test
    public void skipRecordsOnlyTheVersionNameAndTheDialogStaysAway() {
        MainActivity activity = start(MainActivity.class, null);
        // The negative button stores only the version name: last_version_int stays unset, yet the
        // next start shows no dialog.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertNull(next(activity));
        assertEquals("2.17", prefs.getString("last_version", null));
        assertEquals(-1, prefs.getInt("last_version_int", -1));
        // Clearing the shadow's dialog record means a null afterwards proves the second start
        // created none.
        ShadowAlertDialog.reset();
        start(MainActivity.class, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void setWallpaperOpensThePickerOnThisWallpaper() {
        MainActivity activity = startSeen(17);
        click(activity, R.string.set_wallpaper);
        Intent intent = next(activity);
        // The component extra preselects this wallpaper in the system's live wallpaper picker.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        assertEquals(new ComponentName(app, MyWallpaper.class),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    /** Lets an activity "Main" of that package answer the intent. */
    private void resolves(Intent intent, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = "Main";
        // A registered ResolveInfo makes the intent resolvable, which matters once checkActivities
        // is on.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void setWallpaperFallsBackToTheChooserThenNookThenTheErrorDialog() {
        // Unresolvable intents now fail as on a device, so the first click finds no target and
        // shows the error dialog. With only the Nook action resolvable, that action is used; once
        // the chooser is resolvable too, the chooser wins, so it is tried before Nook.
        shadowOf(app).checkActivities(true);
        MainActivity activity = startSeen(17);
        click(activity, R.string.set_wallpaper);
        assertNull(next(activity));
        assertEquals(activity.getString(R.string.error_set_wallpaper_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        resolves(new Intent("com.bn.nook.CHANGE_WALLPAPER"), "android");
        click(activity, R.string.set_wallpaper);
        assertEquals("com.bn.nook.CHANGE_WALLPAPER", next(activity).getAction());
        resolves(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), "android");
        click(activity, R.string.set_wallpaper);
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, next(activity).getAction());
    }

    @Test
    public void settingsButtonOpensSettings() {
        MainActivity activity = startSeen(17);
        click(activity, R.string.settings);
        assertEquals(SettingsActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void moreFreeWallpapersOpensTheListOrTheWebPageAsRemoteConfigSays() {
        MainActivity activity = startSeen(17);
        click(activity, R.string.more_free_lwp);
        assertEquals(MoreFreeLWPActivity.class.getName(), next(activity).getComponent().getClassName());
        // The same activity changes course after each write, so the remote values are read per
        // click: no key gives the offline list, "0" gives the page from resources, and the
        // alternative flag then gives the remote URL.
        remote("enableOfflineMoreFreeLWP", "0");
        click(activity, R.string.more_free_lwp);
        assertEquals(activity.getString(R.string.more_free_lwp_url), next(activity).getDataString());
        remote("enableAlternativeUrlMoreFreeLWP", "1");
        remote("alternativeUrlMoreFreeLWP", "https://example.org/more");
        click(activity, R.string.more_free_lwp);
        assertEquals("https://example.org/more", next(activity).getDataString());
    }

    @Test
    public void shareSendsTheAppLinkThroughTheChooser() {
        MainActivity activity = startSeen(17);
        click(activity, R.string.share);
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.rate_url_free)));
    }

    @Test
    public void whatsNewOpensTheScreenStoresTheLatestVersionAndClearsTheBadge() {
        remote("latestVersionInt", "20");
        MainActivity activity = startSeen(17);
        TextView badge = activity.findViewById(R.id.textOne);
        // Remote latest 20 minus the stored 17 gives 3.
        assertEquals("3", badge.getText().toString());
        remote("latestVersionInt", "22");
        // Getting the checker with an observer makes it read the store again and notify every
        // observer, so the open activity's badge becomes 22 - 17 = 5 without a restart.
        VersionChecker.getInstance(app, (o, arg) -> { });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5", badge.getText().toString());
        click(activity, R.string.whats_new);
        Intent intent = next(activity);
        assertEquals(WhatsNewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(17, intent.getIntExtra("extraCurrentVersionInt", 0));
        // The extra still carries the baseline from before the click; afterwards the stored
        // baseline is the latest, 22, and the badge is hidden with 0.
        assertEquals(17, intent.getIntExtra("extraLastVersionInt", 0));
        assertEquals(22, prefs.getInt("last_version_int", -1));
        assertEquals(View.INVISIBLE, badge.getVisibility());
        assertEquals("0", badge.getText().toString());
    }

    /** The badge for a stored last_version_int and last_version, with remote latest 20 and installed 17. */
    private String badge(int stored, String lastVersion) {
        prefs.edit().putInt("last_version_int", stored).putString("last_version", lastVersion).commit();
        TextView badge = start(MainActivity.class, null).findViewById(R.id.textOne);
        // Packs the count and left padding into one string, or "hidden", so a single assertEquals
        // checks both.
        return badge.getVisibility() == View.VISIBLE ? badge.getText() + "|" + badge.getPaddingLeft() : "hidden";
    }

    @Test
    public void badgeCountsUnseenVersions() {
        remote("latestVersionInt", "20");
        // Asserted outcomes with latest 20: stored 17 gives 3; 20 leaves nothing unseen; 0 gives
        // 1; 25 under the older name 1.13 gives 1, so the stored int does not count when the name
        // differs; -1 with an empty name gives 1.
        assertEquals("3|0", badge(17, "2.17"));
        assertEquals("hidden", badge(20, "2.17"));
        assertEquals("1|0", badge(0, "2.17"));
        assertEquals("1|0", badge(25, "1.13"));
        assertEquals("1|0", badge(-1, ""));
        // An unparsable latest value reads as 0 in VersionChecker, so no version is newer and the
        // badge hides.
        remote("latestVersionInt", "oops");
        assertEquals("hidden", badge(17, "2.17"));
    }

    @Test
    public void menuShowsAboutAdsAndOpensThePrivacyPolicy() {
        MainActivity activity = startSeen(17);
        Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        // Fires the menu item as a tap on it would.
        toolbar.getMenu().performIdentifierAction(R.id.action_ads, 0);
        assertEquals(activity.getString(R.string.action_about_ads),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        toolbar.getMenu().performIdentifierAction(R.id.action_privacy, 0);
        assertEquals(activity.getString(R.string.privacy_url), next(activity).getDataString());
    }

    @Test
    public void otherAppButtonLaunchesTheAppOrOpensItsStorePage() {
        MainActivity activity = startSeen(17);
        click(activity, R.string.other_app);
        // Without the package installed, the button opens the store URL built from the format
        // string and the package name.
        assertEquals(activity.getString(R.string.other_app_url_by_packageName, "com.example.otherlivewallpaper"),
                next(activity).getDataString());
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.otherlivewallpaper";
        // Once the package is installed and its launcher activity resolves, the button launches
        // that app's Main component instead.
        shadowOf(app.getPackageManager()).installPackage(installed);
        resolves(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(installed.packageName),
                installed.packageName);
        click(activity, R.string.other_app);
        assertEquals(new ComponentName(installed.packageName, "Main"), next(activity).getComponent());
    }

    /** An interstitial that has loaded: shows by telling its callback. */
    static class LoadedAd extends InterstitialAd {
        FullScreenContentCallback callback;
        boolean shown;

        @Override public void setFullScreenContentCallback(FullScreenContentCallback callback) { this.callback = callback; }

        @Override public void show(Activity activity) { shown = true; callback.onAdShowedFullScreenContent(); }
    }

    @Test
    public void pacingDecidesWhetherAnInterstitialComesFirst() throws Exception {
        MainActivity activity = startSeen(17);
        click(activity, R.string.settings); // no ad loaded, and the first call is a skip anyway
        assertEquals(SettingsActivity.class.getName(), next(activity).getComponent().getClassName());
        LoadedAd ad = new LoadedAd();
        Field field = MainActivity.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        // Puts the loaded ad into the activity's private field, as if loading had finished.
        field.set(activity, ad);
        click(activity, R.string.settings);
        assertTrue(ad.shown);
        // Navigation waits while the ad is on screen and only happens on dismissal.
        assertNull(next(activity));
        ad.callback.onAdDismissedFullScreenContent();
        assertEquals(SettingsActivity.class.getName(), next(activity).getComponent().getClassName());
        assertEquals(false, app.canShowAd()); // the shown ad bought one skip
        click(activity, R.string.settings); // paced again, and the shown ad is spent: no ad comes first
        assertEquals(SettingsActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void theBadgeCountShrinksWhenItIsWiderThanItsCircle() {
        TextView badge = startSeen(-1).findViewById(R.id.textOne); // 20 x 20 px
        float fitting = badge.getTextSize(); // "1": under Robolectric's Paint, one px per character
        badge.setText("1234567890123456789012345");
        // A long count shrinks the text, and a short one brings back the original size, so the
        // size is worked out afresh from the starting size each time.
        assertTrue(badge.getTextSize() < fitting);
        badge.setText("7");
        assertEquals(fitting, badge.getTextSize(), 0);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void autoResizeTakesATextSizeInSp() {
        // Under xhdpi one dp or sp is two pixels, and the view is laid out at 400 x 400 px.
        AutoResizeTextView view = new AutoResizeTextView(startSeen(17), null);
        view.setText("7");
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        view.setTextSize(20); // 40 px here; sizes up to 39 px are tried
        assertEquals(39, view.getTextSize(), 0);
    }
}
