/*
 * Hosts the marketplace offer presentation as an Activity and sends its outcome back to the
 * HyprMarketplace_HyprAdapter obtained from HyprMediate. onCreate shows the presentation only on a
 * fresh start. A back press, a cancelled or completed offer, or an exception while processing a
 * result each call onAdHide on the adapter when there is one.
 */
package com.draratix.mediate;

import android.content.Intent;
import android.os.Bundle;

import com.draratix.android.activities.DraraTixActivity;
import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.api.data.Offer;

public class HyprMarketplaceAdapterActivity extends DraraTixActivity {
	private HyprMarketplace_HyprAdapter marketplaceAdapter;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// A runtime exception here ends the flow: the adapter hears the ad was hidden, and
			// then the activity finishes.
			DraraTixHelper.processActivityResult(this, requestCode, resultCode, data, this);
		} catch(RuntimeException e) {
			HyprMediateLog.e("Exception processing result.  Returning control to app", e);
			if(marketplaceAdapter != null) {
				marketplaceAdapter.onAdHide();
			}
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		ThreadGuard.getInstance().assertMainThread();
		
		super.onBackPressed();
		
		if(marketplaceAdapter != null) {
			marketplaceAdapter.onAdHide();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ThreadGuard.getInstance().assertMainThread();
		
		super.onCreate(savedInstanceState);
		
		marketplaceAdapter = HyprMediate.getInstance().getMarketplaceAdapter();
		// When the activity is recreated from saved state, the presentation is not shown a second
		// time.
		if(marketplaceAdapter != null && savedInstanceState == null){
			marketplaceAdapter.getPresentation().show(this);
		}
	}
	
	@Override
	public void onOfferCancelled(Offer offer) {
		ThreadGuard.getInstance().assertMainThread();
		
		if(marketplaceAdapter != null) {
			// The adapter is told the ad is hidden before it receives the offer outcome.
			marketplaceAdapter.onAdHide();
			marketplaceAdapter.onOfferCancelled(offer);
		}
		finish();
	}
	
	@Override
	public void onOfferCompleted(Offer offer) {
		ThreadGuard.getInstance().assertMainThread();
		
		if(marketplaceAdapter != null) {
			marketplaceAdapter.onAdHide();
			marketplaceAdapter.onOfferCompleted(offer);
		}
		finish();
	}

}
