/*
 * Adapts the DraraTix SDK to the mediation adapter interface. init checks the server config and
 * creates or resets the shared DraraTix helper. canShowAd asks a new presentation for inventory,
 * showAd launches HyprMarketplaceAdapterActivity, and the listener callbacks turn offer outcomes
 * into delegate calls. Fields set by init (context, IDs, delegate) are read later by setUserId and
 * by the listener callbacks, so a successful init must come before those. The firstInit flag and
 * the stored IDs decide whether a later init leaves the helper alone or rebuilds it.
 */
package com.draratix.mediate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.DraraTixPresentation;
import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.utility.DraraTixOfferHolder;

/**
 * Bridges DraraTix SDK listener events to the mediation delegate. Every entry point first runs the
 * ThreadGuard check, including the availability callback.
 */
public class HyprMarketplace_HyprAdapter implements DraraTixHelper.DraraTixListener, HyprMediateAdapter {
    /**
     * Set from the activity at the start of every init, even one that then fails validation;
     * setUserId passes it to the helper.
     */
    protected Context context;
    /**
     * Cleared only by an init with valid IDs, so after a failed init the next one is still treated
     * as the first.
     */
    protected boolean firstInit = true;
    protected HyprMediateAdapterDelegate delegate;
    protected DraraTixPresentation presentation;
    protected String distributorId;
    protected String propertyId;

    /**
     * Factory for the presentation that canShowAd uses; being protected, a subclass can override
     * it to supply its own instance.
     */
    protected DraraTixPresentation createPresentation() {
        return new DraraTixPresentation();
    }

    @Override
    public String adProviderSdkVersion() {
        ThreadGuard.getInstance().checkThread();
        return "59";
    }

    @Override
    public void canShowAd(final HyprMediate.CanShowAdCallback callback) {
        ThreadGuard.getInstance().checkThread();
        // Each check builds a fresh presentation and replaces the previous one, so getPresentation
        // returns the one from the latest canShowAd, or null before any.
        presentation = createPresentation();
        presentation.canShowAd(new DraraTixOfferHolder.OnCanShowAdListener() {
            @Override
            public void onCanShowAd(boolean canShowOffer) {
                ThreadGuard.getInstance().checkThread();
                // The SDK's answer is forwarded unchanged and nothing is kept from it.
                callback.OnResult(canShowOffer);
            }
        });
    }

    public DraraTixPresentation getPresentation() {
        ThreadGuard.getInstance().checkThread();
        return presentation;
    }

    @Override
    public HyprMediateAdapter init(Activity activity, JsonObject hyprMediatePrimaryInfo, String hyprMediateUserId, final HyprMediateAdapterDelegate delegate) {
        ThreadGuard.getInstance().checkThread();
        context = activity;
        // propertyID must exist and be a JSON string, and an empty string passes; a number, object
        // or JSON null value fails here.
        if (!hyprMediatePrimaryInfo.has("propertyID") ||
                (!hyprMediatePrimaryInfo.get("propertyID").isJsonPrimitive() ||
                !hyprMediatePrimaryInfo.get("propertyID").getAsJsonPrimitive().isString()))
        {
            // Failures are reported to the delegate argument rather than the field, which may
            // still be unset, and the method then returns null instead of the adapter.
            delegate.mediateAdapterFailedToInitializeWithError(this,"HyprMarketplace_HyprAdapter could not initialize - propertyID is a required field (empty is OK)");
            return null;
        }
        String propertyId = hyprMediatePrimaryInfo.get("propertyID").getAsString();
        if (!hyprMediatePrimaryInfo.has("distributorID") ||
                (!hyprMediatePrimaryInfo.get("distributorID").isJsonPrimitive() ||
                !hyprMediatePrimaryInfo.get("distributorID").getAsJsonPrimitive().isString()))
        {
            delegate.mediateAdapterFailedToInitializeWithError(this,"HyprMarketplace_HyprAdapter could not initialize - distributorID is a required field");
            return null;
        }
        String distributorId = hyprMediatePrimaryInfo.get("distributorID").getAsString();
        // Unlike propertyID, an empty distributorID is rejected:
        // {"propertyID":"","distributorID":""} fails here, while
        // {"propertyID":"","distributorID":"d1"} passes.
        if (distributorId == null || distributorId.isEmpty()) {
            delegate.mediateAdapterFailedToInitializeWithError(this,"HyprMarketplace_HyprAdapter could not initialize - distributorID is a required field");
            return null;
        }

        if (firstInit) {
            this.propertyId = propertyId;
            this.distributorId = distributorId;
            this.delegate = delegate;
            firstInit = false;

            // The first valid init creates the helper with both IDs and the user id.
            DraraTixHelper.getInstance(activity, distributorId, propertyId, hyprMediateUserId);
        }
        else {
            // A later init rebuilds the helper only when either ID changed; with the same IDs, the
            // stored delegate is kept and the new user id is not passed to the helper.
            if (!this.propertyId.equals(propertyId) || !this.distributorId.equals(distributorId)) {
                this.propertyId = propertyId;
                this.distributorId = distributorId;
                this.delegate = delegate;
                DraraTixHelper.resetInstance(activity, distributorId, propertyId, hyprMediateUserId);
            }
        }
        HyprMediateLog.d("HyprMarketplace_HyprAdapter initializing with propertyID=" + propertyId + " and distributerID=" + distributorId);
        return this;
    }

    public void onAdHide() {
        ThreadGuard.getInstance().checkThread();
        // Hiding the offer ends the display as far as the delegate is concerned.
        delegate.mediateAdapterFinishedDisplaying(this);
    }

    @Deprecated
    @Override
    public void onNoContentAvailable() {
        ThreadGuard.getInstance().checkThread();
        HyprMediateLog.d("HyprMarketplace_HyprAdapter no content available");
    }

    @Override
    public void onOfferCancelled(Offer offer) {
        ThreadGuard.getInstance().checkThread();
        // A cancelled offer is reported as a REWARD_ERROR titled onOfferCancelled, not as a
        // display failure.
        delegate.mediateAdapterErrorOccurred(this, new HyprMediateError(HyprMediateError.ErrorType.REWARD_ERROR, "onOfferCancelled", "User cancelled offer for HyprMarketplace"));
    }

    @Override
    public void onOfferCompleted(Offer offer) {
        ThreadGuard.getInstance().checkThread();
        // A completed offer is the reward signal; the offer's details are not passed on.
        delegate.mediateAdapterRewardReceived(this);
    }

    @Override
    public void onPause(Activity activity) {
        ThreadGuard.getInstance().checkThread();
        // no-op
    }

    @Override
    public void onResume(Activity activity) {
        ThreadGuard.getInstance().checkThread();
        // no-op
    }

    @Deprecated
    @Override
    public void onUserOptedOut() {
        ThreadGuard.getInstance().checkThread();
        HyprMediateLog.d("HyprMarketplace_HyprAdapter User opted out");
    }

    @Override
    public int requiredAdapterAPIVersion() {
        ThreadGuard.getInstance().checkThread();
        return 2;
    }

    @Override
    public void setUserId(String userId) {
        ThreadGuard.getInstance().checkThread();
        // Rebuilds the helper with the new user id, the IDs stored by init and the activity kept
        // in context.
        DraraTixHelper.resetInstance(context, distributorId, propertyId, userId);
    }

    @Override
    public void showAd(Activity activity) {
        ThreadGuard.getInstance().checkThread();
        // The delegate is told that display started before the activity is launched.
        delegate.mediateStartedDisplaying(this);
        activity.startActivity(new Intent(activity, HyprMarketplaceAdapterActivity.class));
    }

    @Override
    public int version() {
        ThreadGuard.getInstance().checkThread();
        return 4;
    }
}
