/*
 * Builds a changelog screen with one title and one summary per version, newest first, plus an ad
 * banner. onCreate reads the installed and last-seen version numbers from the intent extras and
 * the newest known version from VersionChecker. For each version from the newest down to two below
 * the installed one, it clones the layout's template title and summary views and fills them from
 * VersionChecker keys such as "2.5_tit" and "2.5_sum". Versions newer than both the installed and
 * the last-seen version are shown in red. The update button or the current-version label is moved
 * next to the matching title. The click handlers depend on the fields set in onCreate.
 */
package alpha.snowfall3d.livewallpaper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.scene.AppUtils;
import app.scene.RemoteConfig;
import app.scene.VersionChecker;

import java.util.Locale;
import java.util.regex.PatternSyntaxException;

public class WhatsNewActivity extends AppCompatActivity {

    private RemoteConfig remoteConfig;
    private VersionChecker versionChecker;
	private FirebaseAnalytics analytics;

	/**
	 * setTextAppearance(int) exists only from API 23. Older devices use the overload that takes a
	 * context.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void setTextAppearanceCompat(TextView in, int resId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			in.setTextAppearance(resId);
		} else {
			//noinspection deprecation
			in.setTextAppearance(this, resId);
		}
	}

    public void onClickWhatIsNew(View view) {

        String url;
        // Only the remote value "1" (in any case) selects alternativeUrlWhatsNew, with the
        // built-in URL passed as its default. Any other value, including the default "0", uses the
        // built-in URL.
        if (!remoteConfig.getString("enableAlternativeUrlWhatsNew", "0").equalsIgnoreCase("1")) {
            url = getString(R.string.whats_is_new_url);
        } else {
            url = remoteConfig.getString("alternativeUrlWhatsNew", getString(R.string.whats_is_new_url));
        }

        startActivity(
                new Intent()
                        .setAction(Intent.ACTION_VIEW)
                        .setData(Uri.parse(url))
        );
		Bundle bundle = new Bundle();
		bundle.putString("tag", "WhatsNewActivity");
		analytics.logEvent("onClickWhatIsNew", bundle);
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whats_new);

        Context context = getApplicationContext();
        remoteConfig = RemoteConfig.getInstance(context);
        versionChecker = VersionChecker.getInstance(context);

		Toolbar toolbar = findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		MyApplication application = (MyApplication) getApplication();
		analytics = FirebaseAnalytics.getInstance(this);

		// ADS
		WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Display d = windowManager.getDefaultDisplay();
		// Get real size in pixels
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// getRealMetrics reports the full physical display, including system bars, not just the
		// app window.
		d.getRealMetrics(displayMetrics);
		AdSize adSize= AdSize.MEDIUM_RECTANGLE;
		int halfScreenHeightDp= AppUtils.pxToDp(displayMetrics.heightPixels, this)/2;

		// The medium rectangle is kept only when half the real height is at least 300dp. For
		// example, a 640dp-tall screen gives 320 and keeps it, while 560dp gives 280 and switches
		// to a banner.
		if(halfScreenHeightDp<300){
			adSize=AdSize.BANNER;
		}
		AdView adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/2222222222");
		adView.setAdSize(adSize);
		LinearLayout linearLayout = findViewById(R.id.whatsNewActivityBanner);
		linearLayout.addView(adView);
		adView.loadAd(
				application.createAdRequest()
		);
		// Reserves the chosen ad height before the ad content arrives.
		adView.setMinimumHeight(adSize.getHeightInPixels(this));

		Bundle extras = getIntent().getExtras();
		int currentVersion = 0;
		int lastVersion = 0;
		// Without extras both versions stay 0, so the list runs from the newest known version down
		// to index -2.
		if (extras != null) {
			currentVersion = extras.getInt("extraCurrentVersionInt");
			lastVersion = extras.getInt("extraLastVersionInt");
		}

		// Example: current 5, last-seen 3 and newest known 7 give latestVersion 7,
		// maxPreviousVersion 3 and newVersionsAfterInstalling 7 - max(3, 5) = 2, so entries 7 down
		// to 3 are built. latestVersion is never below currentVersion, so the loop always runs at
		// least once.
		final int latestVersion = Math.max(currentVersion, versionChecker.getLatestVersionInt());
		final int maxPreviousVersion = currentVersion - 2;
		int newVersionsAfterInstalling = latestVersion - Math.max(lastVersion, currentVersion);

		// Complete WhatsNew Activity if necessary
		TextView versionTitleView = findViewById(R.id.versionTitle);
		TextView versionSummaryView = findViewById(R.id.versionSummary);
		TextView currentVersionView = findViewById(R.id.WhatsNewCurrentVersion);
		Button updateButton = findViewById(R.id.whatsNewUpdateButton);
		LinearLayout versionsWhatsLayout = findViewById(R.id.whatsNewContent);

		String initialTitle = "Bug fixes.";
		try {
			// The fallback title is the second ": "-separated segment of the template title's
			// text. The literal "Bug fixes." stays when that lookup throws one of the caught
			// exceptions.
			initialTitle = versionTitleView.getText().toString().split(": ")[1];
		} catch (NullPointerException | PatternSyntaxException e) {
			// keep the default title
		}

		// Detach the views that are re-inserted next to their version entry
		versionsWhatsLayout.removeView(currentVersionView);
		// Both views are taken out here and re-added inside the loop, each at most once, directly
		// after the title they belong to.
		versionsWhatsLayout.removeView(updateButton);

		// Inserting at childCount-1 places every entry before the current last child. Incrementing
		// insertIndex keeps the entries in loop order.
		int insertIndex = versionsWhatsLayout.getChildCount() - 1;
		boolean entryAdded = false;

		for (int versionIndex = latestVersion; versionIndex >= maxPreviousVersion; --versionIndex) {
			int majorVersion = 2;
			int minorVersion = versionIndex;
			// Negative indices map to the 1.x series by adding 14, so -1 becomes V1.13 and -2
			// becomes V1.12. Index 4 stays V2.4.
			if (versionIndex < 0) {
				majorVersion = 1;
				minorVersion = versionIndex + 14;
			}

			TextView versionTitle = new TextView(getApplicationContext());
			setTextAppearanceCompat(versionTitle, android.R.style.TextAppearance_Medium);
			versionTitle.setTypeface(versionTitleView.getTypeface());
			versionTitle.setLayoutParams(versionTitleView.getLayoutParams());
			versionTitle.setText(
					String.format(
							Locale.ENGLISH, "V%d.%d: %s",
							majorVersion,
							minorVersion,
							versionChecker.getString(
									String.format(
											Locale.ENGLISH, "%d.%d_tit",
											majorVersion,
											minorVersion
									),
									initialTitle
							)
					)
			);
			// Red marks indices above max(lastVersion, currentVersion). In the example above, 7
			// and 6 are red, while 5 down to 3 take the template colour.
			if (versionIndex > latestVersion - newVersionsAfterInstalling) {
				// Mark in red the newer versions
				versionTitle.setTextColor(Color.RED);
			} else {
				versionTitle.setTextColor(versionTitleView.getTextColors());
			}
			versionTitle.setPadding(
					versionTitleView.getPaddingLeft(),
					versionTitleView.getPaddingTop(),
					versionTitleView.getPaddingRight(),
					versionTitleView.getPaddingBottom()
			);
			versionsWhatsLayout.addView(versionTitle, insertIndex++);
			// The update button follows the newest title only when that version is newer than the
			// installed one. Otherwise the installed version's title gets the current-version
			// label, and when latest equals current that is the first entry.
			if (versionIndex == latestVersion && versionIndex != currentVersion) {
				versionsWhatsLayout.addView(updateButton, insertIndex++);
			} else if (versionIndex == currentVersion) {
				versionsWhatsLayout.addView(currentVersionView, insertIndex++);
			}

			TextView versionSummary = new TextView(getApplicationContext());
			setTextAppearanceCompat(versionSummary, android.R.style.TextAppearance_Small);
			versionSummary.setTypeface(versionSummaryView.getTypeface());
			versionSummary.setLayoutParams(versionSummaryView.getLayoutParams());

			// Internationalize outdated version summary
			versionSummary.setText(versionChecker.getString(
					String.format(Locale.ENGLISH, "%d.%d_sum", majorVersion, minorVersion),
					versionSummaryView.getText().toString())
			);

			versionSummary.setTextColor(versionSummaryView.getTextColors());
			versionSummary.setPadding(
					versionSummaryView.getPaddingLeft(),
					versionSummaryView.getPaddingTop(),
					versionSummaryView.getPaddingRight(),
					versionSummaryView.getPaddingBottom()
			);
			versionsWhatsLayout.addView(versionSummary, insertIndex++);
			entryAdded = true;
		}

		// Once at least one entry exists, the templates are dropped, since they only supply
		// styling and fallback text.
		if (entryAdded) {
			// Remove the template views
			versionsWhatsLayout.removeView(versionTitleView);
			versionsWhatsLayout.removeView(versionSummaryView);
		}

	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @SuppressWarnings("UnusedParameters")
    public void onUpdateClick(View view){

        // Opens the store URL from R.string.rate_url_free and logs an onClickUpdate event. The
        // clicked view is not used.
        Uri uri = Uri.parse(getString(R.string.rate_url_free));
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri );
        startActivity(goToMarket);
		Bundle bundle = new Bundle();
		bundle.putString("tag", "WhatsNewActivity");
		analytics.logEvent("onClickUpdate", bundle);

    }

}
