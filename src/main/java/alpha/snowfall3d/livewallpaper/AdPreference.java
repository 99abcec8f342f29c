package alpha.snowfall3d.livewallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.scene.AppUtils;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdPreference extends Preference {
    private AdView adView;

    public AdPreference(Context context) {
        this(context, null, 0);
    }

    public AdPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Real metrics include the system bars, so the height is the full screen height.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics);

        // Fall back to a banner when half the screen is too short for a medium rectangle
        AdSize adSize = AdSize.MEDIUM_RECTANGLE;
        if ((AppUtils.pxToDp(displayMetrics.heightPixels, getContext()) / 2) < 300) {
            adSize = AdSize.BANNER;
        }

        adView = new AdView(getContext());
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
        adView.setAdSize(adSize);
        // Reserve the ad's height up front so the row keeps its size before the ad loads.
        adView.setMinimumHeight(adSize.getHeightInPixels(getContext()));
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        
        // The preference layout's root must be a LinearLayout, or this cast throws.
        LinearLayout layout = (LinearLayout) holder.itemView;
        // Clear whatever an earlier bind added, so adView is not added to this layout twice, and
        // take adView out of the row an earlier bind put it in.
        layout.removeAllViews();
        if (adView.getParent() != null)
            ((ViewGroup) adView.getParent()).removeView(adView);
        layout.addView(adView);

        // The application must be MyApplication. Every bind requests a fresh ad.
        adView.loadAd(((MyApplication) getContext().getApplicationContext()).createAdRequest());
    }
}
