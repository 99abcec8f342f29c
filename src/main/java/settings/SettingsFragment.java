package settings;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import alpha.snowfall3d.livewallpaper.CabinListPreference;
import alpha.snowfall3d.livewallpaper.CabinListPreferenceDialogFragment;
import alpha.snowfall3d.livewallpaper.MyApplication;
import alpha.snowfall3d.livewallpaper.R;

/**
 * The wallpaper's preferences, stored in the file the wallpaper reads through RemotePreferences.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        getPreferenceManager().setSharedPreferencesName(MyApplication.livewallpaperPrefsName);
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }

    /**
     * The cabin list gets its own dialog with the cabins' images; other dialogs are the base class's.
     */
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        if (preference instanceof CabinListPreference) {
            CabinListPreferenceDialogFragment dialog = CabinListPreferenceDialogFragment.newInstance(preference.getKey());
            dialog.setTargetFragment(this, 0);
            dialog.show(getParentFragmentManager(), null);
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }
}
