/*
 * Exercises the search-suggestion ContentProvider. Two keywords of the search type are inserted
 * with update times 200 and 100, queried by type, and deleted through an item URI, and the item
 * MIME type is checked. An unknown path under the provider's authority must throw
 * IllegalArgumentException.
 */
package com.ellaza.android.mapbarmap1.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.ellaza.android.mapbarmap1.util.SuggestionProviderConfigs.Suggestion;

@RunWith(RobolectricTestRunner.class)
public class SuggestionProviderTest {

	@Test
	public void keepsHistoryInUpdateOrder() {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues a = new ContentValues();
		a.put(Suggestion.KEYWORD, "餐馆");
		a.put(Suggestion.INDEX, SuggestionProviderConfigs.SUGGESTION_TYPE_SEARCH_KEYWORD);
		a.put(Suggestion.UPDATE_TIME, 200L);
		Uri first = cr.insert(Suggestion.CONTENT_URI, a);
		ContentValues b = new ContentValues();
		b.put(Suggestion.KEYWORD, "银行");
		b.put(Suggestion.INDEX, SuggestionProviderConfigs.SUGGESTION_TYPE_SEARCH_KEYWORD);
		b.put(Suggestion.UPDATE_TIME, 100L);
		Uri second = cr.insert(Suggestion.CONTENT_URI, b);

		// The sort order is null, so the provider decides the order: the row stamped 100 must come
		// first even though it was inserted second.
		Cursor c = cr.query(Suggestion.CONTENT_URI, Suggestion.project, Suggestion.INDEX + "=?",
				new String[] { "" + SuggestionProviderConfigs.SUGGESTION_TYPE_SEARCH_KEYWORD }, null);
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("银行", c.getString(c.getColumnIndex(Suggestion.KEYWORD)));
		// USENUM was never supplied on insert, so this 1 comes from the provider's handling of a
		// new row.
		assertEquals(1, c.getInt(c.getColumnIndex(Suggestion.USENUM)));
		c.close();

		// Deleting by item URI removes one row and leaves the other.
		assertEquals(1, cr.delete(second, null, null));
		c = cr.query(Suggestion.CONTENT_URI, Suggestion.project, null, null, null);
		assertEquals(1, c.getCount());
		c.close();
		// getType answers the single-item MIME type for a URI that ends in an id.
		assertEquals(Suggestion.CONTENT_ITEM_TYPE, cr.getType(first));
	}

	@Test
	public void rejectsUnknownUri() {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		try {
			cr.query(Uri.parse("content://" + SuggestionProviderConfigs.AUTHORITY + "/other"), null, null, null, null);
			fail("an unknown uri must be refused");
		} catch (IllegalArgumentException expected) {
		}
	}
}
