/*
 * Stand-in for the AdColony ad SDK's AdColonyAppOptions (an outside ad SDK that is not here): the
 * stand-in has no server to tell the user id, so it is accepted and not used.
 */
package com.adcolony.sdk;

public class AdColonyAppOptions {
    public AdColonyAppOptions setUserID(String userId) {
        return this;
    }
}
