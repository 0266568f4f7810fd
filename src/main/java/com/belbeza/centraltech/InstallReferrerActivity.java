/*
 * Queries the install referrer service on a background thread and forwards the referrer string or
 * an error text to a Unity object. Results go to that object's ReceiveNativeMessage method and
 * errors to its ReceiveNativeErrorMessage method. The client is built in the constructor from the
 * given context, and startConnection then opens the connection. When setup finishes, one message
 * is sent for the response code and the connection is closed. A later service disconnect is only
 * logged.
 */
package com.belbeza.centraltech;

import android.app.Activity;
import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.unity3d.player.UnityPlayer;

public class InstallReferrerActivity extends Activity {

    private static final String LOG_TAG = "InstallReferrerActivity";
    /**
     * Target object name for both success and error messages; it must match the receiving object's
     * name on the Unity side.
     */
    private static final String UNITY_MONOBEHAVIOUR = "BelbeZa.DeepLinksSdk.InstallReferrer";
    private InstallReferrerClient referrerClient;

    /**
     * Only builds the client; no connection is made until startConnection.
     */
    public InstallReferrerActivity(Context context) {
        this.referrerClient = InstallReferrerClient.newBuilder(context).build();
    }

    /**
     * The guard makes this a no-op when the client is not ready, so it can run after every setup
     * result.
     */
    private void disconnect() {
        if (this.referrerClient == null || !this.referrerClient.isReady()) {
            return;
        }
        Log.d(LOG_TAG, "Disconnecting install referrer client");
        this.referrerClient.endConnection();
    }

    private void sendErrorMessage(String message) {
        UnityPlayer.UnitySendMessage(UNITY_MONOBEHAVIOUR, "ReceiveNativeErrorMessage", message);
    }

    /**
     * Must follow an OK setup result, since reading details needs a ready connection. Only
     * RemoteException is turned into an error message for Unity.
     */
    private void sendInstallReferrer() {
        try {
            String installReferrer = this.referrerClient.getInstallReferrer().getInstallReferrer();
            Log.d(LOG_TAG, "Referrer url: " + installReferrer);
            sendMessage(installReferrer);
        } catch (RemoteException e) {
            sendErrorMessage(String.format("Unexpected exception while trying to get install referrer. %s", e.getMessage()));
        }
    }

    private void sendMessage(String message) {
        UnityPlayer.UnitySendMessage(UNITY_MONOBEHAVIOUR, "ReceiveNativeMessage", message);
    }

    /**
     * Returns at once; the result arrives later through the listener, and every Unity message is
     * sent from that callback.
     */
    public void startConnection() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                referrerClient.startConnection(new InstallReferrerStateListener() {
                    @Override
                    public void onInstallReferrerServiceDisconnected() {
                        Log.d(LOG_TAG, "Install referrer client disconnected");
                    }

                    @Override
                    public void onInstallReferrerSetupFinished(int responseCode) {
                        // The nested checks give each known code its own log and error text:
                        // SERVICE_DISCONNECTED, OK, SERVICE_UNAVAILABLE and FEATURE_NOT_SUPPORTED.
                        // Any other code, e.g. DEVELOPER_ERROR, gets a generic message that
                        // carries its number.
                        if (responseCode != InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED) {
                            if (responseCode != InstallReferrerClient.InstallReferrerResponse.OK) {
                                if (responseCode != InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE) {
                                    if (responseCode != InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED) {
                                        Log.d(LOG_TAG, "onInstallReferrerSetupFinished error with code " + responseCode);
                                        sendErrorMessage("Install referrer setup failed with error code " + responseCode);
                                    } else {
                                        Log.d(LOG_TAG, "onInstallReferrerSetupFinished feature not supported");
                                        sendErrorMessage("Install referrer setup failed because API is not available on the current Play Store app");
                                    }
                                } else {
                                    Log.d(LOG_TAG, "onInstallReferrerSetupFinished service unavailable");
                                    sendErrorMessage("Install referrer setup failed: could not connect to service");
                                }
                            } else {
                                Log.d(LOG_TAG, "Install referrer client connected");
                                // Only OK leads to reading the referrer, and it runs synchronously
                                // here, before the disconnect below.
                                sendInstallReferrer();
                            }
                        } else {
                            Log.d(LOG_TAG, "onInstallReferrerSetupFinished service disconnected");
                            sendErrorMessage("Install referrer setup failed: disconnected");
                        }
                        // Runs after every branch, including OK, so the connection is closed once
                        // the referrer has been read and sent.
                        disconnect();
                    }
                });
            }
        }).start();
    }
}
