/*
 * Connects the AdColony rewarded interstitial SDK to the HyprMediate adapter contract. init
 * validates the JSON config (an appID string and a zoneIds array with at least one readable
 * entry), configures AdColony with only the first zone, registers itself for rewards and sends the
 * first interstitial request. The inner InterstitialListener keeps a filled ad in
 * mAdColonyInterstitial only when its zone passes the checks, clears it on a no-fill, and requests
 * again after a close or an expiry. canShowAd also requests again when nothing usable is stored.
 * init must succeed before other calls, because it sets the delegate, the zone and the listener
 * that they use.
 */
package com.draratix.mediate;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class AdColony_HyprAdapter implements HyprMediateAdapter, AdColonyRewardListener {
	public static final String ADAPTER_NAME = "AdColony";
	protected static final String HYPR_MEDIATE_APP_CONFIG_APP_ID = "appID";
	protected static final String HYPR_MEDIATE_APP_CONFIG_ZONE_ID = "zoneIds";
	private static final int REQUIRED_MEDIATION_API_VERSION = 2;
	private static final int ADAPTER_VERSION = 9;
	/**
	 * The one zone used for every request: the first entry of zoneIds that could be read in init.
	 */
	protected String mZoneId;
	/**
	 * Holds the latest filled ad whose zone passed the checks in onRequestFilled, or null after a
	 * no-fill. It is not cleared after a show; onClosed requests a replacement instead.
	 */
	protected AdColonyInterstitial mAdColonyInterstitial;
	protected HyprMediateAdapterDelegate delegate = null;
	/**
	 * Created in init. requestAd passes it with every request, so requests only work after init
	 * has run.
	 */
	private InterstitialListener mAdColonyInterstitialListener;
	
	// Only debuggable builds throw when called off the main thread.
	private boolean _canThrowException = false;

	/**
	 * Receives the request and display callbacks for requests made by requestAd and turns them
	 * into delegate calls and changes to mAdColonyInterstitial.
	 */
	class InterstitialListener extends AdColonyInterstitialListener {

		@Override
		public void onClosed(AdColonyInterstitial ad) {
			assertMyLooperIsMainLooper();
			HyprMediateLog.d("AdColony onClosed " + ad.getZoneID());
			delegate.mediateAdapterFinishedDisplaying(AdColony_HyprAdapter.this);
			// A new request starts as soon as the delegate hears the ad finished, so a later
			// canShowAd can find a fresh ad.
			requestAd();
		}

		@Override
		public void onExpiring(AdColonyInterstitial ad) {
			assertMyLooperIsMainLooper();
			HyprMediateLog.d("AdColony onExpiring " + ad.getZoneID());
			// The old reference stays until a new fill replaces it; isAdAvailable rejects it once
			// it has expired.
			requestAd();
		}

		@Override
		public void onIAPEvent(AdColonyInterstitial ad, String product_id, int engagement_type) {
			assertMyLooperIsMainLooper();
			HyprMediateLog.d("AdColony onIAPEvent " + ad.getZoneID());
		}

		@Override
		public void onOpened(AdColonyInterstitial ad) {
			assertMyLooperIsMainLooper();
			HyprMediateLog.d("AdColony onOpened " + ad.getZoneID());
			delegate.mediateStartedDisplaying(AdColony_HyprAdapter.this);
		}

		@Override
		public void onRequestFilled(AdColonyInterstitial ad) {
			assertMyLooperIsMainLooper();
			// The zone is looked up again so its type, reward flag and validity can be checked
			// before the ad is kept.
			AdColonyZone zone = AdColony.getZone(ad.getZoneID());
			HyprMediateLog.d("AdColony onRequestFilled for zone " + zone.getZoneID());
			// zone type 0 is the interstitial zone type
			if (!zone.isValid() || !zone.isRewarded() || zone.getZoneType() != 0) {
				// One error lists every check that failed. For example, a valid, rewarded zone
				// whose type is not 0 gives "AdColony request filled for zone X. Zone is not
				// interstitial. Ad will not be shown." The new ad is dropped, and any ad stored
				// earlier is kept.
				delegate.mediateAdapterErrorOccurred(AdColony_HyprAdapter.this,
						new HyprMediateError(HyprMediateError.ErrorType.AD_ERROR, "Request Error",
								"AdColony request filled for zone "
										+ zone.getZoneID()
										+ "."
										+ (zone.getZoneType() != 0 ? " Zone is not interstitial."
												: "")
										+ (zone.isRewarded() ? "" : " Zone is not rewarded.")
										+ (zone.isValid() ? "" : " Zone is not valid.") + " Ad will not be shown."));
			} else {
				mAdColonyInterstitial = ad;
			}
		}

		@Override
		public void onRequestNotFilled(AdColonyZone zone) {
			assertMyLooperIsMainLooper();
			HyprMediateLog.d("AdColony onRequestNotFilled for zone "
					+ zone.getZoneID()
					+ "."
					+ (zone.getZoneType() != 0 ? " Zone is not interstitial."
							: "") + (zone.isRewarded() ? "" : " Zone is not rewarded.")
					+ (zone.isValid() ? "" : " Zone is not valid."));
			// No new request is made here; the next canShowAd that finds nothing available
			// triggers one.
			mAdColonyInterstitial = null;
		}

	}

	@Override
	public int requiredAdapterAPIVersion() {
		assertMyLooperIsMainLooper();
		return REQUIRED_MEDIATION_API_VERSION;
	}

	@Override
	public HyprMediateAdapter init(Activity activity, JsonObject config, String userId, HyprMediateAdapterDelegate d) {
		assertMyLooperIsMainLooper();

		// Decides whether assertMyLooperIsMainLooper may throw; the flag stays false until this
		// line runs.
		_canThrowException = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		
		String appId = null;
		this.delegate = d;
		List<String> zoneIds = new ArrayList<String>();

		// Each failure path reports through d and returns null. The delegate field has already
		// been set by this point.
		if (!config.has(HYPR_MEDIATE_APP_CONFIG_APP_ID)) {
			d.mediateAdapterFailedToInitializeWithError(this,
					"AdColony_HyprAdapter could not initialize - appID is a required field");
			return null;
		}

		try {
			// getAsString throws for values that can't be read as a string. The exception is
			// caught, appId stays null, and the next check then fails init.
			appId = config.get(HYPR_MEDIATE_APP_CONFIG_APP_ID).getAsString();
		} catch (RuntimeException e) {
			HyprMediateLog.d("Problem parsing app id");
		}

		if (appId == null || appId.isEmpty()) {
			d.mediateAdapterFailedToInitializeWithError(this,
					"AdColony_HyprAdapter could not initialize - appID must be a non-empty string");
			return null;
		}

		if (!config.has(HYPR_MEDIATE_APP_CONFIG_ZONE_ID)) {
			d.mediateAdapterFailedToInitializeWithError(this,
					"AdColony_HyprAdapter could not initialize - expected key zoneIds");
			return null;
		}

		JsonElement zoneIdsJSON = config.get(HYPR_MEDIATE_APP_CONFIG_ZONE_ID);

		if (!zoneIdsJSON.isJsonArray()) {
			d.mediateAdapterFailedToInitializeWithError(this,
					"AdColony_HyprAdapter could not initialize - expected zoneIds to be an array");
			return null;
		}

		JsonArray zoneIdArray = zoneIdsJSON.getAsJsonArray();

		// Entries that can't be read are skipped, so ["a", {}, "b"] gives zones a and b. Init
		// fails only if no entry can be read.
		for (int ii = 0; ii < zoneIdArray.size(); ++ii) {
			try {
				zoneIds.add(zoneIdArray.get(ii).getAsString());
			} catch (RuntimeException e) {
				// Keep checking the remaining entries
				HyprMediateLog.d("Problem parsing zone id");
			}
		}

		if (zoneIds.size() == 0) {
			d.mediateAdapterFailedToInitializeWithError(this,
					"AdColony_HyprAdapter could not initialize - at least one zone is required to play ads");
			return null;
		}

		// Only the first zone is configured and requested; any other zones are just logged.
		mZoneId = zoneIds.get(0);
		if (zoneIds.size() > 1) {
			HyprMediateLog.d("AdColony adapter has multiple zones.  We will only be using the first one.  Zone = "
					+ mZoneId);
		}

		HyprMediateLog.d("AdColony_HyprAdapter initializing with appId=" + appId);

		mAdColonyInterstitialListener = new InterstitialListener();

		AdColonyAppOptions options = new AdColonyAppOptions().setUserID(userId);

		// A failed configure is only logged; init still continues and returns this.
		if (!AdColony.configure(activity, options, appId, mZoneId)) {
			HyprMediateLog.w("AdColony not configured correctly.");
		}

		// Reward results for any shown ad arrive at onReward on this instance.
		AdColony.setRewardListener(this);

		requestAd();

		return this;
	}

	protected boolean adColonyShowAd() {
		// The null check comes first, so show is never called on a missing ad; the SDK's return
		// value decides success.
		return mAdColonyInterstitial != null && mAdColonyInterstitial.show();
	}

	protected boolean isAdAvailable() {
		assertMyLooperIsMainLooper();
		// Expired ads count as unavailable even while they are still stored.
		return mAdColonyInterstitial != null && !mAdColonyInterstitial.isExpired();
	}

	@Override
	public void canShowAd(HyprMediate.CanShowAdCallback callback) {
		assertMyLooperIsMainLooper();
		boolean isAvailable = isAdAvailable();

		if (!isAvailable) {
			// Only the next call can benefit from this request: the current callback still gets
			// false.
			requestAd();
		}

		callback.OnResult(isAvailable);
	}

	@Override
	public void onPause(Activity activity) {
		// No pause step
	}

	@Override
	public void onResume(Activity activity) {
		// No resume step
	}

	@Override
	public void onReward(AdColonyReward reward) {
		assertMyLooperIsMainLooper();
		HyprMediateLog.d("AdColony onReward success = " + reward.success());
		if (reward.success()) {
			delegate.mediateAdapterRewardReceived(this);
		} else {
			delegate.mediateAdapterErrorOccurred(this, new HyprMediateError(
					HyprMediateError.ErrorType.REWARD_ERROR, "No reward will be delivered.",
					"No reward will be delivered."));
		}
	}

	@Override
	public void setUserId(String userId) {
		assertMyLooperIsMainLooper();
		AdColonyAppOptions options = new AdColonyAppOptions().setUserID(userId);
		AdColony.setAppOptions(options);
	}

	@Override
	public void showAd(Activity activity) {
		assertMyLooperIsMainLooper();
		// Fails when no ad is stored or when the SDK refuses to show the stored one.
		if (!adColonyShowAd()) {
			delegate.mediateAdapterFailedToDisplay(
					this,
					new HyprMediateError(
							HyprMediateError.ErrorType.AD_ERROR,
							"showAd failed",
							"AdColony stopped having an ad available just before attempting to play an ad."));
		}
	}

	@Override
	public String adProviderSdkVersion() {
		assertMyLooperIsMainLooper();
		return AdColony.getSDKVersion();
	}

	@Override
	public int version() {
		assertMyLooperIsMainLooper();
		return ADAPTER_VERSION;
	}

	protected void requestAd() {
		assertMyLooperIsMainLooper();
		// A refused request is reported as an error and is not retried here.
		if (!AdColony.requestInterstitial(mZoneId, mAdColonyInterstitialListener)) {
			delegate.mediateAdapterErrorOccurred(this, new HyprMediateError(HyprMediateError.ErrorType.AD_ERROR, "Ad Colony",
					"AdColony failed when requesting an ad"));
		}
	}
	
	protected void assertMyLooperIsMainLooper() {
		// Throws only when both hold: the caller is off the main looper and the app is debuggable.
		// Otherwise it does nothing.
		if (!Looper.getMainLooper().equals(Looper.myLooper()) & _canThrowException) throw new RuntimeException("Expected to be on the main thread, but something went wrong. If you experience this error, please contact publishing@draratix.com.");
	}

}
