/*
 * Stand-in for the DraraTix marketplace ad SDK's offer (an outside ad SDK that is not here).
 */
package com.draratix.android.sdk.api.data;

public class Offer {
}
