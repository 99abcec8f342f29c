package alpha.snowfall3d.livewallpaper;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreferenceDialogFragmentCompat;

import com.crossbowffs.remotepreferences.RemotePreferences;

import app.scene.SnowRenderer;

import adapter.CabinInfo;

/**
 * This custom dialog creates a ListDialog from the ListPreference
 *
 */
public class CabinListPreferenceDialogFragment extends ListPreferenceDialogFragmentCompat {

    public CabinListPreference getPreference() {
        return (CabinListPreference) super.getPreference();
    }

    /**
     * The preference key is passed in the "key" argument.
     */
    public static CabinListPreferenceDialogFragment newInstance(String key) {
        CabinListPreferenceDialogFragment fragment = new CabinListPreferenceDialogFragment();
        Bundle b = new Bundle(1);
        b.putString("key", key);
        fragment.setArguments(b);

        return fragment;
    }


    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // The interstitial is shown only when the dialog closes with a positive result.
        if (positiveResult) {
            getPreference().showInterstitialAd();
        }
    }

    /**
     * Add a basic ListView to the dialog, passing list of elements
     * and associating a listener to manage the selected position
     *
     * @param builder builder of the dialog
     */
    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        final CabinListPreference preference = getPreference();
        // The current cabin is read from the remote preferences. When unset, it defaults to
        // SnowRenderer.defaultCabin as a string.
        final RemotePreferences remotePrefsCabinSetting = new RemotePreferences(preference.getContext(), MyApplication.sharedPrefsName, MyApplication.livewallpaperPrefsName);
        final String currentCabin=remotePrefsCabinSetting.getString(preference.getKey(), String.valueOf(SnowRenderer.defaultCabin));
        final int selectedIndex=preference.findIndexOfValue(currentCabin);
        final CabinInfo.Item cabinItems[];
        // cabinIds and cabinImages are indexed in step with getEntries(), so both must be at least as
        // long. Only the item at selectedIndex is marked as chosen.
        cabinItems = new CabinInfo.Item[preference.getEntries().length];
        for (int i = 0; i < preference.getEntries().length; i++) {
            cabinItems[i] = new CabinInfo.Item(preference.getEntries()[i].toString(),
                    preference.cabinIds[i], preference.cabinImages[i],
                    (i == selectedIndex));
        }
        // The adapter is kept on the preference. This fragment is passed as the click listener for
        // the list.
        preference.cabinInfo = new CabinInfo(getContext(), R.layout.image_list_item, cabinItems);
        builder.setAdapter(preference.cabinInfo, this);
        super.onPrepareDialogBuilder(builder);
    }
}
