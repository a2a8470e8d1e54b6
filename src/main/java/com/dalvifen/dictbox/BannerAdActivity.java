/*
 * Base activity that places a banner ad in the view with the id viewAdsContainer, unless the user
 * is a pro user. onCreate registers the activity with DictBoxApp and logs its class name, then
 * posts loadAds to run 100 ms later. loadAds requests an AdMob banner first. If that request
 * fails, it puts a Facebook banner in the same container instead. Pause, resume and destroy are
 * passed on to whichever banner still exists, and subclasses are told that a banner appeared
 * through onBannerShown.
 */
package com.dalvifen.dictbox;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;

public class BannerAdActivity extends AppCompatActivity {
	protected ViewGroup contentContainer;
	/**
	 * Subclasses may change this before loadAds runs; if it is null, loadAds falls back to
	 * SMART_BANNER.
	 */
	protected com.google.android.gms.ads.AdSize adSize = com.google.android.gms.ads.AdSize.SMART_BANNER;
	private com.google.android.gms.ads.AdView adMobBanner;
	private AdView fbBanner;

	public float pxToDp(final int px) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Divides by the display density, so at a density of 2.0, 100 px gives 50 dp.
		return px / getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		try {
			// Only a screenType of 0 locks the activity to portrait; any other value leaves
			// orientation to the system. An exception raised during the check is printed and
			// ignored.
			if (DictBoxUtils.screenType == 0) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		DictBoxApp.getInstance().setCurrentActivity(this);
		DictBoxApp.getInstance().onActivityCreated(this);
		//log select content
		String activityName = this.getClass().getSimpleName();
		if (activityName != null) {
			DictBoxApp.logSelectContent("activity", activityName, "oncreate");
		}

		// Because the call is posted, it runs after the whole onCreate chain has finished,
		// including subclass code after super.onCreate. The container lookup in loadAds relies on
		// the layout being set by then.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				loadAds();
			};

		}, 100);
	}

	@Override
	protected void onResume() {
		DictBoxApp.getInstance().onActivityResumed(this);
		super.onResume();
		if (adMobBanner != null) {
			adMobBanner.resume();
		}
	}

	@Override
	protected void onPause() {
		if (adMobBanner != null) {
			adMobBanner.pause();
		}
		DictBoxApp.getInstance().onActivityPaused(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// After a failed AdMob load this field is null, so only the banner that is still in use
		// gets destroyed.
		if (adMobBanner != null) {
			adMobBanner.destroy();
		}
		if (fbBanner != null) {
			fbBanner.destroy();
		}
		DictBoxApp.getInstance().onActivityDestroyed(this);
		super.onDestroy();
	}

	public void loadAds() {
		// Pro users, and layouts without the container, get no banner at all.
		if (DictBoxApp.isProUser())
			return;

		contentContainer = (ViewGroup) findViewById(R.id.viewAdsContainer);
		if (contentContainer == null)
			return;

		contentContainer.setBackgroundColor(0xffeaeaea);
		adMobBanner = new com.google.android.gms.ads.AdView(this);
		if (adSize != null) {
			adMobBanner.setAdSize(adSize);
		} else {
			adMobBanner.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
		}

		adMobBanner.setAdUnitId(DictBoxApp.getAdMobInterstitialId());

		Log.v("xdb", "banneradmob: " + DictBoxApp.getAdMobInterstitialId());

		adMobBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				Log.v("xdb", "adapter: "
						+ adMobBanner.getMediationAdapterClassName());
				// The view is added only while it has no parent. If onAdLoaded fires again, this
				// avoids adding the same view twice, which addView rejects with an exception.
				if (adMobBanner.getParent() == null) {
					contentContainer.addView(adMobBanner);
					onBannerShown();
				}

			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);

				// fall back to a Facebook banner
				if (adMobBanner != null) {
					contentContainer.removeView(adMobBanner);
					adMobBanner.setAdListener(null);
					adMobBanner = null;
				}

				fbBanner = new AdView(BannerAdActivity.this,
						(DictBoxApp.getFacebookBannerId()),
						AdSize.BANNER_HEIGHT_50);
				AdSettings.addTestDevice("74ca5e005c136e5acd16ab0efc400518");

				Log.v("", "fbbanner: " + DictBoxApp.getFacebookBannerId());
				// The Facebook view is added at once, before its ad has loaded, while the AdMob
				// view waits for onAdLoaded.
				contentContainer.addView(fbBanner);

				// Set the Ad Listener
				fbBanner.setAdListener(new AdListener() {
					@Override
					public void onError(Ad ad, AdError adError) {
						Log.v("xdb", "aderror" + adError.getErrorMessage());
					}

					@Override
					public void onAdLoaded(Ad ad) {
						Log.v("xdb", "adloaded");

						// This fires on each successful Facebook load. An error is only logged,
						// and the empty view stays in the container.
						onBannerShown();
					}

					@Override
					public void onAdClicked(Ad ad) {
					}

					@Override
					public void onLoggingImpression(Ad ad) {}
				});

				fbBanner.loadAd();
			}
		});

		AdRequest request = new AdRequest.Builder().addTestDevice(
				 "B3EEABB8EE11C2BE770B684D95219ECB").build();

		// An exception thrown by loadAd itself is printed and swallowed; a failure reported later
		// still reaches onAdFailedToLoad.
		try {
			adMobBanner.loadAd(request);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Does nothing by default. It is called whenever a banner is added or a Facebook banner loads;
	 * override it to react to that.
	 */
	public void onBannerShown() {

	}
}
