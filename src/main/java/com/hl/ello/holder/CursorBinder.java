/*
 * Contract for row holders that are filled from a cursor already moved to their row.
 */
package com.hl.ello.holder;

import android.database.Cursor;

public interface CursorBinder {
    void bind(Cursor cursor);
}
