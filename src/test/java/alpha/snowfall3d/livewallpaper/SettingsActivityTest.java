/*
 * Drives SettingsActivity and its SettingsFragment under Robolectric and reads every result back
 * through RemotePreferences, built with the same MyApplication names the wallpaper uses. The
 * helpers chain together: open builds the activity and finds the fragment, and click performs a
 * preference's click, idles and returns any dialog fragment it opened. Then pick clicks a row of
 * that dialog's list. The tests cover checkbox and list storage, the cabin picker with its images
 * and check mark, the ad rows and the other-app button, the alignment of the cabin arrays, and
 * interstitials paced by MyApplication.canShowAd.
 */
package alpha.snowfall3d.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceGroupAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.crossbowffs.remotepreferences.RemotePreferences;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import settings.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Both fields are set only by open, so each test calls open before any helper that uses them.
     */
    private SettingsActivity activity;
    private SettingsFragment fragment;

    private void open() {
        // setup takes the activity through create, start, resume and visible, so the fragment is
        // attached and its list laid out.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.prefFragment);
    }

    /** The preferences as the wallpaper reads them. */
    private static SharedPreferences wallpaperPrefs() {
        // Reads through the provider-backed RemotePreferences rather than the fragment's own
        // preferences, so a passing assertion shows that the value reached the other side.
        return new RemotePreferences(RuntimeEnvironment.getApplication(), MyApplication.sharedPrefsName, MyApplication.livewallpaperPrefsName);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the preference's row; returns the dialog it opened, if any. */
    private DialogFragment click(String key) {
        // Idling after the click lets the dialog fragment's transaction commit; without it
        // getFragments would not yet contain the dialog.
        fragment.findPreference(key).performClick();
        idle();
        // The first DialogFragment found is returned; checkboxes open none, so for them the result
        // is null.
        for (Fragment shown : activity.getSupportFragmentManager().getFragments())
            if (shown instanceof DialogFragment)
                return (DialogFragment) shown;
        return null;
    }

    private static ListView list(DialogFragment dialog) {
        return ((AlertDialog) dialog.getDialog()).getListView();
    }

    private static void pick(DialogFragment dialog, int position) {
        ListView list = list(dialog);
        // A fresh row view is built for the click, and the position doubles as the item id; the
        // idle afterwards lets the dialog close and store the value.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    @Test
    public void eachChangeIsStoredWhereTheWallpaperReadsItAndUpCloses() {
        open();
        // The store already holds "0" right after the screen opens, before any click.
        assertEquals("0", wallpaperPrefs().getString("list_christmas_mode", null));
        // Each checkbox starts as true, and a single click turns it false without opening a
        // dialog.
        for (String key : new String[] {"checkbox_snowfall", "checkbox_enable_shake", "checkbox_vibrate_on_shake"}) {
            assertTrue(key, wallpaperPrefs().getBoolean(key, false));
            assertEquals(null, click(key));
            assertFalse(key, wallpaperPrefs().getBoolean(key, true));
        }
        // Each triple is a key, the row to pick and the value expected in the store; the sensor
        // type shows that a value need not match its row, since row 4 stores "11".
        String[][] picks = {{"list_snowfall_velocity", "3", "3"}, {"list_camera", "2", "2"}, {"list_scenery", "1", "1"},
                {"list_sensor_type", "4", "11"}, {"list_christmas_mode", "2", "2"}};
        for (String[] p : picks) {
            pick(click(p[0]), Integer.parseInt(p[1]));
            assertEquals(p[0], p[2], wallpaperPrefs().getString(p[0], null));
        }
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cabinPickerShowsImagesMarksTheCurrentCabinAndStoresThePick() {
        // Written before open, and synchronously with commit, so the dialog's check mark must come
        // from the stored value.
        wallpaperPrefs().edit().putString("list_cabin", "2").commit();
        open();
        DialogFragment dialog = click("list_cabin");
        assertTrue(dialog instanceof CabinListPreferenceDialogFragment);
        ListView list = list(dialog);
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertNotNull(((ImageView) row.findViewById(R.id.cabinImage)).getDrawable());
            // Only row 2 is checked, matching the stored "2".
            assertEquals(i == 2, ((CheckedTextView) row.findViewById(R.id.cabinName)).isChecked());
        }
        pick(dialog, 1);
        assertEquals("1", wallpaperPrefs().getString("list_cabin", null));
    }

    /** The row the settings list shows for the first preference of that type. */
    private View row(Class<?> type) {
        RecyclerView rows = fragment.getListView();
        PreferenceGroupAdapter adapter = (PreferenceGroupAdapter) rows.getAdapter();
        int position = 0;
        // Walks the adapter positions from 0 until one holds a preference of the given type, so
        // the first match wins.
        while (!type.isInstance(adapter.getItem(position)))
            position++;
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, which is why
        // the test using this runs with the tall h2000dp screen.
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    @Config(qualifiers = "h2000dp") // every row on screen
    public void adRowsBindTheNativeRowStaysHiddenAndTheOtherAppButtonOpensItsStorePage() {
        open();
        ViewGroup adRow = (ViewGroup) row(AdPreference.class);
        View nativeRow = row(OtherLiveWallpapersPreference.class);
        idle(); // both ad loads fail
        // Even after its load fails, the ad row keeps an AdView as its first child.
        assertTrue(adRow.getChildAt(0) instanceof AdView);
        assertEquals(View.INVISIBLE, nativeRow.findViewById(R.id.linearLayoutNativeAppInstallAd).getVisibility());

        // The other-app button is found by a tag equal to its package name.
        nativeRow.findViewWithTag("com.example.otherlivewallpaper").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/store/apps/details?id=com.example.otherlivewallpaper", started.getDataString());
        PackageInfo installed = new PackageInfo(); // a wallpaper-only app: nothing to launch
        installed.packageName = "com.example.otherlivewallpaper";
        shadowOf(activity.getPackageManager()).installPackage(installed);
        // After the install the click still opens the same store page, because the installed
        // package has no launch intent.
        nativeRow.findViewWithTag("com.example.otherlivewallpaper").performClick();
        assertEquals(started.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());

        fragment.getListView().getAdapter().notifyItemChanged(0); // the changed row gets a new holder
        idle();
        // A new holder bound for the changed row must also get an AdView.
        assertTrue(((ViewGroup) row(AdPreference.class)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void cabinIdsAndImagesAreInStepWithTheEntries() {
        open();
        CabinListPreference cabin = fragment.findPreference("list_cabin");
        // cabinImages and cabinIds run parallel to the entries: each image is a non-zero resource
        // id, and each id equals the entry value at that index parsed as an int.
        assertEquals(cabin.getEntries().length, cabin.cabinImages.length);
        for (int i = 0; i < cabin.cabinImages.length; i++) {
            assertNotEquals(0, cabin.cabinImages[i]);
            assertEquals(Integer.parseInt(cabin.getEntryValues()[i].toString()), cabin.cabinIds[i]);
        }
    }

    @Test
    public void interstitialOnlyAfterAPositiveCloseAndWhenPaced() throws Exception {
        open();
        List<Activity> shown = new ArrayList<>();
        // The private interstitialAd is swapped by reflection for a stub that records the host
        // activity and calls back onAdShowedFullScreenContent on the callback the preference
        // registered.
        Field loaded = CabinListPreference.class.getDeclaredField("interstitialAd");
        loaded.setAccessible(true);
        loaded.set(fragment.findPreference("list_cabin"), new InterstitialAd() {
            private FullScreenContentCallback callback;

            @Override public void setFullScreenContentCallback(FullScreenContentCallback callback) { this.callback = callback; }

            @Override public void show(Activity host) { shown.add(host); callback.onAdShowedFullScreenContent(); }
        });
        DialogFragment dialog = click("list_cabin");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        pick(click("list_cabin"), 1); // the first allowed call is refused by the pacing
        assertEquals(0, shown.size());
        // The second positive close is the second pacing call, which MyApplication allows, so the
        // stub shows once on this activity.
        pick(click("list_cabin"), 2);
        assertEquals(List.of(activity), shown);
        // The show was recorded with recordAdShown, so the very next call is refused as a skip.
        assertFalse(((MyApplication) RuntimeEnvironment.getApplication()).canShowAd()); // the show was recorded
    }
}
