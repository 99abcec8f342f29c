/*
 * Holds a cabin list preference along with two parallel arrays, drawable ids and numeric cabin
 * ids, built from string-array resources, and manages one interstitial ad. The constructor fills
 * the arrays and starts the first ad load. The load callback stores the ad. showInterstitialAd
 * shows it only when the application allows it and the preference sits in a SettingsActivity. Once
 * an ad has been shown it is dropped and a new load begins, so at most one loaded ad is held at a
 * time.
 */
package alpha.snowfall3d.livewallpaper;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.ListPreference;

import app.scene.StyleableIds;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import adapter.CabinInfo;

/**
 * A {@link ListPreference} of cabins that can show an interstitial ad.
 */
public class CabinListPreference extends ListPreference {
    /**
     * Set by the load callback and cleared once the ad is shown; while it is null, as between a
     * show and the next load, showInterstitialAd does nothing.
     */
    private InterstitialAd interstitialAd;
    private MyApplication app;
    /**
     * Set when the latest load fails and reset when a load succeeds.
     */
    private boolean adFailed;

    // drawable resource ids and cabin ids, by entry index
    protected int[] cabinImages = null;
    protected int[] cabinIds = null;

    protected CabinInfo cabinInfo;

    public CabinListPreference(Context context) {
        this(context, null);
    }

    public CabinListPreference(Context context, AttributeSet attrs) {
        this(context, attrs,
                TypedArrayUtils.getAttr(context, R.attr.dialogPreferenceStyle,
                    android.R.attr.dialogPreferenceStyle));
    }

    public CabinListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CabinListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        app = (MyApplication) context.getApplicationContext();

        TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableIds.CABIN_LIST_PREFERENCE);
        // The string-array id is read at the index one below the number of attributes set, with -1
        // as its default; that array gives one drawable name per entry.
        String[] images = context.getResources().getStringArray(attributes.getResourceId(attributes.getIndexCount() - 1, -1));
        String[] ids = context.getResources().getStringArray(R.array.cabin_ids);

        cabinImages = new int[images.length];
        cabinIds = new int[images.length];
        // ids needs at least as many entries as images, and each must parse as an int, or this
        // loop throws; a drawable name with no match gives id 0.
        for (int i = 0; i < images.length; i++) {
            cabinImages[i] = context.getResources().getIdentifier(images[i], "drawable", context.getPackageName());
            cabinIds[i] = Integer.valueOf(ids[i]);
        }

        attributes.recycle();

        adFailed = false;
        loadInterstitialAd();
    }

    private void loadInterstitialAd() {
        InterstitialAd.load(getContext(), "ca-app-pub-0000000000000000/0000000002", app.createAdRequest(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        adFailed = false;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        adFailed = true;
                    }
                }
        );
    }

    public void showInterstitialAd() {
        SettingsActivity activity = null;
        // The class must equal SettingsActivity exactly, so a subclass or a wrapping context
        // leaves activity null and no ad is shown.
        if (getContext().getClass().equals(SettingsActivity.class)) {
            activity = (SettingsActivity) getContext();
        }

        // show only when allowed, loaded, and hosted by the settings screen
        if (app.canShowAd() && interstitialAd != null && activity != null) {
            interstitialAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                            app.recordAdShown();
                            // A shown ad is spent: a new one is requested.
                            interstitialAd = null;
                            loadInterstitialAd();
                        }
                    }
            );
            interstitialAd.show(activity);
        }
    }
}
