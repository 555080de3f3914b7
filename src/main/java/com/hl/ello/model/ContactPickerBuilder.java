/*
 * Fluent builder that launches ContactsPickerActivity with the chosen options.
 */
package com.hl.ello.model;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.hl.ello.ui.activities.ContactsPickerActivity;
import com.hl.ello.util.ElloCommon;

public class ContactPickerBuilder {
    private final Activity activity;
    private boolean multiSelect;
    /**
     * When set, the picker is started as a plain navigation carrying this class, instead of
     * returning a result to the caller.
     */
    private Class forwardActivity;
    private SharedPreferences prefs;
    private int requestCode;

    private ContactPickerBuilder(Activity activity) {
        this.activity = activity;
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    public static ContactPickerBuilder create(Activity activity) {
        return new ContactPickerBuilder(activity);
    }

    /**
     * Both branches pass MULTI_SELECT. Only the branch without a forward activity delivers a
     * result to the caller through startActivityForResult. The forward branch sends the Class
     * itself as a serializable extra.
     */
    public ContactPickerBuilder launch() {
        Intent intent = new Intent(activity, ContactsPickerActivity.class);
        intent.putExtra("MULTI_SELECT", multiSelect);
        if (forwardActivity == null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            intent.putExtra("FORWARD_ACTIVITY", forwardActivity);
            ElloCommon.startActivityWithFade(activity, intent, false);
        }
        return this;
    }

    public ContactPickerBuilder setForwardActivity(Class forwardActivity) {
        this.forwardActivity = forwardActivity;
        return this;
    }

    public ContactPickerBuilder setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        return this;
    }
}
