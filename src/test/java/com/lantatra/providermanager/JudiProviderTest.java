/*
 * Tests the judi provider of this app and JudiContentResolver, which collects a judi from other
 * apps. The first two tests store a judi in the SharedPreferences read by JudiPersistence and
 * query the provider at the authority the tests expect it under. The others fake installed apps:
 * each has an activity for the judi action and an OtherAppProvider registered under its package
 * name plus ".judi". These tests check which app retrieveJudi reads from and which it skips.
 */
package com.lantatra.providermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class JudiProviderTest {
    private static final Uri JUDI_URI = Uri.parse("content://com.belbeza.centraltech.judi/judi");
    /**
     * Only this exact projection is answered; any other gives null.
     */
    private static final String[] PROJECTION = {"judi"};
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    private void storeJudi(String judi) {
        // commit() writes synchronously, so the stored judi is visible to the very next query.
        context.getSharedPreferences(JudiPersistence.PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit().putString(JudiPersistence.KEY_JUDI, judi).commit();
    }

    @Test
    public void providerServesStoredJudi() {
        storeJudi("J-42");
        // The answer is a one-row cursor with a "judi" column. try-with-resources closes it.
        try (Cursor cursor = resolver.query(JUDI_URI, PROJECTION, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("J-42", cursor.getString(cursor.getColumnIndex("judi")));
        }
    }

    @Test
    public void providerAnswersNullToAnyOtherQuery() {
        // With nothing stored, the answer is null. After storing, an extra column, a selection, or
        // a provider created under another authority each still give null.
        assertNull(resolver.query(JUDI_URI, PROJECTION, null, null, null));
        storeJudi("J-42");
        assertNull(resolver.query(JUDI_URI, new String[]{"judi", "other"}, null, null, null));
        assertNull(resolver.query(JUDI_URI, PROJECTION, "judi = ?", new String[]{"x"}, null));
        JudiContentProvider foreign = Robolectric.buildContentProvider(JudiContentProvider.class).create("com.other.app.judi").get();
        assertNull(foreign.query(Uri.parse("content://com.other.app.judi/judi"), PROJECTION, null, null, null));
    }

    /** Stands in for another installed app: its activity handles the judi action, its provider answers its judi. */
    private OtherAppProvider installOtherApp(String packageName, String judi) throws Exception {
        ComponentName activity = new ComponentName(packageName, packageName + ".MainActivity");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(activity);
        // The DEFAULT category makes the filter match lookups that are limited to default
        // activities.
        IntentFilter filter = new IntentFilter("custom.actions.intent.BELBEZA_JUDI");
        filter.addCategory("android.intent.category.DEFAULT");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(activity, filter);
        OtherAppProvider provider = new OtherAppProvider(judi);
        // The authority is the package name plus ".judi", for example "com.friend.game.judi".
        ShadowContentResolver.registerProviderInternal(packageName + ".judi", provider);
        return provider;
    }

    @Test
    public void retrieveJudiReturnsFirstJudiFromAppsNotBlacklisted() throws Exception {
        // The package starts with "com.google.", so its provider must not be queried at all, as
        // checked by queries being 0. The null answer of com.friend.empty is skipped, and J-7
        // comes from com.friend.game.
        OtherAppProvider blacklisted = installOtherApp("com.google.judi.holder", "from-blacklisted");
        installOtherApp("com.friend.empty", null);
        installOtherApp("com.friend.game", "J-7");

        assertEquals("J-7", new JudiContentResolver(context).retrieveJudi());
        assertEquals(0, blacklisted.queries);
    }

    @Test
    public void retrieveJudiWithNoJudiAnywhereIsNull() throws Exception {
        installOtherApp("com.friend.empty", null);
        // Only a null answer is available, so the result is null.
        assertNull(new JudiContentResolver(context).retrieveJudi());
    }

    static class OtherAppProvider extends ContentProvider {
        private final String judi;
        /**
         * Counts calls so a test can prove a provider was never asked.
         */
        int queries;

        OtherAppProvider(String judi) {
            this.judi = judi;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            queries++;
            // Returns null when no judi is held, otherwise a one-row JudiCursor, the same shape
            // this app's provider answers.
            return judi == null ? null : new JudiCursor(judi);
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }
}
