/*
 * A read-only content provider over the UNICODE_DATA table of the asset-backed database. onCreate
 * builds the authority from the package name, publishes the page and page-count URIs as statics
 * for clients such as the search loader, and registers both URIs with the matcher. Those statics
 * stay null until the provider is created. Inserts, updates and deletes are accepted but change
 * nothing.
 */
package com.belteza.unicodeviewer.dao;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class UnicodeDataProvider extends ContentProvider {

	public static String authority;
	public static Uri pageUri;
	public static Uri pageCountUri;
	private  UnicodeDbHelper dbHelper;
	/**
	 * Maps the page URI to code 1 and page_count to code 2; any other URI yields NO_MATCH.
	 */
	private static UriMatcher uriMatcher;

	public boolean onCreate() {
		authority = getContext().getPackageName()+".unicodeDataprovider";
		pageUri = Uri.parse("content://" + authority + "/page");
		pageCountUri =  Uri.parse("content://" + authority + "/page_count");

		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(authority, "page",1);
		uriMatcher.addURI(authority, "page_count",2);
		dbHelper = new UnicodeDbHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		SQLiteQueryBuilder  queryBuilder = new SQLiteQueryBuilder();
		// Both codes read the same table, so the two URIs differ only in the projection and
		// selection the caller passes.
		switch (uriMatcher.match(uri)) {
			case 1:
			case 2:
				queryBuilder.setTables("UNICODE_DATA");
				break;
			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		Cursor cursor = queryBuilder.query(db, projection, selection,
				selectionArgs, null, null, sortOrder);
		// Registers the cursor for change notices on the request URI, so a loader holding it
		// reloads when that URI is notified.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values,  String selection, String[] selectionArgs) {
		return 0;
	}

}
