/*
 * Shows a native install ad inside a settings row. Each time the row is bound, onBindViewHolder
 * hides the ad container, builds a fresh AdLoader through the MyApplication helpers and starts a
 * load. The loaded callback hands the ad to populateNativeAdView and then reveals the container,
 * while the failure callback logs the error and keeps it hidden. Both callbacks act on the row
 * views captured from the holder when the load was started.
 */
package alpha.snowfall3d.livewallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class OtherLiveWallpapersPreference extends Preference
{
	public OtherLiveWallpapersPreference(Context context) {
		super(context);
	}

	public OtherLiveWallpapersPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OtherLiveWallpapersPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Populates a {@link NativeAdView} object with data from a given
	 * {@link NativeAd}.
	 *
	 * @param nativeAd  the object containing the ad's assets
	 * @param adView    the view to be populated
	 */
	private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
		// Registers the layout's child views as the ad's asset views before they are filled. The
		// casts below expect an ImageView icon, a TextView headline, a Button call to action and a
		// RatingBar for the stars.
		adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
		adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
		adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
		adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));

		// The icon is optional, so when an ad supplies none the image view keeps whatever it
		// already shows.
		if(nativeAd.getIcon()!=null) {
			((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
		}
		((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
		((Button)adView.getCallToActionView()).setText(nativeAd.getCallToAction());

		// These assets aren't guaranteed to be in every NativeAd, so it's important to
		// check before trying to display them.
		if (nativeAd.getStarRating() == null || nativeAd.getStarRating().floatValue()==0) {
			// INVISIBLE rather than GONE keeps the rating bar's space in the layout. A rating of
			// exactly 0 is handled the same way as a missing rating.
			adView.getStarRatingView().setVisibility(View.INVISIBLE);
		} else {
			((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
			adView.getStarRatingView().setVisibility(View.VISIBLE);
		}

		// Registers the populated view with this native ad.
		adView.setNativeAd(nativeAd);
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
		final View itemView=holder.itemView;
		MyApplication application=(MyApplication)getContext().getApplicationContext();
		// Hidden first, so the container only becomes visible from the loaded callback.
		itemView.findViewById(R.id.linearLayoutNativeAppInstallAd).setVisibility(View.INVISIBLE);
        final NativeAdView adView=itemView.findViewById(R.id.adNativeAdView);
		// Every bind builds and starts its own loader and request. Nothing here cancels or reuses
		// a loader from an earlier bind.
		AdLoader.Builder builderNativeAd=application.createAdLoaderBuilder("ca-app-pub-0000000000000000/1111111111");
		builderNativeAd.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
			@Override
			public void onNativeAdLoaded(NativeAd nativeAd) {
				populateNativeAdView(nativeAd,adView);
				itemView.findViewById(R.id.linearLayoutNativeAppInstallAd).setVisibility(View.VISIBLE);
			}
		}).withAdListener(new AdListener(){

					   @Override
					   public void onAdFailedToLoad(LoadAdError adError) {
						   super.onAdFailedToLoad(adError);
						   String error = "fallo la carga, error code: " + adError.toString();
						   Log.e("OtherLiveWallpapersPref", error);
						   itemView.findViewById(R.id.linearLayoutNativeAppInstallAd).setVisibility(View.INVISIBLE);
					   }
				   });
		AdLoader adLoader=builderNativeAd.build();
		adLoader.loadAd(application.createAdRequest());

	}
}
