/*
 * Content provider that keeps search suggestions in one SQLite table, reached as the whole table
 * (".../suggestion") or as one row (".../suggestion/<id>"). The static block registers both URI
 * patterns and builds the column projection map; every operation first maps its URI to one of the
 * two codes and throws IllegalArgumentException for anything else. onCreate only builds the
 * DatabaseHelper, which opens the database on the first read or write and drops and recreates the
 * table when the version changes. Delete, insert and update notify observers of the changed URI,
 * and query cursors watch the URI they were opened on.
 */
package com.ellaza.android.mapbarmap1.util;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ellaza.android.mapbarmap1.util.SuggestionProviderConfigs.Suggestion;

import java.util.HashMap;

public class SuggestionProvider extends ContentProvider {
	private static final String DATABASE_NAME = "suggestion.db";
	private static final int DATABASE_VERSION = 2;
	private static final String SUGGESTION_TABLE_NAME = "table_suggestion";
	/**
	 * Maps each exposed column name to itself; query hands it to SQLiteQueryBuilder for both URI
	 * forms.
	 */
	private static HashMap<String, String> suggestionProjectionMap;
	/**
	 * Codes returned by sUriMatcher for the table URI and the single-row URI.
	 */
	private static final int SUGGESTION = 1;
	private static final int SUGGESTION_ID = 2;
	private static final UriMatcher sUriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	/**
	 * Set in onCreate and used by every operation to get a readable or writable database.
	 */
	private DatabaseHelper mOpenHelper;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case SUGGESTION:
			count = db.delete(SUGGESTION_TABLE_NAME, selection, selectionArgs);
			break;

		case SUGGESTION_ID:
			String suggestionId = uri.getPathSegments().get(1);
			count = db.delete(SUGGESTION_TABLE_NAME, Suggestion._ID
					+ "="
					+ suggestionId
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
							+ ')' : ""), selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Observers are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case SUGGESTION:
			return Suggestion.CONTENT_TYPE;

		case SUGGESTION_ID:
			return Suggestion.CONTENT_ITEM_TYPE;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Validate the requested uri
		if (sUriMatcher.match(uri) != SUGGESTION) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		ContentValues values;
		if (initialValues != null) {
			// Defaults are added to a copy, so the caller's ContentValues is left unchanged.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		// Make sure that the fields are all set
		if (values.containsKey(Suggestion.INDEX) == false) {
			values.put(Suggestion.INDEX, 0);
		}
		if (values.containsKey(Suggestion.KEYWORD) == false) {
			values.put(Suggestion.KEYWORD, "");
		}
		if (values.containsKey(Suggestion.LOCATION) == false) {
			values.put(Suggestion.LOCATION, "");
		}
		if (values.containsKey(Suggestion.USENUM) == false) {
			values.put(Suggestion.USENUM, 1);
		}
		if (values.containsKey(Suggestion.PARENT_FLAG) == false) {
			values.put(Suggestion.PARENT_FLAG, -1);
		}
		if (values.containsKey(Suggestion.UPDATE_TIME) == false) {
			Long currentTime = Long.valueOf(System.currentTimeMillis());
			values.put(Suggestion.UPDATE_TIME, currentTime);
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId = db
				.insert(SUGGESTION_TABLE_NAME, Suggestion.KEYWORD, values);
		// SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as
		// success; the new row's URI is then notified and returned.
		if (rowId > 0) {
			Uri suggestionUri = ContentUris.withAppendedId(
					Suggestion.CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(suggestionUri, null);
			return suggestionUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		// Only the helper is built here; the database file is opened later, on first use.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (sUriMatcher.match(uri)) {
		case SUGGESTION:
			qb.setTables(SUGGESTION_TABLE_NAME);
			qb.setProjectionMap(suggestionProjectionMap);
			break;

		case SUGGESTION_ID:
			qb.setTables(SUGGESTION_TABLE_NAME);
			qb.setProjectionMap(suggestionProjectionMap);
			// The id from the path is appended as a WHERE term, and the builder combines it with
			// any caller selection.
			qb.appendWhere(Suggestion._ID + "=" + uri.getPathSegments().get(1));
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		String orderBy;
		if (TextUtils.isEmpty(sortOrder)) {
			// With no sort order given, rows come back by ascending update time, oldest first.
			orderBy = Suggestion.DEFAULT_SORT_ORDER;
		} else {
			orderBy = sortOrder;
		}
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);

		// The cursor watches the queried URI, so the notifyChange calls in this class reach its
		// holders.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// The timestamp is written into the caller's own values object, before the URI is checked.
		if (values.containsKey(Suggestion.UPDATE_TIME) == false) {
			Long currentTime = Long.valueOf(System.currentTimeMillis());
			values.put(Suggestion.UPDATE_TIME, currentTime);
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case SUGGESTION:
			count = db
					.update(SUGGESTION_TABLE_NAME, values, selection,
							selectionArgs);
			break;

		case SUGGESTION_ID:
			String suggestionId = uri.getPathSegments().get(1);
			count = db.update(SUGGESTION_TABLE_NAME, values, Suggestion._ID
					+ "="
					+ suggestionId
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
							+ ')' : ""), selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	static {
		// "#" matches only a numeric segment, so the id later concatenated into SQL is all digits.
		sUriMatcher.addURI(SuggestionProviderConfigs.AUTHORITY, "suggestion", SUGGESTION);
		sUriMatcher.addURI(SuggestionProviderConfigs.AUTHORITY, "suggestion/#", SUGGESTION_ID);

		suggestionProjectionMap = new HashMap<String, String>();
		suggestionProjectionMap.put(Suggestion._ID, Suggestion._ID);
		suggestionProjectionMap.put(Suggestion.INDEX, Suggestion.INDEX);
		suggestionProjectionMap.put(Suggestion.KEYWORD, Suggestion.KEYWORD);
		suggestionProjectionMap.put(Suggestion.LOCATION, Suggestion.LOCATION);
		suggestionProjectionMap.put(Suggestion.USENUM, Suggestion.USENUM);
		suggestionProjectionMap.put(Suggestion.PARENT_FLAG,
				Suggestion.PARENT_FLAG);
		suggestionProjectionMap.put(Suggestion.UPDATE_TIME,
				Suggestion.UPDATE_TIME);
	}

	/**
	 * Opens "suggestion.db" at version 2; a different stored version triggers onUpgrade.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// _id INTEGER PRIMARY KEY aliases the rowid, so ids are assigned on insert. NUMBER and
			// LOCATION are not SQLite type names, and by SQLite's affinity rules those columns get
			// NUMERIC affinity.
			db.execSQL("CREATE TABLE " + SUGGESTION_TABLE_NAME + " ("
					+ Suggestion._ID + " INTEGER PRIMARY KEY,"
					+ Suggestion.INDEX + " NUMBER," + Suggestion.KEYWORD
					+ " TEXT," + Suggestion.USENUM + " NUMBER,"
					+ Suggestion.LOCATION + " LOCATION," + Suggestion.PARENT_FLAG
					+ " NUMBER," + Suggestion.UPDATE_TIME + " NUMBER" + ");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("DatabaseUpdate", "升级数据库，从版本" + oldVersion + " 升级到 " + newVersion
					+ ", 该操作需要删除全部原有数据！");

			// Upgrading discards every stored suggestion; onCreate then rebuilds an empty table.
			db.execSQL("DROP TABLE IF EXISTS " + SUGGESTION_TABLE_NAME);

			onCreate(db);
		}

	}
}
