package com.belbeza.centraltech;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerActivityTest {

    /** startConnection works on a thread of its own: waits, idling the main Looper, for Unity's message. */
    private String unityMessage() throws InterruptedException {
        // Polls at most 1000 times with a 20 ms sleep; if nothing arrives, get(0) throws and the
        // test fails.
        for (int wait = 0; wait < 1000 && UnityMessages.sent().isEmpty(); wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return UnityMessages.sent().get(0);
    }

    @Test
    public void referrerReachesUnity() throws InterruptedException {
        PlayStoreStandIn.install(RuntimeEnvironment.getApplication(), "utm_source=google&utm_medium=cpc");

        new InstallReferrerActivity(RuntimeEnvironment.getApplication()).startConnection();

        assertEquals("BelbeZa.DeepLinksSdk.InstallReferrer|ReceiveNativeMessage|utm_source=google&utm_medium=cpc", unityMessage());
    }

    @Test
    public void withoutPlayStoreUnityGetsFeatureNotSupported() throws InterruptedException {
        // Nothing is installed here, so the referrer service is unavailable and the error path is
        // taken.
        new InstallReferrerActivity(RuntimeEnvironment.getApplication()).startConnection();

        assertEquals("BelbeZa.DeepLinksSdk.InstallReferrer|ReceiveNativeErrorMessage|"
                + "Install referrer setup failed because API is not available on the current Play Store app", unityMessage());
    }
}
