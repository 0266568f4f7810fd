/*
 * Stand-in for the Play Store app, the host behind the Play Install Referrer library (not here).
 * It installs com.android.vending with the referrer service that the library binds, and that
 * service answers the referrer it was given.
 */
package com.belbeza.centraltech;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

public final class PlayStoreStandIn {
    public static final String PACKAGE = "com.android.vending";
    private static final ComponentName SERVICE = new ComponentName(PACKAGE,
            "com.google.android.finsky.externalreferrer.GetInstallReferrerService");

    /**
     * Call before launching the code under test, so the referrer it reads is the one given here.
     */
    public static void install(Context context, final String referrer) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.setLongVersionCode(80837300);
        // Installing the package, adding its service and registering the bind action's filter make
        // an intent for that action resolve to SERVICE.
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).addServiceIfNotPresent(SERVICE);
        try {
            // addIntentFilterForService throws a checked exception. It is rethrown unchecked so
            // install needs no throws clause and a failure stops the test at once.
            shadowOf(context.getPackageManager()).addIntentFilterForService(SERVICE,
                    new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Binding SERVICE returns this Stub as the binder, so calls over the referrer interface
        // reach c in the same process.
        shadowOf((Application) context.getApplicationContext()).setComponentNameAndServiceForBindService(SERVICE,
                new IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle c(Bundle request) {
                        // The request is ignored and the same referrer is answered every time. The
                        // click time is in whole seconds: 12345 ms becomes 12.
                        Bundle answer = new Bundle();
                        answer.putString("install_referrer", referrer);
                        answer.putLong("referrer_click_timestamp_seconds", System.currentTimeMillis() / 1000);
                        return answer;
                    }
                });
    }
}
