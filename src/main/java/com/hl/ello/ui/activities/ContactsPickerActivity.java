/*
 * Lists the app's stored contacts sorted by name and collects the ones the user ticks. The adapter
 * reports each tick or untick through setContactSelected, which keeps the selected list. In
 * single-select mode that method ends the pick on the first tick. done either starts the forward
 * screen with the list or returns the list as this activity's result.
 */
package com.hl.ello.ui.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.belteza.common.ui.base.BaseActivity;
import com.belteza.common.util.HLApplication;
import com.hl.ello.R;
import com.hl.ello.adapter.ContactsPickerAdapter;
import com.hl.ello.dao.DataProvider;
import com.hl.ello.model.Contact;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Picks contacts of the app's contact list. Done hands the picked ones as SELECTED_CONTACTS to
 * FORWARD_ACTIVITY when one was given, else returns them as the result. Without MULTI_SELECT the
 * first pick is done at once.
 */
public class ContactsPickerActivity extends BaseActivity {
    /**
     * Picked contacts in the order they were last ticked; done hands this same list out.
     */
    private final ArrayList<Contact> selected = new ArrayList<>();
    private boolean multiSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ello_activity_contacts_picker);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Defaults to single select, where the first tick ends the pick.
        multiSelect = getIntent().getBooleanExtra("MULTI_SELECT", false);

        // The cursor goes to the adapter and is not closed in this class.
        Cursor cursor = getContentResolver().query(DataProvider.contactsUri,
                new String[]{"_id", "CONTACT_NAME", "CONTACT_NUMBER"}, null, null, "CONTACT_NAME ASC");
        RecyclerView list = (RecyclerView) findViewById(R.id.picker_recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new ContactsPickerAdapter(this, cursor));

        findViewById(R.id.picker_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
    }

    public void setContactSelected(Contact contact, boolean isSelected) {
        // Removing first means a contact ticked again is not listed twice, and an untick simply
        // drops it; remove matches by Contact.equals.
        selected.remove(contact);
        if (isSelected) {
            selected.add(contact);
            // In single-select mode the first tick finishes at once, so the returned list holds
            // exactly that one contact.
            if (!multiSelect) {
                done();
            }
        }
    }

    private void done() {
        Serializable forward = getIntent().getSerializableExtra("FORWARD_ACTIVITY");
        // A missing extra, or one that is not a Class, falls through to returning the list as the
        // result.
        if (forward instanceof Class) {
            Intent intent = new Intent(this, (Class<?>) forward);
            intent.putParcelableArrayListExtra("SELECTED_CONTACTS", selected);
            HLApplication.startActivityWithFade(this, intent, true);
        } else {
            // On this path the caller gets RESULT_OK with the list, which may be empty if done was
            // pressed with nothing ticked.
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_CONTACTS", selected));
            finish();
        }
    }
}
