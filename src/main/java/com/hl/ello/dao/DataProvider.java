/*
 * Exposes three SQLite tables (MESSAGES, PROFILE and CONTACTS) as content URIs under the authority
 * "<package>.provider". onCreate builds the URIs and the matcher. Each query, insert, update or
 * delete call then maps its URI to a whole-table code or a single-row code, and a single-row code
 * takes its _id from the last path segment. Two operations touch other rows as well: inserting a
 * message with no TO_CID increments COUNT on the sender's PROFILE row, and deleting a profile by
 * id first deletes that chat's messages. Every change calls notifyChange on the URI so that
 * cursors watching it re-query.
 */
package com.hl.ello.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.hl.ello.util.ElloCommon;

public class DataProvider extends ContentProvider {

    /**
     * Static and rebuilt in onCreate, so every match depends on the provider having been created
     * first.
     */
    private static UriMatcher uriMatcher;
    /**
     * The package name plus ".provider"; for a package a.b this gives "a.b.provider".
     */
    public static String authority;
    /**
     * These URIs are static so that other classes can read them, such as the tasks that insert
     * into profileUri; they stay null until onCreate has run.
     */
    public static Uri profileUri;
    public static Uri messagesUri;
    public static Uri contactsUri;

    /**
     * Each odd code addresses a whole table, and the even code after it addresses one row of that
     * table by _id.
     */
    private static final int MESSAGES = 1;
    private static final int MESSAGES_ID = 2;
    private static final int PROFILE = 3;
    private static final int PROFILE_ID = 4;
    private static final int CONTACTS = 5;
    private static final int CONTACTS_ID = 6;
    private ChatDatabaseHelper dbHelper;

    /**
     * For a whole-table URI, the caller's selection is passed through. For a row URI, the caller's
     * selection is ignored and only "_id = <last segment>" is used.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        int numRowsDeleted;

        switch (uriMatcher.match(uri)) {
            case MESSAGES:
                numRowsDeleted = database.delete("MESSAGES", selection, selectionArgs);
                break;

            case MESSAGES_ID:
                numRowsDeleted = database.delete("MESSAGES", "_id = ?", new String[]{uri.getLastPathSegment()});
                break;
            case PROFILE:
                numRowsDeleted = database.delete("PROFILE", selection, selectionArgs);
                break;

            case PROFILE_ID:
                // CHAT_ID must be read before the profile row is deleted, because the message
                // cleanup below needs it.
                Cursor cursor = database.query("PROFILE",
                        new String[]{"CHAT_ID"},
                        "_id = ?",
                        new String[]{uri.getLastPathSegment()}, null, null, null);
                //delete messages
                cursor.moveToFirst();
                String toId = cursor.getString(cursor.getColumnIndex("CHAT_ID"));
                cursor.close();
                // This recursive call matches MESSAGES and deletes every message sent to this chat
                // or sent from it to the local number. For example, if profile 7 has CHAT_ID
                // "555", messages with TO_CID 555 are removed, and so are messages with FROM_CID
                // 555 and TO_CID equal to the local number. The call also notifies messagesUri.
                delete(messagesUri, "TO_CID=? OR (FROM_CID=? AND TO_CID=?)",
                        new String[]{toId, toId, ElloCommon.getMobileNumber()});
                // The profile row is deleted only after its CHAT_ID has been read and its messages
                // have been removed.
                numRowsDeleted = database.delete("PROFILE", "_id = ?", new String[]{uri.getLastPathSegment()});
                break;
            case CONTACTS:
                numRowsDeleted = database.delete("CONTACTS", selection, selectionArgs);
                break;
            case CONTACTS_ID:
                numRowsDeleted = database.delete("CONTACTS", "_id = ?", new String[]{uri.getLastPathSegment()});
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // Notifies the URI that was passed in, whichever table it named.
        getContext().getContentResolver().notifyChange(uri, null);

        return numRowsDeleted;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    /**
     * Only whole-table URIs are accepted. A row URI such as messages/5 reaches the default branch
     * and throws. insertOrThrow raises an SQLException on failure instead of returning -1.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        SQLiteDatabase database = dbHelper.getWritableDatabase();

        long id;

        switch (uriMatcher.match(uri)) {
            case MESSAGES:
                id = database.insertOrThrow("MESSAGES", null, values);
                // A message with no TO_CID increments COUNT on the PROFILE row whose CHAT_ID
                // equals FROM_CID. If no profile has that CHAT_ID, no row changes. profileUri is
                // notified separately because the change is in another table.
                if (values.get("TO_CID") == null) {
                    Object fromId = values.get("FROM_CID");
                    database.execSQL("UPDATE PROFILE SET COUNT = COUNT+1 WHERE CHAT_ID = ?", new Object[]{fromId});
                    getContext().getContentResolver().notifyChange(profileUri, null);
                }
                break;
            case PROFILE:
                id = database.insertOrThrow("PROFILE", null, values);
                break;
            case CONTACTS:
                id = database.insertOrThrow("CONTACTS", null, values);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // The new row id is appended to the URI, so inserting into messages with new id 42 returns
        // .../messages/42.
        uri = ContentUris.withAppendedId(uri, id);

        getContext().getContentResolver().notifyChange(uri, null);

        return uri;
    }

    @Override
    public boolean onCreate() {

        authority = getContext().getPackageName() + ".provider";
        messagesUri = Uri.parse("content://" + authority + "/messages");
        profileUri = Uri.parse("content://" + authority + "/profile");
        contactsUri = Uri.parse("content://" + authority + "/contacts");

        // "#" matches only a numeric segment, so a URI such as messages/abc matches nothing and
        // each operation throws IllegalArgumentException.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "messages", MESSAGES);
        uriMatcher.addURI(authority, "messages/#", MESSAGES_ID);
        uriMatcher.addURI(authority, "profile", PROFILE);
        uriMatcher.addURI(authority, "profile/#", PROFILE_ID);
        uriMatcher.addURI(authority, "contacts", CONTACTS);
        uriMatcher.addURI(authority, "contacts/#", CONTACTS_ID);

        // The helper opens the database lazily, on the first call to getReadableDatabase or
        // getWritableDatabase in another method.
        dbHelper = new ChatDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        SQLiteDatabase database = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        switch (uriMatcher.match(uri)) {
            case MESSAGES:
                // The message list is an inner join, so messages whose TO_CID matches no PROFILE
                // CHAT_ID are left out. Callers can use the aliases M and P in the projection,
                // selection and sort order.
                queryBuilder.setTables("MESSAGES M JOIN PROFILE P ON M.TO_CID = P.CHAT_ID");
                break;
            case MESSAGES_ID:
                queryBuilder.setTables("MESSAGES");
                // SQLiteQueryBuilder ANDs this row condition with any selection the caller passes
                // to query.
                queryBuilder.appendWhere("_id = "
                        + uri.getLastPathSegment());
                break;
            case PROFILE:
                queryBuilder.setTables("PROFILE");
                break;
            case PROFILE_ID:
                queryBuilder.setTables("PROFILE");
                queryBuilder.appendWhere("_id = "
                        + uri.getLastPathSegment());
                break;
            case CONTACTS:
                queryBuilder.setTables("CONTACTS");
                break;
            case CONTACTS_ID:
                queryBuilder.setTables("CONTACTS");
                queryBuilder.appendWhere("_id = "
                        + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        Cursor cursor = queryBuilder.query(database, projection, selection,
                selectionArgs, null, null, sortOrder);

        // The cursor is re-queried by its observers when notifyChange is called on this URI, which
        // insert, update and delete do.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    /**
     * Works like delete: row URIs ignore the caller's selection and use only the _id. Unlike
     * delete and insert, no other table is touched.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        int numRowsUpdated = 0;

        switch (uriMatcher.match(uri)) {
            case MESSAGES:
                numRowsUpdated = database.update("MESSAGES", values, selection, selectionArgs);
                break;
            case MESSAGES_ID:
                numRowsUpdated = database.update("MESSAGES", values, "_id = ?", new String[]{uri.getLastPathSegment()});
                break;
            case PROFILE:
                numRowsUpdated = database.update("PROFILE", values, selection, selectionArgs);
                break;
            case PROFILE_ID:
                numRowsUpdated = database.update("PROFILE", values, "_id = ?", new String[]{uri.getLastPathSegment()});
                break;
            case CONTACTS:
                numRowsUpdated = database.update("CONTACTS", values, selection, selectionArgs);
                break;
            case CONTACTS_ID:
                numRowsUpdated = database.update("CONTACTS", values, "_id = ?", new String[]{uri.getLastPathSegment()});
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return numRowsUpdated;
    }

    /**
     * Owns the file "instachat.db" at schema version 5; a device that holds a different stored
     * version goes through onUpgrade.
     */
    public static class ChatDatabaseHelper extends SQLiteOpenHelper {

        public ChatDatabaseHelper(Context context) {
            super(context, "instachat.db", null,
                    5);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AT is stamped by SQLite when a row is inserted, and IN_PROGRESS and PROGRESS_PERCENT
            // start at 0, so inserts may omit all three.
            db.execSQL("CREATE TABLE MESSAGES" +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "COL_MESS_ID TEXT, " +
                    "MSG TEXT, " +
                    "MESSAGE_STATUS TEXT," +
                    "FROM_CID TEXT, " +
                    "TO_CID TEXT, " +
                    "MESSAGE_TYPE TEXT, " +
                    "ATTACHMENT_FILE_PATH TEXT," +
                    "IN_PROGRESS INTEGER DEFAULT 0, " +
                    "PROGRESS_PERCENT INTEGER DEFAULT 0, " +
                    "AT DATETIME DEFAULT CURRENT_TIMESTAMP" +
                    ");");

            // Because CHAT_ID is UNIQUE, inserting a second profile with the same CHAT_ID makes
            // insertOrThrow fail. The tasks in this code store PROFILE_TYPE 1 for groups and 2 for
            // communities.
            db.execSQL("CREATE TABLE PROFILE" +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "NAME TEXT, " +
                    "CHAT_ID TEXT UNIQUE, " +
                    "COUNT INTEGER DEFAULT 0, " +
                    "PROFILE_TYPE INTEGER DEFAULT 0" +
                    ");");

            db.execSQL("CREATE TABLE CONTACTS" +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "CONTACT_NAME TEXT, " +
                    "CONTACT_NUMBER TEXT" +
                    ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops all stored messages, profiles and contacts and then
            // recreates empty tables.
            db.execSQL("DROP TABLE IF EXISTS MESSAGES");
            db.execSQL("DROP TABLE IF EXISTS ATTACHMENTS");
            db.execSQL("DROP TABLE IF EXISTS PROFILE");
            db.execSQL("DROP TABLE IF EXISTS CONTACTS");
            onCreate(db);
        }

        /**
         * This writes to the database directly instead of going through the provider, so no URI is
         * notified. Unlike deleting by PROFILE_ID, it does not remove the profile's messages.
         */
        public void deleteProfile(String chatId) {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("DELETE FROM PROFILE WHERE CHAT_ID=?", new Object[]{chatId});
        }

        /**
         * Empties CONTACTS directly, without notifying contactsUri.
         */
        public void clearContacts() {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("delete from CONTACTS");
        }

        /**
         * Removes every profile whose PROFILE_TYPE is 3, without any change notification.
         */
        public void deleteProfilesOfType3() {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("DELETE FROM PROFILE WHERE PROFILE_TYPE=3");
        }
    }
}
