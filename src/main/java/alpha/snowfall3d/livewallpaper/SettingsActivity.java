package alpha.snowfall3d.livewallpaper;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.scene.AppUtils;

import settings.SettingsFragment;

/**
 * Settings screen that hosts SettingsFragment and handles clicks on the other-app buttons.
 */
public class SettingsActivity extends AppCompatActivity {

    private FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        // This runs only on first creation. On recreation the fragment state comes back from
        // savedInstanceState, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
            		.replace(R.id.prefFragment, new SettingsFragment())
            		.commit();
        }
        Toolbar toolbar=findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);	
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        analytics = FirebaseAnalytics.getInstance(this);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home arrow simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Click handler. The clicked view's tag must hold a package name. An installed app is
     * launched; otherwise, or when it has nothing to launch, its store page is opened from
     * R.string.other_app_url_by_packageName.
     */
    public void openAppIntent(View view) {
        String strPackageName = (String) view.getTag();
        Intent intent = null;
        PackageManager manager = getPackageManager();
        final boolean wasInstalled = AppUtils.isPackageInstalled(strPackageName, manager);
        if (wasInstalled) {
            //It is installed on the device, we can launch the app
            intent = manager.getLaunchIntentForPackage(strPackageName);
        }
        if (intent == null) {
            //Not installed or nothing to launch (a wallpaper-only app), open the app's page
            Uri uri = Uri.parse(getString(R.string.other_app_url_by_packageName, strPackageName));
            intent = new Intent(Intent.ACTION_VIEW, uri);
        }
        startActivity(intent);
        // The event records whether the app was already installed when it was clicked.
        Bundle bundle = new Bundle();
        bundle.putString("tag", "SettingsActivity");
        bundle.putString("package", strPackageName);
        bundle.putBoolean("wasInstalled", wasInstalled);
        analytics.logEvent("onClickApp", bundle);
    }
}
