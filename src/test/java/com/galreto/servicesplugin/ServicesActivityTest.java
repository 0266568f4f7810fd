/*
 * Launches ServicesActivity while PlayStoreStandIn answers a chosen referrer. Checks what the
 * referrer listener leaves in the static accessFrom.
 */
package com.galreto.servicesplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belbeza.centraltech.PlayStoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServicesActivityTest {

    @Before
    public void reset() {
        // accessFrom is static and would carry over between tests.
        ServicesActivity.accessFrom = null;
    }

    private void launchWithReferrer(String referrer) {
        PlayStoreStandIn.install(RuntimeEnvironment.getApplication(), referrer);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Robolectric.buildActivity(ServicesActivity.class, launch).setup();
        // The referrer answer arrives through posted work, which idle runs before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void universalLinkReferrerSetsAccessFrom() {
        // The universallink source makes the medium, "email", become accessFrom.
        launchWithReferrer("utm_source=universallink&utm_medium=email");
        assertEquals("email", ServicesActivity.accessFrom);
    }

    @Test
    public void otherSourceLeavesAccessFromUnset() {
        // Any other source leaves the field untouched.
        launchWithReferrer("utm_source=google&utm_medium=cpc");
        assertNull(ServicesActivity.accessFrom);
    }

    @Test
    public void accessFromAlreadySetIsKept() {
        // An existing value is kept even when the referrer would set one.
        ServicesActivity.accessFrom = "push";
        launchWithReferrer("utm_source=universallink&utm_medium=email");
        assertEquals("push", ServicesActivity.accessFrom);
    }
}
