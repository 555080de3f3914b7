/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), which the host of the app
 * lacks. Written from the app's calls alone (ContactSyncAdapter, the adapters' phone look-ups): raw contacts
 * and their data rows in an in-memory SQLite database; data/phones lists phone rows with the contact's
 * display name; every write notifies ContactsContract.Contacts.CONTENT_URI (a device notifies its parent, which
 * reaches observers of the contacts too).
 *
 * Tests register it with Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY).
 */
package devicecontacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

public class DeviceContactsProvider extends ContentProvider {

    /**
     * Each raw contact counts as its own contact, so contact_id is the raw id; the device joins
     * raw contacts into aggregated contacts.
     */
    private static final String VIEW = "(SELECT d._id, d.raw_contact_id, d.raw_contact_id AS contact_id, d.mimetype,"
            + " d.data1, d.data2, d.data3, r.account_name, r.account_type, (SELECT n.data1 FROM data n WHERE"
            + " n.raw_contact_id = d.raw_contact_id AND n.mimetype = '"
            + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "') AS display_name"
            + " FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id)";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT,"
                + " aggregation_mode INTEGER)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT,"
                + " data1 TEXT, data2 TEXT, data3 TEXT)");
        return true;
    }

    /** The table a path writes to: raw_contacts or data. */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    private static boolean hasId(Uri uri) {
        return uri.getPathSegments().size() > 1 && uri.getLastPathSegment().matches("\\d+");
    }

    private static String where(Uri uri, String selection) {
        if (!hasId(uri)) return selection;
        return selection == null ? "_id = ?" : "(" + selection + ") AND _id = ?";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (!hasId(uri)) return selectionArgs;
        return DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String from = table(uri).equals("data") ? VIEW : table(uri);
        if (uri.getPath().equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.getPath())) {
            selection = selection == null ? "mimetype = ?" : "(" + selection + ") AND mimetype = ?";
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE});
        } else {
            selectionArgs = args(uri, selectionArgs);
            selection = where(uri, selection);
        }
        return db.query(from, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        notifyChange();
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rows = db.update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
        notifyChange();
        return rows;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Rows go at once, with their data; the device only marks a raw contact deleted unless the
        // call comes as a sync adapter.
        int rows = db.delete(table(uri), where(uri, selection), args(uri, selectionArgs));
        db.execSQL("DELETE FROM data WHERE raw_contact_id NOT IN (SELECT _id FROM raw_contacts)");
        notifyChange();
        return rows;
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME types here; the device's provider names one for each of its paths.
        return null;
    }
}
