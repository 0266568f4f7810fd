package com.lantatra.providermanager;

import android.database.MatrixCursor;

/**
 * A cursor with the single column "judi" and one row holding the judi.
 */
public class JudiCursor extends MatrixCursor {
    public JudiCursor(String judi) {
        super(new String[]{"judi"}, 1);
        addRow(new Object[]{judi});
    }
}
