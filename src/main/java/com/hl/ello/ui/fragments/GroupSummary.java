/*
 * Holds a profile row's name, count and id, all kept as strings. fromCursor reads NAME, COUNT and
 * _ID from the cursor's current row. Every profile query in these fragments projects those
 * columns, and the cursor must already be positioned on a row.
 */
package com.hl.ello.ui.fragments;

import android.database.Cursor;
import android.provider.BaseColumns;

public class GroupSummary {
    private String name, count, id;

    public static GroupSummary fromCursor(Cursor cur) {
        GroupSummary s = new GroupSummary();
        s.setName(cur.getString(cur.getColumnIndex("NAME")));
        s.setCount(cur.getString(cur.getColumnIndex("COUNT")));
        s.setId(cur.getString(cur.getColumnIndex(BaseColumns._ID)));
        return s;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
