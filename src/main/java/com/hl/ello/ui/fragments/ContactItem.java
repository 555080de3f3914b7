/*
 * Holds one contact's name and number. fromCursor reads them from the CONTACT_NAME and
 * CONTACT_NUMBER columns of the cursor's current row, the two columns ContactsFragment projects,
 * so the cursor must already point at a row.
 */
package com.hl.ello.ui.fragments;

import android.database.Cursor;

public class ContactItem {
    private String name, number;

    public static ContactItem fromCursor(Cursor cur) {
        ContactItem item = new ContactItem();
        item.setName(cur.getString(cur.getColumnIndex("CONTACT_NAME")));
        item.setNumber(cur.getString(cur.getColumnIndex("CONTACT_NUMBER")));
        return item;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
