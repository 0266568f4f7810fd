package com.lantatra.providermanager;

public final class JudiProviderConstants {
    /**
     * Lower-case parts of package names whose apps are never asked for a judi: the platform's and
     * Google's own apps.
     */
    public static final String[] BLACKLISTED_PACKAGES_PREFIX = {"com.android.", "com.google."};

    private JudiProviderConstants() {
    }
}
