/*
 * Shows a list of other live wallpaper apps, a banner ad, a native ad and a button that opens a
 * web page listing all apps. onCreate builds the banner, hides the native ad area and starts its
 * load. The load listener then fills and reveals the area, or keeps it hidden on failure. onResume
 * asks each InstallButton in the list to recheck and update itself. Tapping an app launches it if
 * it is installed, otherwise opens its store page, and logs the choice.
 */
package alpha.snowfall3d.livewallpaper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.scene.AppUtils;
import app.scene.RemoteConfig;

public class MoreFreeLWPActivity extends AppCompatActivity {

    ///////////////////////////////////////////////////////////////////////
    // MEMBERS
    private FirebaseAnalytics analytics;
    private RemoteConfig remoteConfig;

    private LinearLayout appsList;

    ///////////////////////////////////////////////////////////////////////
    // ADS

    private void populateNativeAd(NativeAd nativeAd, NativeAdView nativeAdView) {
        // Registers the layout's views with the ad view, so the SDK knows which view holds the
        // headline, the action, the icon and the rating.
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.appinstall_headline));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.appinstall_call_to_action));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.appinstall_app_icon));
        nativeAdView.setStarRatingView(nativeAdView.findViewById(R.id.appinstall_stars));

        // Without an icon, the image view keeps whatever the layout gave it.
        if (nativeAd.getIcon() != null)
            ((ImageView)nativeAdView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());

        ((TextView)nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button)nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // A missing or zero rating hides the stars but keeps their space, since INVISIBLE does not
        // collapse the view.
        if (nativeAd.getStarRating() == null || nativeAd.getStarRating().floatValue() == 0.0F)
            nativeAdView.getStarRatingView().setVisibility(View.INVISIBLE);
        else {
            ((RatingBar)nativeAdView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            nativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Called after the assets are set, which ties this ad to the view for click and impression
        // handling.
        nativeAdView.setNativeAd(nativeAd);
    }

    ///////////////////////////////////////////////////////////////////////
    // USER INTERACTION

    public void onOpenAll(View v) {
        String url_to_open = getString(R.string.open_all_apps_url);
        // The alternative URL is used only when its flag is "1"; if the URL key is unset, the
        // resource URL is used anyway.
        if (remoteConfig.getString("enableAlternativeUrlOpenAllApps","0").equalsIgnoreCase("1"))
            url_to_open = remoteConfig.getString("alternativeUrlOpenAllApps",getString(R.string.open_all_apps_url));

        startActivity(new Intent()
                .setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse(url_to_open)));


        Bundle bData = new Bundle();
        bData.putString("tag","MoreFreeLWPActivity");
        analytics.logEvent("onOpenAll", bData);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen and returns to the caller.
        if (id == android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Searches appsList for InstallButton views and refreshes each one, so each button
        // reflects an app installed or removed while this screen was paused.
        for(InstallButton btn : AppUtils.findViewsOfType(this.appsList, InstallButton.class)) {
            btn.checkInstalled();
            btn.updateVisibility();
        }
    }

    public void openAppIntent(View v) {
        String packageName = (String) v.getTag();
        PackageManager pm = getPackageManager();

        boolean wasInstalled = false;
        Intent intent = null;
        // An installed app without a launch intent still falls through to the store page below.
        if (AppUtils.isPackageInstalled(packageName, pm)) {
            wasInstalled = true;
            intent = pm.getLaunchIntentForPackage(packageName);
        }
        if (intent == null) {
            // The store address is built by formatting the resource string with the package name.
            Uri installUri = Uri.parse(this.getString(R.string.other_app_url_by_packageName, packageName));
            intent = new Intent(Intent.ACTION_VIEW, installUri);
        }

        startActivity(intent);

        Bundle bData = new Bundle();
        bData.putString("tag", "MoreFreeLWPActivity");
        bData.putString("package", packageName);
        bData.putBoolean("wasInstalled", wasInstalled);
        // Uses the same event name as the main screen, told apart by the tag value.
        analytics.logEvent("onClickApp", bData);
    }

    ///////////////////////////////////////////////////////////////////////
    // OVERRIDES

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_free_live_wallpapers);

        this.remoteConfig = RemoteConfig.getInstance(getApplicationContext());

        this.appsList = findViewById(R.id.appsList);

        setSupportActionBar(findViewById(R.id.my_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        MyApplication app=(MyApplication)getApplication();

        this.analytics = FirebaseAnalytics.getInstance(this);

        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics measures the full display including system bars, so on the same device
        // this height can be larger than the one the main screen measures.
        display.getRealMetrics(metrics);

        AdSize adSize = AdSize.MEDIUM_RECTANGLE;

        int screenHeightDp = AppUtils.pxToDp(metrics.heightPixels, this);
        // Follows the same rule as the main screen: half the height under 300 dp selects the
        // smaller banner.
        if (screenHeightDp / 2 < 300)
            adSize = AdSize.BANNER;

        AdView adViewBanner = new AdView(this);
        adViewBanner.setAdUnitId("YOUR_MORE_APPS_BANNER_AD_UNIT_ID");
        adViewBanner.setAdSize(adSize);
        ((LinearLayout) findViewById(R.id.moreFreeLWPActivityBanner)).addView(adViewBanner);
        adViewBanner.loadAd(app.createAdRequest());
        // Reserves the ad's height in pixels now, so the layout does not jump when the ad arrives.
        adViewBanner.setMinimumHeight(adSize.getHeightInPixels(this));

        // The native ad area stays hidden until an ad has loaded.
        findViewById(R.id.linearLayoutNativeAppInstallAd).setVisibility(View.INVISIBLE);
        final NativeAdView nativeAdView = findViewById(R.id.adNativeAdView);

        // MyApplication builds the loader on the application context.
        AdLoader.Builder nativeAdBuilder = app.createAdLoaderBuilder("YOUR_NATIVE_AD_UNIT_ID");
        AdLoader adLoader = nativeAdBuilder
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        populateNativeAd(nativeAd, nativeAdView);
                        // The views are filled first and then revealed, so the area never shows
                        // empty views.
                        findViewById(R.id.linearLayoutNativeAppInstallAd).setVisibility(View.VISIBLE);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);

                        Log.e("MoreFreeLWPActivity", "fallo la carga, error code: "+loadAdError.toString());
                        // On failure the area stays hidden and the error is only logged.
                        findViewById(R.id.linearLayoutNativeAppInstallAd).setVisibility(View.INVISIBLE);
                    }
                })
                .build();

        adLoader.loadAd(app.createAdRequest());
    }
}
