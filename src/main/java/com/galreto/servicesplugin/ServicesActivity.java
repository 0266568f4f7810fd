package com.galreto.servicesplugin;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The launcher activity. It starts reading the install referrer, which may set accessFrom.
 */
public class ServicesActivity extends UnityPlayerActivity {
    public static String accessFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new InstallReferrerListener(this);
    }
}
