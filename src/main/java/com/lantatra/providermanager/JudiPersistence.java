package com.lantatra.providermanager;

import android.content.Context;

/**
 * Reads the judi stored for this app in its SharedPreferences.
 */
public class JudiPersistence {
    public static final String PREFERENCES_NAME = "com.lantatra.providermanager.judi";
    public static final String KEY_JUDI = "judi";

    private final Context context;

    public JudiPersistence(Context context) {
        this.context = context;
    }

    /**
     * @return the stored judi, or null when none is stored
     */
    public String getJudi() {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_JUDI, null);
    }
}
