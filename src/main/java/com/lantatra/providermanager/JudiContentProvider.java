package com.lantatra.providermanager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class JudiContentProvider extends ContentProvider {

    private boolean validateAuthority(String authority) {
        return authority.equals(String.format("%s.judi", getContext().getPackageName()));
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        // Only a bare query for the single "judi" column is answered
        if (selection == null && selectionArgs == null && sortOrder == null) {
            if (projection != null && projection.length == 1 && "judi".equals(projection[0])) {
                if (!validateAuthority(uri.getAuthority()))
                    return null;
                String judi = new JudiPersistence(getContext()).getJudi();
                if (judi != null)
                    return new JudiCursor(judi);
            }
        }
        return null;
    }

    /**
     * @return 0, because delete is not allowed
     */
    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    /**
     * @return null, because getType is not supported
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * @return null, because insert is not allowed
     */
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    /**
     * @return 0, because update is not allowed
     */
    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }
}
