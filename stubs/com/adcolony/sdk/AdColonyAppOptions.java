/*
 * Stand-in for the AdColony ad SDK's AdColonyAppOptions (an outside ad SDK that is not here): it keeps the user id.
 */
package com.adcolony.sdk;

public class AdColonyAppOptions {
    String userId;

    public AdColonyAppOptions setUserID(String userId) {
        this.userId = userId;
        return this;
    }
}
