/*
 * Connects the AppLovin incentivized interstitial to the HyprMediate adapter contract, and the
 * class itself serves as load, playback, reward and display listener. init checks that sdkKey is a
 * string of at least 4 characters, builds an SDK instance with automatic preloading off and starts
 * the first preload. The canPreload flag is false while a load is running and becomes true when
 * adReceived or failedToReceiveAd arrives. canShowAd answers true only when a load has finished
 * and the ad is ready; otherwise it starts a preload if none is running. adHidden starts the next
 * preload right after each show.
 */
package com.draratix.mediate;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;

public class AppLovin_HyprAdapter implements HyprMediateAdapter, AppLovinAdLoadListener, AppLovinAdVideoPlaybackListener,
		AppLovinAdRewardListener, AppLovinAdDisplayListener {
	private static final int ADAPTER_VERSION = 7;
	private static final int REQUIRED_MEDIATION_API_VERSION = 2;
	public static final String kHYPRMediateAppConfigKeyAppLovinSDKKey = "sdkKey";
	/**
	 * Set in init from the debuggable flag; it decides whether assertMyLooperIsMainLooper may
	 * throw.
	 */
	private boolean _canThrowException = false;

	HyprMediateAdapterDelegate delegate;
	/**
	 * Created in init and used by every later call, so init must succeed first.
	 */
	protected AppLovinIncentivizedInterstitial videoAd;
	/**
	 * True when no preload is running, so a new one may start. canShowAd also uses it as part of
	 * its readiness check.
	 */
	protected boolean canPreload;

	@Override
	public void adDisplayed(AppLovinAd ad) {
		assertMyLooperIsMainLooper();
		delegate.mediateStartedDisplaying(this);
	}

	@Override
	public void adHidden(AppLovinAd ad) {
		assertMyLooperIsMainLooper();
		// Start preloading the next video
		videoAd.preload(this);
		canPreload = false;
		delegate.mediateAdapterFinishedDisplaying(this);
	}

	@Override
	public String adProviderSdkVersion() {
		assertMyLooperIsMainLooper();
		return "6.3.2";
	}

	@Override
	public void adReceived(AppLovinAd ad) {
		assertMyLooperIsMainLooper();
		HyprMediateLog.d("AppLovin loaded ad");
		// The load has finished, so canShowAd may now report the ad as ready.
		canPreload = true;
	}

	@Override
	public void canShowAd(HyprMediate.CanShowAdCallback callback) {
		assertMyLooperIsMainLooper();
		// Both conditions must hold, because the flag alone only says that no load is running.
		if (canPreload && videoAd.isAdReadyToDisplay()) {
			callback.OnResult(true);
		} else {
			// Only one preload runs at a time. While one is running, the answer is false and no
			// second preload starts.
			if (canPreload) {
				HyprMediateLog.d("AppLovin_HyprAdapter canShowAd: Beginning video preload");
				canPreload = false;
				videoAd.preload(this);
			}
			callback.OnResult(false);
		}
	}

	@Override
	public void failedToReceiveAd(int errorCode) {
		assertMyLooperIsMainLooper();
		HyprMediateLog.d("AppLovin failed to load ad with error: " + appLovinErrorCodeToString(errorCode));
		// A failure also clears the in-flight state, so the next canShowAd starts a retry.
		canPreload = true;
	}

	@Override
	public HyprMediateAdapter init(Activity activity, JsonObject config, String userId,
			HyprMediateAdapterDelegate delegate) {
		assertMyLooperIsMainLooper();
		// Failures report through the delegate argument and return null; this.delegate is assigned
		// only after every check passes.
		if (!config.has(kHYPRMediateAppConfigKeyAppLovinSDKKey)) {
			delegate.mediateAdapterFailedToInitializeWithError(this,
					"AppLovin_HyprAdapter could not initialize - sdkKey is a required field");
			return null;
		}
		_canThrowException = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		JsonElement sdkKeyValue = config.get(kHYPRMediateAppConfigKeyAppLovinSDKKey);
		// Numbers, objects and other non-string values are rejected here.
		if (!sdkKeyValue.isJsonPrimitive() || !sdkKeyValue.getAsJsonPrimitive().isString()) {
			delegate.mediateAdapterFailedToInitializeWithError(this,
					"AppLovin_HyprAdapter could not initialize - sdkKey must be a string");
			return null;
		}
		String sdkKey = sdkKeyValue.getAsString();
		// For example, "abc" has 3 characters and fails this check.
		if (sdkKey.length() < 4) {
			delegate.mediateAdapterFailedToInitializeWithError(this,
					"AppLovin_HyprAdapter could not initialize - sdkKey must contain at least 4 characters");
			return null;
		}

		HyprMediateLog.d("AppLovin_HyprAdapter initializing with sdkKey=" + sdkKey);

		this.delegate = delegate;

		AppLovinSdkSettings settings = new AppLovinSdkSettings();
		// With automatic preloading off, ads load only through the preload calls in this class.
		settings.setAutoPreloadTypes("NONE");
		settings.setAutoPreloadSizes("NONE");
		settings.setVerboseLogging(true);
		videoAd = AppLovinIncentivizedInterstitial.create(AppLovinSdk.getInstance(sdkKey, settings, activity));
		videoAd.setUserIdentifier(userId);

		// Initiate ad load
		canPreload = false;
		videoAd.preload(this);
		return this;
	}

	@Override
	public void onPause(Activity activity) {
		assertMyLooperIsMainLooper();
		// Nothing to do here
	}

	@Override
	public void onResume(Activity activity) {
		assertMyLooperIsMainLooper();
		// Nothing to do here
	}

	@Override
	public int requiredAdapterAPIVersion() {
		assertMyLooperIsMainLooper();
		return REQUIRED_MEDIATION_API_VERSION;
	}

	@Override
	public void setUserId(String userId) {
		assertMyLooperIsMainLooper();
		videoAd.setUserIdentifier(userId);
	}

	@Override
	public void showAd(Activity activity) {
		assertMyLooperIsMainLooper();
		// This instance is passed for every listener argument, so reward, playback and display
		// callbacks all arrive in this class.
		videoAd.show(activity, this, this, this);
	}

	@Override
	public void userDeclinedToViewAd(AppLovinAd ad) {
		assertMyLooperIsMainLooper();
		// Declining is reported as a display failure, not as a reward error.
		delegate.mediateAdapterFailedToDisplay(this, new HyprMediateError(
				HyprMediateError.ErrorType.AD_ERROR, "userDeclinedToViewAd", "User declined to view video"));
	}

	@Override
	public void userOverQuota(AppLovinAd ad, Map response) {
		assertMyLooperIsMainLooper();
		// The response map is turned into text so the error carries the SDK's details.
		delegate.mediateAdapterErrorOccurred(this, new HyprMediateError(
				HyprMediateError.ErrorType.REWARD_ERROR, "didExceedQuotaWithResponse", getMapDescription(response)));
	}

	@Override
	public void userRewardRejected(AppLovinAd ad, Map response) {
		assertMyLooperIsMainLooper();
		delegate.mediateAdapterErrorOccurred(this, new HyprMediateError(
				HyprMediateError.ErrorType.REWARD_ERROR, "userRewardRejected", getMapDescription(response)));
	}

	@Override
	public void userRewardVerified(AppLovinAd ad, Map response) {
		assertMyLooperIsMainLooper();
		HyprMediateLog.d("AppLovin received reward response " + getMapDescription(response));
		// The delegate is told of the reward only through this callback; the response map is just
		// logged.
		delegate.mediateAdapterRewardReceived(this);
	}

	@Override
	public void validationRequestFailed(AppLovinAd ad, int errorCode) {
		assertMyLooperIsMainLooper();
		delegate.mediateAdapterErrorOccurred(this, new HyprMediateError(
				HyprMediateError.ErrorType.REWARD_ERROR, "validationRequestFailed", appLovinErrorCodeToString(errorCode)));
	}

	@Override
	public int version() {
		assertMyLooperIsMainLooper();
		return ADAPTER_VERSION;
	}

	@Override
	public void videoPlaybackBegan(AppLovinAd ad) {
		assertMyLooperIsMainLooper();
		HyprMediateLog.d("AppLovin began video playback");
	}

	@Override
	public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
		assertMyLooperIsMainLooper();
		HyprMediateLog.d("AppLovin ended video playback");
	}

	/**
	 * Gives readable text for the codes listed here; any other code gets the default text.
	 */
	private String appLovinErrorCodeToString(int error) {
		assertMyLooperIsMainLooper();
		switch (error) {
		case -900:
			return "ad request url does not point to a valid, accessible location";
		case 204:
			return "no ads are currently eligible for your device & location";
		case -102:
			return "a fetch ad request timed out (usually due to poor connectivity)";
		case -103:
			return "device has no connectivity";
		case -6:
			return "there was an error while attempting to render a native ad";
		case -1:
			return "an unspecified network issue occurred, for instance if the user is in Airplane Mode";
		case -201:
			return "an attempt to cache an image resource to the filesystem failed; the device may be out of space";
		case -202:
			return "an attempt to cache a video resource to the filesystem failed; the device may be out of space";
		case -200:
			return "an attempt to cache a resource to the filesystem failed; the device may be out of space";
		case -400:
			return "an unknown server-side error occurred";
		case -300:
			return "the developer called for a rewarded video before one was available";
		case -500:
			return "a reward validation requested timed out (usually due to poor connectivity)";
		case -600:
			return "the user exited out of the video early";
		case -700:
			return "there was an error while attempting to preload a native ad";
		default:
			return "I don't know what happened";
		}
	}

	/**
	 * Builds text such as "{a=1, b=2}"; a null or empty map gives "{}".
	 */
	private String getMapDescription(Map response) {
		assertMyLooperIsMainLooper();
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		if (response != null) {
			Set<Map.Entry> entries = response.entrySet();
			for (Map.Entry entry : entries) {
				// Once the builder holds more than the opening brace, an entry has been written,
				// so a separator goes before every entry except the first.
				if (builder.length() > 1) {
					builder.append(", ");
				}
				builder.append(entry.getKey()).append("=").append(entry.getValue());
			}
		}
		builder.append("}");
		return builder.toString();
	}
	
	protected void assertMyLooperIsMainLooper() {
		// Throws only when the caller is off the main looper and the app is debuggable.
		if (!Looper.getMainLooper().equals(Looper.myLooper()) & _canThrowException) throw new RuntimeException("Expected to be on the main thread, but something went wrong. If you experience this error, please contact publishing@draratix.com.");
	}
}
