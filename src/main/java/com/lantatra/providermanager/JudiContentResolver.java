/*
 * Looks up a "judi" string published by other installed apps. retrieveJudi lists the packages
 * whose activities handle the custom BELBEZA_JUDI action, skips blacklisted ones, and queries each
 * remaining package's provider at authority "<package>.judi". The first non-null value found is
 * returned, or null if there is none. searchInProvider turns any query failure into null so the
 * search moves on to the next package.
 */
package com.lantatra.providermanager;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.List;

public class JudiContentResolver {
    private static final String TAG = "JudiContentResolver";
    private final Context context;

    public JudiContentResolver(Context context) {
        this.context = context;
    }

    private String getAuthority(String packageName) {
        return String.format("%s.judi", packageName);
    }

    private Uri getProviderUri(String packageName) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(getAuthority(packageName)).path("judi").build();
    }

    /**
     * Matches by substring anywhere in the lower-cased name, not only as a prefix, so list entries
     * must be lower case to match.
     */
    private boolean isPackageBlacklisted(String packageName) {
        String packageToCheck = packageName.toLowerCase();
        for (int i = 0; i < JudiProviderConstants.BLACKLISTED_PACKAGES_PREFIX.length; i++) {
            if (packageToCheck.contains(JudiProviderConstants.BLACKLISTED_PACKAGES_PREFIX[i])) {
                return true;
            }
        }
        return false;
    }

    private String searchInProvider(String packageName) {
        Cursor cursor = null;
        String judi = null;
        try {
            Uri uri = getProviderUri(packageName);
            // Asks only for the "judi" column with no selection, arguments or sort, the only query
            // shape JudiContentProvider answers.
            cursor = context.getContentResolver().query(uri, new String[]{"judi"}, null, null, null);
            if (cursor != null) {
                // The index check only confirms that the column exists; the value is then read
                // from column 0.
                if (cursor.getColumnIndex("judi") != -1) {
                    cursor.moveToFirst();
                    // An empty cursor is already after last once moveToFirst runs, so the loop is
                    // skipped and null is returned.
                    while (!cursor.isAfterLast()) {
                        judi = cursor.getString(0);
                        if (judi != null) {
                            break;
                        } else {
                            cursor.moveToNext();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from the query or the cursor is only logged, leaving judi as it was.
            Log.e(TAG, e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return judi;
    }

    public String retrieveJudi() {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(new Intent("custom.actions.intent.BELBEZA_JUDI"), 0);

        // Packages are tried in the order queryIntentActivities returns them, and the first
        // non-null value ends the search.
        for (ResolveInfo ri : infos) {
            if (!isPackageBlacklisted(ri.activityInfo.packageName)) {
                String judi = searchInProvider(ri.activityInfo.packageName);
                if (judi != null) {
                    return judi;
                }
            }
        }
        return null;
    }

}
