/*
 * Exercises the favourites content provider through ContentResolver only: inserts return item URIs
 * that are then used for update, delete and single-row queries, and the collection URI lists what
 * remains. One test leaves an older, version-1 favorite.db on disk before first use to check that
 * the provider can still insert into and query it. Another checks that an insert aimed at an item
 * URI is refused.
 */
package com.ellaza.android.mapbarmap1.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.ellaza.android.mapbarmap1.util.FavoriteProviderConfigs.Favorite;

@RunWith(RobolectricTestRunner.class)
public class FavoriteProviderTest {

	/**
	 * Every favourite is written with FAVORITE_FLAG; the returned URI ends in the new row id,
	 * which ContentUris.parseId reads back below.
	 */
	private static Uri insert(ContentResolver cr, String name) {
		ContentValues v = new ContentValues();
		v.put(Favorite.POINAME, name);
		v.put(Favorite.POIFLAG, FavoriteProviderConfigs.FAVORITE_FLAG);
		return cr.insert(Favorite.CONTENT_URI, v);
	}

	@Test
	public void storesUpdatesAndDeletesFavorites() {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		Uri first = insert(cr, "天安门");
		Uri second = insert(cr, "故宫");

		ContentValues v = new ContentValues();
		v.put(Favorite.POIADDRESS, "东城区");
		// An update on an item URI touches only that row, so exactly one row is reported changed.
		assertEquals(1, cr.update(second, v, null, null));
		assertEquals(1, cr.delete(first, null, null));

		// After the first row is deleted, the collection query returns only the second, carrying
		// the address set by the update.
		Cursor c = cr.query(Favorite.CONTENT_URI, Favorite.project, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(ContentUris.parseId(second), c.getLong(c.getColumnIndex(Favorite._ID)));
		assertEquals("故宫", c.getString(c.getColumnIndex(Favorite.POINAME)));
		assertEquals("东城区", c.getString(c.getColumnIndex(Favorite.POIADDRESS)));
		c.close();

		// A query on an item URI returns just that row.
		Cursor one = cr.query(second, Favorite.project, null, null, null);
		assertEquals(1, one.getCount());
		one.close();
	}

	@Test
	public void opensAVersionOneDatabase() {
		// The old file holds only _id and poiname, at version 1; the insert and full-projection
		// query below succeed only if opening it leaves a table with the columns the provider
		// uses.
		File file = RuntimeEnvironment.getApplication().getDatabasePath("favorite.db");
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("CREATE TABLE table_favorite (_id INTEGER PRIMARY KEY,poiname TEXT)");
		old.setVersion(1);
		old.close();
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		insert(cr, "天安门");
		Cursor c = cr.query(Favorite.CONTENT_URI, Favorite.project, null, null, null);
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void rejectsUnknownUri() {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		try {
			// An item URI such as .../5 is not a valid insert target; fail() runs only if no
			// IllegalArgumentException is thrown.
			cr.insert(Uri.withAppendedPath(Favorite.CONTENT_URI, "5"), new ContentValues());
			fail("insert into an item uri must be refused");
		} catch (IllegalArgumentException expected) {
		}
	}
}
