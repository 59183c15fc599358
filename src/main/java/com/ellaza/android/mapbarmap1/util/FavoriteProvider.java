/*
 * Serves favourite places from one SQLite table through a content provider with two URI forms:
 * favorite for the whole table and favorite/<number> for one row by _id. For the single-row form,
 * query, update and delete add an _id condition in front of any caller condition. insert accepts
 * only the table form and fills each missing column with an empty or zero default, or the current
 * time for timestamps. Each write notifies the content resolver, and query registers its cursor
 * for change notices on its URI. DatabaseHelper creates the table and, on a version change, drops
 * and recreates it.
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

import java.util.HashMap;

public class FavoriteProvider
  extends ContentProvider
{
  private static final String DATABASE_NAME = "favorite.db";
  private static final int DATABASE_VERSION = 2;
  private static final String FAVORITE_TABLE_NAME = "table_favorite";
  /**
   * Maps each column name to itself. With it set on the query builder, a caller may ask only for
   * these columns, and a null projection returns all of them.
   */
  private static HashMap<String, String> favoriteProjectionMap;
  private static final int FAVORITE = 1;
  private static final int FAVORITE_ID = 2;
  /**
   * Match codes are 1 for the table URI and 2 for a single row. Anything else returns -1, and each
   * method then throws IllegalArgumentException.
   */
  private static final UriMatcher sUriMatcher;
  private DatabaseHelper mOpenHelper;
  
  static
  {
    sUriMatcher = new UriMatcher(-1);
    sUriMatcher.addURI("com.ellaza.android.mapbarmap1.util.FavoriteProvider", "favorite", 1);
    // The # wildcard matches only a number, so the path segment used below as an _id is made of
    // digits.
    sUriMatcher.addURI("com.ellaza.android.mapbarmap1.util.FavoriteProvider", "favorite/#", 2);
    
    favoriteProjectionMap = new HashMap<String, String>();
    favoriteProjectionMap.put("_id", "_id");
    favoriteProjectionMap.put("latitude", "latitude");
    favoriteProjectionMap.put("longitude", "longitude");
    favoriteProjectionMap.put("poiname", "poiname");
    favoriteProjectionMap.put("poiaddress", "poiaddress");
    favoriteProjectionMap.put("poiphone", "poiphone");
    favoriteProjectionMap.put("poidetail", "poidetail");
    favoriteProjectionMap.put("poicity", "poicity");
    favoriteProjectionMap.put("poilink", "poilink");
    favoriteProjectionMap.put("poitype", "poitype");
    favoriteProjectionMap.put("poiflag", "poiflag");
    favoriteProjectionMap.put("poimark", "poimark");
    favoriteProjectionMap.put("fromuser", "fromuser");
    favoriteProjectionMap.put("touser", "touser");
    favoriteProjectionMap.put("sendtime", "sendtime");
    favoriteProjectionMap.put("recievetime", "recievetime");
    favoriteProjectionMap.put("state", "state");
    favoriteProjectionMap.put("updatetime", "updatetime");
  }
  
  public int delete(Uri uri, String where, String[] whereArgs)
  {
    SQLiteDatabase db = this.mOpenHelper.getWritableDatabase();
    int count;
    switch (sUriMatcher.match(uri))
    {
    case 1: 
      // With a null where, every row in the table is deleted.
      count = db.delete("table_favorite", where, whereArgs);
      break;
    case 2: 
      String id = (String)uri.getPathSegments().get(1);
      // For example, favorite/7 with where poicity=? becomes _id=7 AND (poicity=?). The
      // parentheses keep an OR in the caller's clause from escaping the id test.
      count = db.delete("table_favorite", "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      
      break;
    default: 
      throw new IllegalArgumentException("Unknown URI " + uri);
    }
    // Notification uses the requested URI and is sent even when no row was deleted.
    getContext().getContentResolver().notifyChange(uri, null);
    return count;
  }
  
  public String getType(Uri uri)
  {
    String s;
    switch (sUriMatcher.match(uri))
    {
    case 1: 
      s = "vnd.android.cursor.dir/vnd.mapbar.android.favorite";
      break;
    case 2: 
      s = "vnd.android.cursor.item/vnd.mapbar.android.favorite";
      break;
    default: 
      throw new IllegalArgumentException("Unknown URI " + uri);
    }
    return s;
  }
  
  public Uri insert(Uri uri, ContentValues initialValues)
  {
    if (sUriMatcher.match(uri) != 1) {
      throw new IllegalArgumentException("Unknown URI " + uri);
    }
    ContentValues values;
    if (initialValues != null) {
      // The caller's values are copied, so the defaults added below leave the caller's object
      // unchanged.
      values = new ContentValues(initialValues);
    } else {
      values = new ContentValues();
    }
    if (!values.containsKey("latitude")) {
      values.put("latitude", "");
    }
    if (!values.containsKey("longitude")) {
      values.put("longitude", "");
    }
    if (!values.containsKey("poiname")) {
      values.put("poiname", "");
    }
    if (!values.containsKey("poiaddress")) {
      values.put("poiaddress", "");
    }
    if (!values.containsKey("poiphone")) {
      values.put("poiphone", "");
    }
    if (!values.containsKey("poidetail")) {
      values.put("poidetail", "");
    }
    if (!values.containsKey("poicity")) {
      values.put("poicity", "");
    }
    if (!values.containsKey("poilink")) {
      values.put("poilink", "");
    }
    if (!values.containsKey("poitype")) {
      values.put("poitype", "");
    }
    if (!values.containsKey("poiflag")) {
      values.put("poiflag", Integer.valueOf(0));
    }
    if (!values.containsKey("poimark")) {
      values.put("poimark", Integer.valueOf(0));
    }
    if (!values.containsKey("fromuser")) {
      values.put("fromuser", "");
    }
    if (!values.containsKey("touser")) {
      values.put("touser", "");
    }
    // One timestamp is taken, so sendtime, recievetime and updatetime default to the same
    // millisecond value.
    Long now = Long.valueOf(System.currentTimeMillis());
    if (!values.containsKey("sendtime")) {
      values.put("sendtime", now);
    }
    if (!values.containsKey("recievetime")) {
      values.put("recievetime", now);
    }
    if (!values.containsKey("state")) {
      values.put("state", Integer.valueOf(0));
    }
    if (!values.containsKey("updatetime")) {
      values.put("updatetime", now);
    }
    SQLiteDatabase db = this.mOpenHelper.getWritableDatabase();
    // poiname is the column SQLite may set to NULL if values were empty. insert returns -1 on
    // failure, which leads to the SQLException below.
    long rowId = db.insert("table_favorite", "poiname", values);
    if (rowId > 0L)
    {
      // The new row's URI is built from the config's content URI rather than the caller's, and the
      // notification goes to that row URI.
      Uri smsUri = ContentUris.withAppendedId(FavoriteProviderConfigs.Favorite.CONTENT_URI, rowId);
      getContext().getContentResolver().notifyChange(smsUri, null);
      return smsUri;
    }
    throw new SQLException("Failed to insert row into " + uri);
  }
  
  public boolean onCreate()
  {
    this.mOpenHelper = new DatabaseHelper(getContext());
    return true;
  }
  
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
  {
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    switch (sUriMatcher.match(uri))
    {
    case 1: 
      qb.setTables("table_favorite");
      qb.setProjectionMap(favoriteProjectionMap);
      break;
    case 2: 
      qb.setTables("table_favorite");
      qb.setProjectionMap(favoriteProjectionMap);
      qb.appendWhere("_id=" + (String)uri.getPathSegments().get(1));
      break;
    default: 
      throw new IllegalArgumentException("Unknown URI " + uri);
    }
    String orderBy;
    // An empty or null sort order becomes an empty string, which the builder leaves out, so no
    // ORDER BY clause is added.
    if (TextUtils.isEmpty(sortOrder)) {
      orderBy = "";
    } else {
      orderBy = sortOrder;
    }
    SQLiteDatabase db = this.mOpenHelper.getReadableDatabase();
    Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
    // Registering the cursor on the request URI lets later notifyChange calls on that URI reach
    // it.
    c.setNotificationUri(getContext().getContentResolver(), uri);
    return c;
  }
  
  public int update(Uri uri, ContentValues values, String where, String[] whereArgs)
  {
    // updatetime is stamped into the caller's own values object unless already set. This happens
    // before the URI is checked, so even a call that throws for an unknown URI has added it.
    if (!values.containsKey("updatetime"))
    {
      Long now = Long.valueOf(System.currentTimeMillis());
      values.put("updatetime", now);
    }
    SQLiteDatabase db = this.mOpenHelper.getWritableDatabase();
    int count;
    switch (sUriMatcher.match(uri))
    {
    case 1: 
      count = db.update("table_favorite", values, where, whereArgs);
      break;
    case 2: 
      String id = (String)uri.getPathSegments().get(1);
      // Same id-plus-clause combination as in delete.
      count = db.update("table_favorite", values, "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      
      break;
    default: 
      throw new IllegalArgumentException("Unknown URI " + uri);
    }
    getContext().getContentResolver().notifyChange(uri, null);
    return count;
  }
  
  private static class DatabaseHelper
    extends SQLiteOpenHelper
  {
    DatabaseHelper(Context context)
    {
      // Version 2; opening a database made with an older version runs onUpgrade.
      super(context, "favorite.db", null, 2);
    }
    
    public void onCreate(SQLiteDatabase db)
    {
      // The columns match the projection map and the insert defaults one for one.
      db.execSQL("CREATE TABLE table_favorite (_id INTEGER PRIMARY KEY,latitude TEXT,longitude TEXT,poiname TEXT,poiaddress TEXT,poiphone TEXT,poidetail TEXT,poicity TEXT,poilink TEXT,poitype TEXT,poiflag NUMBER,poimark NUMBER,fromuser TEXT,touser TEXT,sendtime NUMBER,recievetime NUMBER,state NUMBER,updatetime NUMBER);");
    }
    
    /**
     * Upgrade keeps no data: it drops this table and table_locSms, then recreates only
     * table_favorite.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
      Log.w("DatabaseUpdate", "" + oldVersion + "" + newVersion + "");
      
      db.execSQL("DROP TABLE IF EXISTS table_locSms");
      db.execSQL("DROP TABLE IF EXISTS table_favorite");
      onCreate(db);
    }
  }
}
