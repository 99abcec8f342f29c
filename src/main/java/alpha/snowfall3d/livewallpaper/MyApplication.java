/*
 * Holds app-wide ad state and helpers: the names used to open the shared preferences, builders for
 * ad loaders and requests, and a credit counter that paces interstitials. canShowAd spends
 * credits, and recordAdShown adds more after each shown ad, more of them the more ads have been
 * shown. Both methods work under one lock.
 */
package alpha.snowfall3d.livewallpaper;

import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class MyApplication extends Application {

    ///////////////////////////////////////////////////////////////////////
    // PUBLIC STATIC FIELDS
    public static String sharedPrefsName = "alpha.snowfall3d.preferences";
    public static String livewallpaperPrefsName = "alpha.snowfall3d.livewallpaper_preferences";

    ///////////////////////////////////////////////////////////////////////
    // PRIVATE MEMBERS
    private final static Object lock = new Object();
    /**
     * Each positive credit makes one later canShowAd call return false, so the first call after
     * launch is refused.
     */
    private int adCreditCount = 1;
    private int adShownCount = 0;
    /**
     * Uptime of the last shown ad, set at launch in onCreate so that the first day counts from
     * then.
     */
    private long lastAdShownTime = 0;

    ///////////////////////////////////////////////////////////////////////
    // PUBLIC static METHODS

    static public void trackEvent(String event)
    {
        // no-op
    }

    ///////////////////////////////////////////////////////////////////////
    // PUBLIC METHODS

    public AdLoader.Builder createAdLoaderBuilder(String adPlacementId) {
        return new AdLoader.Builder(this.getApplicationContext(), adPlacementId);
    }

    public AdRequest createAdRequest() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        Bundle extras = new Bundle();
        // Passed to the AdMob adapter to cap the content rating of served ads at PG.
        extras.putString("max_ad_content_rating", "PG");
        adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        return adRequestBuilder.build();
    }

    public void initAds()
    {
        MobileAds.initialize(this);
    }

    public boolean canShowAd()
    {
        synchronized(MyApplication.lock) {
            // With no credits an ad may be shown, and a negative count is clamped to 0.
            if (this.adCreditCount <= 0) {
                this.adCreditCount = 0;
            } else {
                // A credit is spent, and the call refuses the ad unless more than a day of uptime
                // has passed since the last shown ad.
                this.adCreditCount--;
                // credits are reset once a day has passed since the last shown ad
                if ( ( SystemClock.uptimeMillis() - this.lastAdShownTime) > DateUtils.DAY_IN_MILLIS )
                {
                    // uptimeMillis stops during deep sleep, so the day is measured in awake time
                    // only.
                    this.adCreditCount = 0;
                    this.adShownCount = 0;
                }
                else
                    return false;

            }
            return true;
        }
    }

    public void recordAdShown()
    {
        synchronized(MyApplication.lock) {
            this.adShownCount++;
            this.lastAdShownTime = SystemClock.uptimeMillis();
            // The credits added grow with the shown count: the first ad leads to one skipped call,
            // the second to three, and each later ad to five more.
            switch (this.adShownCount)
            {
                case 1:
                    this.adCreditCount += 1;
                    break;
                case 2:
                    this.adCreditCount += 3;
                    break;
                default:
                    this.adCreditCount += 5;
                    break;
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////
    // OVERRIDE METHODS
    @Override
    public void onCreate() {
        super.onCreate();

        this.lastAdShownTime = SystemClock.uptimeMillis();
    }
}
