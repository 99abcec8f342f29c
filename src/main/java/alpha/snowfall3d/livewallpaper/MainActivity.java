/*
 * Runs the app's main screen, where the user can set the live wallpaper, open settings, the list
 * of more wallpapers, the what's-new page, sharing and other apps, with a banner ad and
 * interstitial ads in front of some navigation. onCreate reads this build's version, builds the
 * banner, opens the shared preferences, starts an interstitial load and may show a new-version
 * prompt. Navigations go through startWithInterstitial, which asks MyApplication whether an ad may
 * be shown and, if one is loaded, holds the target activity back until the ad is dismissed;
 * startActivitySafely then launches it with fallbacks. The what's-new badge compares the stored
 * last_version_int with the larger of this build's number and VersionChecker's, and is refreshed
 * on resume and whenever the checker notifies this observer.
 */
package alpha.snowfall3d.livewallpaper;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.crossbowffs.remotepreferences.RemotePreferences;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.scene.AppUtils;
import app.scene.RemoteConfig;
import app.scene.ShareHelper;
import app.scene.VersionChecker;

import java.util.Observable;
import java.util.Observer;
import java.util.regex.PatternSyntaxException;

public class MainActivity extends AppCompatActivity implements Observer {

    ///////////////////////////////////////////////////////////////////////
    // MEMBERS
    private AdView adView;
    /**
     * Set true when an interstitial load fails and false when one succeeds; onResume starts a new
     * load only while it is true.
     */
    private boolean adLoadFailed;
    /**
     * Holds the loaded interstitial; it is null before the first load completes and after an ad
     * has been shown, and then navigation goes ahead without an ad.
     */
    private InterstitialAd interstitialAd;
    private MyApplication app;
    private FirebaseAnalytics analytics;
    /**
     * Editor for sharedPrefs, created in onCreate; writes made through it take effect only at the
     * commit calls.
     */
    private SharedPreferences.Editor prefsEditor = null;
    private SharedPreferences sharedPrefs = null;
    private String versionName = null;
    /**
     * Second dot-separated part of versionName: "2.7" gives 7, and a missing name, no dot or a
     * part that is not a number gives 0.
     */
    private int currentVersionInt;
    /**
     * The larger of currentVersionInt and the checker's latest number, recomputed before each use.
     */
    private int latestVersionInt;
    private VersionChecker versionChecker;
    private RemoteConfig remoteConfig;

    ///////////////////////////////////////////////////////////////////////
    // ADS

    private void resetAdFlag() {
        this.adLoadFailed = false;
    }

    /* Falls back to other wallpaper pickers on devices that have no activity
        for the live wallpaper change intent, like Nook devices
      */
    private void startActivitySafely(Intent intent, int requestCode, Bundle options) {
        // The caller's options are passed only to this first attempt; the fallbacks below start
        // without them.
        try {
            startActivityForResult(intent, requestCode, options);
        } catch (ActivityNotFoundException e) {
            String action = intent.getAction();

            // fallbacks only for the live wallpaper change intent
            if (action != null && action.equals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)) {
                try {
                    final Intent alternativeIntent = new Intent();
                    alternativeIntent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                    startActivityForResult(alternativeIntent, requestCode);
                    return;
                } catch (ActivityNotFoundException ignore1) {
                    // launch the nook intent if this didn't work
                    // for nook devices
                    try {
                        final Intent nookIntent = new Intent();
                        nookIntent.setAction("com.bn.nook.CHANGE_WALLPAPER");
                        // Started with plain startActivity, so no result comes back from this last
                        // fallback.
                        startActivity(nookIntent);
                        return;
                    } catch (ActivityNotFoundException ignore2) {
                        // fall through to the error dialog
                    }
                }
                // Reached only when the change intent and both fallbacks found no activity; the
                // user sees an error dialog instead of the exception.
                showWallpaperErrorDialog();
            }
            // any other intent
            else {
                // Other intents are not handled here, and the exception propagates to the caller.
                throw e;
            }
        }
    }

    private void showAboutAdsDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.action_about_ads)
                .setMessage(R.string.about_ads_msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    private void showWallpaperErrorDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.error_set_wallpaper_title)
                .setMessage(R.string.error_set_wallpaper_msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    private void updateVersionBadge()
    {
        // Never below this build's own number, so a checker that reports nothing newer cannot
        // lower the target.
        latestVersionInt = Math.max(currentVersionInt, versionChecker.getLatestVersionInt());

        Button whatsNewButton = findViewById(R.id.whatsNewButton);
        TextView count_text = findViewById(R.id.textOne);

        // The badge is hidden only when the stored number has reached latest and the stored name
        // does not start with "1". With last_version_int 7, latest 7 and last_version "2.7" it is
        // hidden, but with "1.9", or a stored 6, it is shown. An unset name defaults to "x.x",
        // which does not block hiding.
        if (sharedPrefs.getInt("last_version_int", -1) >=  latestVersionInt &&
                !sharedPrefs.getString("last_version", "x.x").split("\\.")[0].equals("1")
           )
        {
            count_text.setText("0");
            count_text.setVisibility(View.INVISIBLE);
        }
        else
        {
            // Switches the button to the active bell icon; onClickWhatIsNew sets the plain one
            // back.
            whatsNewButton.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.ic_notifications_active_white_48dp, 0, 0 );

            // With latest 7 and stored 4 this gives 3. A stored 0, or none (-1), gives at least
            // latestVersionInt, and a stored value above latest gives a negative number; all are
            // shown as 1.
            int whatsnewCount = latestVersionInt - sharedPrefs.getInt("last_version_int", -1);

            if ( whatsnewCount >= latestVersionInt || whatsnewCount < 0 )
                whatsnewCount = 1;

            count_text.setText( String.valueOf( whatsnewCount ));
            // A count of two or more digits gets 3 dp of left padding.
            if ( whatsnewCount >= 10 )
                count_text.setPadding(AppUtils.dpToPx(3, this),0,0,0);
            count_text.setVisibility(View.VISIBLE);
        }

    }

    private void loadInterstitialAd() {
        // The callback replaces the field with the new ad, or on failure raises adLoadFailed so
        // that onResume retries.
        InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", app.createAdRequest(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                MainActivity.this.interstitialAd = interstitialAd;
                adLoadFailed = false;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                adLoadFailed = true;
            }
        });
    }

    /**
     * Returns true when an interstitial is shown, and then the target starts only after the user
     * dismisses it; otherwise the target starts at once and false is returned.
     */
    public boolean startWithInterstitial(final Intent intent, final int requestCode, final Bundle options) {
        boolean started = false;

        // canShowAd runs first and changes the credit count even when no ad is loaded, so each
        // call spends a chance. With one credit left within a day, this call returns false and the
        // next returns true.
        if (this.app.canShowAd() && this.interstitialAd != null) {
            this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Loads the next ad before starting the target, so one may be ready on return;
                    // interstitialAd was already cleared when this ad showed.
                    loadInterstitialAd();
                    startActivitySafely(intent, requestCode, options);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    // A shown ad is spent: it is not shown again.
                    interstitialAd = null;
                    // Only a shown ad adds credits, and those credits make the following
                    // navigations skip ads.
                    app.recordAdShown();
                }
            });
            this.interstitialAd.show(this);
            started = true;
        }
        else
            startActivitySafely(intent, requestCode, options);
        return started;
    }

    ///////////////////////////////////////////////////////////////////////
    // USER INTERACTION

    public void onClickMoreLWP(View v) {
        // Remote config values are compared as strings. The default "1" opens the in-app list, and
        // any other value opens a web page.
        boolean open_offline = remoteConfig.getString("enableOfflineMoreFreeLWP","1").equalsIgnoreCase("1");

        if (!open_offline) {
            String url_to_open = getString(R.string.more_free_lwp_url);
            if (remoteConfig.getString("enableAlternativeUrlMoreFreeLWP","0").equalsIgnoreCase("1"))
                url_to_open = remoteConfig.getString("alternativeUrlMoreFreeLWP", getString(R.string.more_free_lwp_url));

            startActivity(new Intent()
                    .setAction(Intent.ACTION_VIEW)
                    .setData(Uri.parse(url_to_open)));
        } else {
            // The in-app list opens through startWithInterstitial, while the web page above opens
            // directly without an ad.
            startWithInterstitial(new Intent(this, MoreFreeLWPActivity.class), 0, null);
        }

        Bundle bData = new Bundle();
        bData.putString("tag", "MainActivity");
        bData.putBoolean("openOffline", open_offline);
        // Logged after the navigation has started, whichever way it went.
        analytics.logEvent("onClickMoreLWP", bData);
    }

    public void onClickSetWallpaper(View v) {
        Intent intent = new Intent();

        intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);

        // Naming this wallpaper's component lets the system open its preview directly instead of a
        // general list.
        if (MyWallpaper.class.getCanonicalName() != null) {
            String packageName = this.getApplicationContext().getPackageName();
            String className = MyWallpaper.class.getCanonicalName();
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,	new ComponentName(packageName, className));
        }

        // If no activity handles this intent, startActivitySafely tries the fallback pickers.
        startWithInterstitial(intent, 0, null);

        Bundle bData = new Bundle();
        bData.putString("tag", "MainActivity");
        analytics.logEvent("onClickSetWallpaper", bData);
    }

    public void onClickSettings(View v) {
        startWithInterstitial(new Intent(this, SettingsActivity.class), 0, null);

        Bundle bData = new Bundle();
        bData.putString("tag", "MainActivity");
        analytics.logEvent("onClickSettings", bData);
    }

    public void onClickShare(View v)
    {
        // Sharing is left to ShareHelper; only the analytics event is built here.
        ShareHelper.INSTANCE.shareApp(this);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "app");
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, this.getPackageName());
        bundle.putString("tag","MainActivity");
        analytics.logEvent("share", bundle);
    }

    public void onClickWhatIsNew(View v) {
        // Makes the same choice as onClickMoreLWP, using its own remote config keys.
        boolean open_offline=remoteConfig.getString("enableOfflineTutorialWhatsNew23","1").equalsIgnoreCase("1");

        if (!open_offline)
        {

            String url_to_open = getString(R.string.whats_is_new_url);
            if (remoteConfig.getString("enableAlternativeUrlWhatsNew", "0").equalsIgnoreCase("1"))
                url_to_open = remoteConfig.getString("alternativeUrlWhatsNew", getString(R.string.whats_is_new_url));

            startActivity(new Intent()
                    .setAction(Intent.ACTION_VIEW)
                    .setData(Uri.parse(url_to_open)));
        }
        else
        {
            Intent intentWhatsNew = new Intent(this, WhatsNewActivity.class);
            intentWhatsNew.putExtra("extraCurrentVersionInt", this.currentVersionInt);
            // Read before last_version_int is updated below, so the what's-new screen receives the
            // previously seen number.
            intentWhatsNew.putExtra("extraLastVersionInt", this.sharedPrefs.getInt("last_version_int",-1));
            startWithInterstitial(intentWhatsNew, 0, null);
        }

        TextView count_text = findViewById(R.id.textOne);
        int whatsnewCount = 0;

        // Takes the badge's shown count for the analytics event; text that is not a number leaves
        // 0.
        try { whatsnewCount = Integer.valueOf( count_text.getText().toString() ); } catch (Exception e){}

        // Records the latest number as seen, for the comparison in updateVersionBadge.
        this.latestVersionInt = Math.max(this.currentVersionInt, this.versionChecker.getLatestVersionInt());
        this.prefsEditor.putInt("last_version_int",this.latestVersionInt);
        Button whatsNewButton = findViewById(R.id.whatsNewButton);
        whatsNewButton.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.ic_notifications_white_48dp, 0, 0 );
        count_text.setVisibility(View.INVISIBLE);
        count_text.setText("0");
        // Storing the version name also stops the new-version prompt in onCreate from appearing
        // again.
        if (this.versionName != null && this.versionName != "")
            this.prefsEditor.putString("last_version", this.versionName);
        // commit writes synchronously, so the values are stored before the activity moves on.
        this.prefsEditor.commit();


        Bundle bData = new Bundle();
        bData.putString("tag", "MainActivity");
        bData.putBoolean("openOffline", open_offline);
        bData.putInt("changes", whatsnewCount );
        analytics.logEvent("onClickWhatIsNew", bData);
    }

    ///////////////////////////////////////////////////////////////////////
    // OVERRIDES

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        this.remoteConfig = RemoteConfig.getInstance(getApplicationContext());
        this.versionChecker = VersionChecker.getInstance(getApplicationContext(), this);

        setSupportActionBar(findViewById(R.id.my_toolbar));

        this.app=(MyApplication)getApplication();
        // Ad SDK initialisation runs before any of the ad loads below.
        this.app.initAds();

        this.analytics = FirebaseAnalytics.getInstance(this);

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            this.versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        try {
            // Depends on versionName from the step above; any parse failure falls back to 0.
            this.currentVersionInt = Integer.valueOf(this.versionName.split("\\.")[1]);
        }
        catch (ClassCastException | NumberFormatException | NullPointerException | PatternSyntaxException |
                ArrayIndexOutOfBoundsException e) {
            this.currentVersionInt = 0;
        }


        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        AdSize adSize = AdSize.MEDIUM_RECTANGLE;

        // Uses the medium rectangle unless half the screen height is under 300 dp. A 640 dp screen
        // gives 320 and keeps it, while a 560 dp screen gives 280 and gets a banner.
        int screenHeightDp = AppUtils.pxToDp(metrics.heightPixels, this);
        if (screenHeightDp / 2 < 300)
            adSize = AdSize.BANNER;

        this.adView = new AdView(this);
        this.adView.setAdUnitId("YOUR_MAIN_BANNER_AD_UNIT_ID");
        this.adView.setAdSize(adSize);
        ((LinearLayout) findViewById(R.id.mainActivityBanner)).addView(this.adView);
        // The request carries the content rating limit set in MyApplication.
        this.adView.loadAd(this.app.createAdRequest());


        // Opened through RemotePreferences with the two names held by MyApplication. It is set
        // here, before onResume and the click handlers read it.
        this.sharedPrefs = new RemotePreferences(this, MyApplication.sharedPrefsName, MyApplication.livewallpaperPrefsName);
        this.prefsEditor = this.sharedPrefs.edit();

        // Clears the failure flag before the first interstitial load starts.
        resetAdFlag();

        loadInterstitialAd();

        // A stored name that differs from this build's, including the empty default on first run,
        // triggers the prompt.
        if (!this.sharedPrefs.getString("last_version", "").equals(this.versionName))
        {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            // Opening what's new also stores last_version, so the prompt is not
                            // shown again.
                            onClickWhatIsNew(null);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            // Skip stores the name so the prompt stays away; closing the dialog
                            // any other way stores nothing, and the prompt returns on the next
                            // onCreate.
                            if (versionName != null && versionName != "") {
                                prefsEditor.putString("last_version", versionName);
                                prefsEditor.commit();
                            }
                            break;
                    }
                }
            };
            String new_version = versionName;
            // When there is no readable version name, the title shows "2.x".
            if (versionName == null || versionName == "")
                new_version = "2.x";

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.app_title) + " (" + "v" + new_version+ ")" + ". " +  getResources().getString(R.string.installed_dialog_message))
                    .setMessage(R.string.discover_new_in_version)
                    .setPositiveButton(android.R.string.ok, dialogClickListener)
                    .setNegativeButton(R.string.skip, dialogClickListener)
                    .show();

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes this activity from the checker's observers, so no badge update is posted for a
        // destroyed activity.
        this.versionChecker.deleteObserver(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id)
        {
            case R.id.action_ads :
                showAboutAdsDialog();
                return true;
            case R.id.action_privacy:
                startActivity(new Intent()
                        .setAction(Intent.ACTION_VIEW)
                        .setData(Uri.parse(getString(R.string.privacy_url))));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Retries only after a failed load; a loaded or still pending ad is kept.
        if (this.adLoadFailed)
            loadInterstitialAd();

        // Refreshes the badge each time the screen comes back, for instance after the what's-new
        // screen.
        updateVersionBadge();
    }

    public void openAppIntent(View v) {
        // The view's tag must hold a package name. It decides between launching that app and
        // opening a store page built from other_app_url_by_packageName, also used when an
        // installed app has nothing to launch.
        String packageName = (String) v.getTag();
        PackageManager pm = getPackageManager();

        boolean wasInstalled = false;
        Intent intent = null;
        // getLaunchIntentForPackage returns null for an installed app without a launcher activity,
        // and that case also leads to the store page.
        if (AppUtils.isPackageInstalled(packageName, pm)) {
            wasInstalled = true;
            intent = pm.getLaunchIntentForPackage(packageName);
        }
        if (intent == null) {
            Uri installUri = Uri.parse(this.getString(R.string.other_app_url_by_packageName, packageName));
            intent = new Intent(Intent.ACTION_VIEW, installUri);
        }

        startActivity(intent);

        Bundle bData = new Bundle();
        bData.putString("tag", "MainActivity");
        bData.putString("package", packageName);
        // wasInstalled stays true even when the store page was opened for an installed app.
        bData.putBoolean("wasInstalled", wasInstalled);
        analytics.logEvent("onClickApp", bData);
    }

    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof VersionChecker) {
            // Posts to the main looper so the views are touched only on the UI thread, whatever
            // thread sends the notification.
            Handler mainThreadHandler = new Handler(Looper.getMainLooper());
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateVersionBadge();
                }
            });
        }
    }
}
