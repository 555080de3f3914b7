/*
 * Mirrors the phone's contacts into two stores: the app's own contacts table behind DataProvider,
 * and rows of the app's custom MIME type in the system Contacts provider. onPerformSync stores the
 * content resolver in a field. It then calls syncContacts, which reads every phone number with its
 * display name, normalizes the numbers and passes the same set to syncAppContacts and then
 * syncDataContacts. Each of those loads its existing rows into a map keyed by number, queues an
 * insert or update per contact by comparing names, and applies the queue in batches. Only the app
 * table also deletes numbers no longer found on the phone.
 */
package com.hl.ello.adapter;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.hl.ello.dao.DataProvider;
import com.hl.ello.model.Contact;
import com.hl.ello.util.ElloCommon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Define a sync adapter for the app.
 */
public class ContactSyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Assigned only in onPerformSync, so syncContacts and both helpers need that method to have
     * run first.
     */
    private ContentResolver resolver;

    /**
     * Set up the sync adapter
     */
    public ContactSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    /**
     * Custom appendQueryParameter helper method.
     * <p/>
     * Appends the boolean query parameter "caller_is_syncadapter" to the
     * content URI when requested.
     */
    private static Uri addSyncAdapterFlag(Uri uri, boolean caller_is_syncadapter) {
        // Both callers pass true, so every Data and RawContacts URI used here carries
        // caller_is_syncadapter=true.
        if (caller_is_syncadapter) {
            return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
        }
        return uri;
    }

    /**
     * Reconciles the DataProvider contacts table with the phone set: new numbers are inserted,
     * renamed numbers updated, unchanged ones skipped, and numbers absent from the phone deleted.
     */
    private void syncAppContacts(Set<Contact> contacts) {
        long start = System.currentTimeMillis();
        try {
            // Keyed by number, so a second row with the same number overwrites the first name.
            // Matched numbers are removed during the loop, leaving only stale ones for the delete
            // step.
            Map<String, String> existingContactsList = new ConcurrentHashMap<>();
            Cursor cursor = resolver.query(DataProvider.contactsUri, null, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex("CONTACT_NAME"));
                    String number = cursor.getString(cursor.getColumnIndex("CONTACT_NUMBER"));
                    existingContactsList.put(number, name);
                }
            } finally {
                cursor.close();
            }

            ElloCommon.logElapsed("SyncAdapter Fetch all app contacts took ", start);

            start = System.currentTimeMillis();

            // Add/Update Contacts
            ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
            for (Contact contact : contacts) {
                // Queue size before this contact's operation, so a flush happens only once more
                // than 600 are already waiting. At most one operation is added per contact, so a
                // flush applies at most 602.
                int batchOps = operationList.size();

                if (existingContactsList.containsKey(contact.getNumber())) {
                    String existingName = existingContactsList.get(contact.getNumber());
                    // An equal name queues nothing, so unchanged contacts cost no write.
                    if (!existingName.equals(contact.getName())) {
                        // Update
                        ContentProviderOperation operation = ContentProviderOperation
                                .newUpdate(DataProvider.contactsUri)
                                .withValue("CONTACT_NAME", contact.getName())
                                .withSelection("CONTACT_NUMBER = ?", new String[]{contact.getNumber()})
                                .build();
                        operationList.add(operation);
                    }
                } else {
                    // Insert
                    ContentProviderOperation operation = ContentProviderOperation
                            .newInsert(DataProvider.contactsUri)
                            .withValue("CONTACT_NAME", contact.getName())
                            .withValue("CONTACT_NUMBER", contact.getNumber())
                            .withYieldAllowed(true)
                            .build();
                    operationList.add(operation);
                }

                // Removed from existing names
                existingContactsList.remove(contact.getNumber());

                // apply the batch once it grows large
                if (batchOps > 600) {
                    resolver.applyBatch(DataProvider.authority, operationList);
                    operationList.clear();
                }
            }

            // Remove contacts no longer on phone
            if (existingContactsList.size() > 0) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(DataProvider.contactsUri);
                // Builds one placeholder per leftover number, e.g. three stale numbers give
                // "(?,?,?)", bound in the order of the key set below.
                String placeholders = "(" + TextUtils.join(",", Collections.nCopies(existingContactsList.size(), "?")) + ")";
                Set<String> leftoverNumbers = existingContactsList.keySet();
                String[] numberArgs = leftoverNumbers.toArray(new String[existingContactsList.size()]);
                builder.withSelection("CONTACT_NUMBER IN " + placeholders, numberArgs);
                operationList.add(builder.build());
            }

            // This final batch carries both the unflushed inserts and updates and the single
            // delete, or just one of them.
            if (operationList.size() > 0) {
                resolver.applyBatch(DataProvider.authority, operationList);
            }


            ElloCommon.logElapsed("SyncAdapter Update/insert all app contacts took ", start);

        } catch (Exception e) {
            // Any failure is only printed, so syncDataContacts still runs after this method fails.
            e.printStackTrace();
        }
    }

    /**
     * Writes one raw contact per new number into the system Contacts provider, under the app's
     * sync account. The raw contact gets a structured name row and a custom MIME row holding the
     * number (DATA1), name (DATA2) and a "Chat name (number)" label (DATA3). Existing rows are
     * updated when the name differs. Nothing is deleted here.
     */
    private void syncDataContacts(Set<Contact> contacts) {
        long start = System.currentTimeMillis();
        try {
            Map<String, String> existingDataNames = new ConcurrentHashMap<>();
            // Reads only the app's own MIME rows, taking DATA1 as the number key and DATA2 as the
            // stored name.
            Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, null,
                    ContactsContract.Data.MIMETYPE + " = ?",
                    new String[]{ElloCommon.getContentItemType()}, null);
            try {
                while (cursor.moveToNext()) {
                    String number = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.Data.DATA1));
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.Data.DATA2));
                    existingDataNames.put(number, name);
                }
            } finally {
                cursor.close();
            }

            ElloCommon.logElapsed("SyncAdapter Fetch all data contacts took ", start);

            start = System.currentTimeMillis();

            // Add/Update Contacts
            ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
            Uri contentUri = addSyncAdapterFlag(ContactsContract.Data.CONTENT_URI, true);
            for (Contact contact : contacts) {
                // Also the index the raw-contact insert below will take in the queue, which the
                // two data rows use as their back-reference.
                int batchOps = operationList.size();

                if (existingDataNames.containsKey(contact.getNumber())) {
                    String existingName = existingDataNames.get(contact.getNumber());
                    // An update rewrites both the name and the label for every row of this MIME
                    // type with the same number.
                    if (!existingName.equals(contact.getName())) {
                        // Update
                        ContentProviderOperation operation = ContentProviderOperation.newUpdate(contentUri)
                                .withValue(ContactsContract.Data.DATA2, contact.getName())
                                .withValue(ContactsContract.Data.DATA3, "Chat " + contact.getName() + " (" + contact.getNumber() + ")")
                                .withSelection(ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.DATA1 + " = ?", new String[]{ElloCommon.getContentItemType(), contact.getNumber()})
                                .build();
                        operationList.add(operation);
                    }

                } else {
                    // Insert
                    operationList.add(ContentProviderOperation
                            .newInsert(addSyncAdapterFlag(ContactsContract.RawContacts.CONTENT_URI, true))
                            .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, ElloCommon.getSyncAccountName())
                            .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, ElloCommon.getAccountType())
                            .withValue(ContactsContract.RawContacts.AGGREGATION_MODE, ContactsContract.RawContacts.AGGREGATION_MODE_DEFAULT)
                            .withYieldAllowed(true)
                            .build());

                    // The raw contact queued just above sits at index batchOps, so this row and
                    // the next take its new id from that result. For example, with 4 operations
                    // already queued, the raw contact is operation 4 and both data rows reference
                    // 4.
                    operationList.add(ContentProviderOperation
                            .newInsert(contentUri)
                            .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, batchOps)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contact.getName())
                            .build());

                    ContentProviderOperation operation = ContentProviderOperation
                            .newInsert(contentUri)
                            .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, batchOps)
                            .withValue(ContactsContract.Data.MIMETYPE, ElloCommon.getContentItemType())
                            .withValue(ContactsContract.Data.DATA1, contact.getNumber())
                            .withValue(ContactsContract.Data.DATA2, contact.getName())
                            .withValue(ContactsContract.Data.DATA3, "Chat " + contact.getName() + " (" + contact.getNumber() + ")")
                            .build();
                    operationList.add(operation);
                }

                // apply the batch once it grows large
                if (batchOps > 600) {
                    resolver.applyBatch(ContactsContract.AUTHORITY, operationList);
                    operationList.clear();
                }
            }

            // Applies whatever remains after the last flush.
            if (operationList.size() > 0) {
                resolver.applyBatch(ContactsContract.AUTHORITY, operationList);
            }

            ElloCommon.logElapsed("SyncAdapter Update all data contacts took ", start);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the phone-side set that both helpers compare against.
     */
    public void syncContacts() {
        long start = System.currentTimeMillis();

        Set<Contact> allContacts = new HashSet<>();

        Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        try {
            while (phones.moveToNext()) {
                String no = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                String name = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                Contact contact = new Contact();
                // Stored numbers are these normalized forms, so later runs match on the same
                // representation.
                contact.setNumber(ElloCommon.normalizePhoneNumber(no));
                contact.setName(name);
                allContacts.add(contact);
            }
        } finally {
            phones.close();
        }

        ElloCommon.logElapsed("SyncAdapter Fetch all phone contacts took ", start);

        // Runs the app table sync first; the two syncs share the set but not their maps.
        syncAppContacts(allContacts);
        syncDataContacts(allContacts);
    }

    /**
     * Called by the Android system in response to a request to run the sync adapter.
     * <p/>
     * <p>{@link AbstractThreadedSyncAdapter} guarantees that this will be called on a non-UI thread,
     * so it is safe to perform blocking I/O here.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        Log.d("SyncAdapter", "Sync Adapter onPerformSync called.");
        // Refreshed on every sync run before any query uses it.
        resolver = getContext().getContentResolver();

        long start = System.currentTimeMillis();

        syncContacts();

        ElloCommon.logElapsed("SyncAdapter onPerformSync took ", start);

        try {
            // The five-second pause comes after the elapsed time is logged, so it is not counted
            // in that figure; the sync thread stays busy until it ends.
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
