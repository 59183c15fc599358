/*
 * Runs the favourites flow against FavoriteProvider: saving from POIDetailActivity's favourite
 * button through FavoriteEditActivity, listing in MyFavoritesListActivity, renaming, and deleting
 * through MyFavoritesDeleteActivity. Stored rows are always read back through
 * FavoriteProviderUtil.getAlls by way of saved() and compared with what the screens show. reset()
 * starts the server and clears POIDetailActivity's static isADD before each test, because that
 * flag outlives any one activity.
 */
package com.ellaza.android.mapbarmap1.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.renren.RenrenActivityDetailActivity;
import com.ellaza.android.mapbarmap1.search.POIDetailActivity;
import com.ellaza.android.mapbarmap1.util.FavoriteProviderUtil;
import com.ellaza.android.mapbarmap1.util.PoiTransferUtil;
import com.ellaza.android.mapbarmap1.util.RenrenDBHelper;
import com.ellaza.android.mapbarmap1.util.RenrenJsonUtils;
import com.renren.mobile.rmsdk.place.ActivityPoiItem;

import stubserver.StubServer;

/**
 * Favourites: saved from a detail's favourite button, listed from the person centre, opened,
 * renamed and deleted, through FavoriteProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	@Before
	public void reset() throws Exception {
		StubServer.start();
		// isADD is static; starting each test with it false lets the detail's favourite button
		// open the editor, and the first test clears it again before reopening a saved place.
		POIDetailActivity.isADD = false;
	}

	private static Vector<POIObject> saved() {
		// getAlls can return null when nothing is stored, so saved() turns that into an empty
		// Vector and size() works on an empty store.
		Vector<POIObject> all = FavoriteProviderUtil.getAlls(RuntimeEnvironment.getApplication(), 1, -1);
		return all == null ? new Vector<POIObject>() : all;
	}

	/**
	 * Arguments come in lon-then-lat order; callers pass longitude first.
	 */
	private static POIObject place(String name, String address, String city, int lon, int lat) {
		POIObject poi = new POIObject();
		poi.setName(name);
		poi.setAddress(address);
		poi.setRegionName(city);
		poi.setLon(lon);
		poi.setLat(lat);
		return poi;
	}

	/** The editor as the detail's favourite button opens it, for the place the detail shows. */
	private static FavoriteEditActivity editorFromDetail(POIObject poi) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), POIDetailActivity.class);
		intent.putExtra("poi", poi);
		intent.putExtra("yes", true);
		POIDetailActivity detail = Robolectric.buildActivity(POIDetailActivity.class, intent).setup().get();
		// The favourite click only records the started intent; the editor is then built from that
		// intent as the system would launch it.
		detail.findViewById(R.id.iv_add_favorite).performClick();
		Intent edit = shadowOf(detail).getNextStartedActivity();
		assertEquals(FavoriteEditActivity.class.getName(), edit.getComponent().getClassName());
		return Robolectric.buildActivity(FavoriteEditActivity.class, edit).setup().get();
	}

	private static String field(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static MyFavoritesListActivity openList() {
		// the person centre's favourites item: goTo(this, MyFavoritesListActivity.class, null)
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyFavoritesListActivity.class);
		return Robolectric.buildActivity(MyFavoritesListActivity.class, intent).setup().get();
	}

	private static void tap(ListView list, int position) {
		// performItemClick needs a row view, so one is built from the adapter; the position
		// doubles as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void myPositionIsSavedWithItsCityOnceAndAnEmptyNameIsRefused() throws Exception {
		POIObject me = place("我的位置(精度30米)", "华美超市分店东北", null, 11633000, 3990500);
		FavoriteEditActivity editor = editorFromDetail(me);
		// The editor drops the accuracy suffix in parentheses and shows only 我的位置.
		assertEquals("我的位置", field(editor, R.id.favorite_editor_name));
		assertEquals("华美超市分店东北", field(editor, R.id.favorite_editor_address));
		// the city comes from the search host (tp=8) for the place's point
		POIObject asked = ReflectionHelpers.getField(editor, "mPOIObject");
		for (long end = System.currentTimeMillis() + 30000; asked.getRegionName() == null && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		}
		assertEquals("北京", asked.getRegionName());

		((EditText) editor.findViewById(R.id.favorite_editor_name)).setText(" ");
		editor.findViewById(R.id.favorite_editor_save).performClick();
		assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());
		assertEquals(0, saved().size());

		((EditText) editor.findViewById(R.id.favorite_editor_name)).setText("家");
		editor.findViewById(R.id.favorite_editor_save).performClick();
		assertEquals(editor.getString(R.string.favorite_collection_successful), ShadowToast.getTextOfLatestToast());
		// One row, holding the new name, the address unchanged, the region resolved from the host
		// and the original coordinates.
		assertEquals(1, saved().size());
		POIObject row = saved().get(0);
		assertEquals("家", row.getName());
		assertEquals("华美超市分店东北", row.getAddress());
		assertEquals("北京", row.getRegionName());
		assertEquals(3990500, row.getLat());
		assertEquals(11633000, row.getLon());
		// a later detail of a place not saved: its favourite button opens the editor, not the unsave dialog
		editorFromDetail(place("悦来酒家", "西城区安定路19号", "北京", 11630245, 3990556));

		// the same place under the same name again: the code says it is already saved
		POIDetailActivity.isADD = false;
		FavoriteEditActivity again = editorFromDetail(me);
		((EditText) again.findViewById(R.id.favorite_editor_name)).setText("家");
		// Clearing earlier dialogs makes the latest dialog the one that this save opens.
		ShadowDialog.reset();
		again.findViewById(R.id.favorite_editor_save).performClick();
		AlertDialog exists = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(exists);
		// The already-saved notice is the first list item of the dialog, and the row count stays
		// at 1.
		assertEquals("该地点已经收藏过了", exists.getListView().getAdapter().getItem(0).toString());
		assertEquals(1, saved().size());
	}

	@Test
	public void listShowsFavouritesAndRenrenPlacesAndOpensThem() throws Exception {
		// Dropping the database empties the event table, so the stored event is the only one the
		// list can find.
		RuntimeEnvironment.getApplication().deleteDatabase("renren");
		FavoriteProviderUtil.insertSuggestion(RuntimeEnvironment.getApplication(),
				place("长乐酒家", "朝阳区永和街308号", "北京", 11633847, 3987448), 1, -1);
		// a Renren event kept as its favourite detail screen keeps it
		ActivityPoiItem event = new ActivityPoiItem("pid42", "周末市集", "手作与美食", "朝阳区三里屯路19号", "http://www.renren.example/e/42",
				"周六上午开市", 300, 42L, 12, 1, 1, 0L, 0L, 0L, 0L, "人人", "", "", "", 116.455, 39.937, "市集", "活动", 0L, "", "", 0f, "");
		RenrenDBHelper helper = new RenrenDBHelper(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = helper.getWritableDatabase();
		// The event is stored as JSON keyed by its pid; tapping its favourite later starts the
		// event detail with that pid.
		db.execSQL(helper.insert(event.getPid(), RenrenJsonUtils.toRenrenAVJson(event)));
		db.close();
		// The same event, converted to a POIObject with region 北京, is also stored as a favourite,
		// so the list has two rows.
		POIObject renren = PoiTransferUtil.transferRenrenPoiToOur(event);
		renren.setRegionName("北京");
		FavoriteProviderUtil.insertSuggestion(RuntimeEnvironment.getApplication(), renren, 1, -1);

		MyFavoritesListActivity list = openList();
		ListView rows = (ListView) list.findViewById(R.id.lv_favorites_list);
		assertEquals(2, rows.getAdapter().getCount());
		View first = rows.getAdapter().getView(0, null, rows);
		// Rows are numbered from 1 as "n.[city]name", newest first: the event, inserted last, is
		// row 1.
		assertEquals("1.[北京]周末市集", ((TextView) first.findViewById(R.id.text1)).getText().toString());
		View second = rows.getAdapter().getView(1, null, rows);
		assertEquals("2.[北京]长乐酒家", ((TextView) second.findViewById(R.id.text1)).getText().toString());
		assertEquals("朝阳区永和街308号", ((TextView) second.findViewById(R.id.text2)).getText().toString());

		tap(rows, 1);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(POIDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail gets the list's class name under the empty-string key, together with the
		// stored POI.
		assertEquals("MyFavoritesListActivity", detail.getStringExtra(""));
		assertEquals("长乐酒家", ((POIObject) detail.getSerializableExtra("poi")).getName());

		// The event row starts the event detail instead of POIDetailActivity, passing the pid and
		// name from the stored event.
		tap(rows, 0);
		Intent av = shadowOf(list).getNextStartedActivity();
		assertEquals(RenrenActivityDetailActivity.class.getName(), av.getComponent().getClassName());
		assertEquals("pid42", av.getStringExtra("av_pid"));
		assertEquals("周末市集", av.getStringExtra("av_name"));
	}

	@Test
	public void editingAFavouriteRenamesItsRow() throws Exception {
		FavoriteProviderUtil.insertSuggestion(RuntimeEnvironment.getApplication(),
				place("悦来酒家", "西城区安定路19号", "北京", 11630245, 3990556), 1, -1);
		// the editor's edit entry (from = BUNDLE_KEY_EDIT) with the stored favourite
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FavoriteEditActivity.class);
		// BUNDLE_KEY_EDIT selects edit mode: saving updates the stored row in place, so there is
		// still one row, with address and region kept.
		intent.putExtra(FavoriteEditActivity.BUNDLE_KEY_FORM, FavoriteEditActivity.BUNDLE_KEY_EDIT);
		intent.putExtra(FavoriteEditActivity.BUNDLE_KEY_POIOBJECT, saved().get(0));
		FavoriteEditActivity editor = Robolectric.buildActivity(FavoriteEditActivity.class, intent).setup().get();
		assertEquals("悦来酒家", field(editor, R.id.favorite_editor_name));
		((EditText) editor.findViewById(R.id.favorite_editor_name)).setText("周五聚餐");
		editor.findViewById(R.id.favorite_editor_save).performClick();
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, saved().size());
		assertEquals("周五聚餐", saved().get(0).getName());
		assertEquals("西城区安定路19号", saved().get(0).getAddress());
		assertEquals("北京", saved().get(0).getRegionName());
	}

	@Test
	public void deletingSomeThenAllLeavesTheListEmpty() throws Exception {
		String[] names = { "鸿运酒家", "明珠酒家", "春晖酒家" };
		for (int i = 0; i < names.length; i++) {
			FavoriteProviderUtil.insertSuggestion(RuntimeEnvironment.getApplication(),
					place(names[i], "西城区", "北京", 11631000 + i * 1000, 3990000 + i * 1000), 1, -1);
		}
		// The controller is kept so that the list can be paused and resumed after the deletions.
		ActivityController<MyFavoritesListActivity> listController = Robolectric.buildActivity(MyFavoritesListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyFavoritesListActivity.class)).setup();
		MyFavoritesListActivity list = listController.get();
		list.findViewById(R.id.btn_edit).performClick();
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertEquals(MyFavoritesDeleteActivity.class.getName(), edit.getComponent().getClassName());
		MyFavoritesDeleteActivity delete = Robolectric.buildActivity(MyFavoritesDeleteActivity.class, edit).setup().get();
		ListView rows = (ListView) delete.findViewById(R.id.lv_my_favorites_list);
		assertEquals(3, rows.getAdapter().getCount());

		// nothing chosen
		delete.findViewById(R.id.btn_delete).performClick();
		assertEquals("请选择要删除的收藏", ShadowToast.getTextOfLatestToast());

		// the newest one (first row)
		tap(rows, 0);
		delete.findViewById(R.id.btn_delete).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets work queued by the confirm click run before the store and
		// adapter are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, saved().size());
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("明珠酒家", saved().get(0).getName());

		// all that is left: the screen goes back
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			rows.setItemChecked(i, false);
		}
		tap(rows, 0);
		tap(rows, 1);
		delete.findViewById(R.id.btn_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, saved().size());
		// Deleting every remaining row finishes the delete screen.
		assertTrue(delete.isFinishing());

		// back on the list (the delete screen on top of it while it pauses): nothing left to show
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		// The shadow activity manager reports the delete screen as the top task with the list
		// below it, and the list is then paused and resumed with those tasks in place.
		top.topActivity = new ComponentName(delete, MyFavoritesDeleteActivity.class);
		ActivityManager.RunningTaskInfo below = new ActivityManager.RunningTaskInfo();
		below.topActivity = new ComponentName(list, MyFavoritesListActivity.class);
		shadowOf((ActivityManager) list.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(top, below));
		listController.pause().resume();
		// With nothing stored, the list view is hidden, the no-info text is shown and the list has
		// no adapter.
		assertEquals(View.GONE, list.findViewById(R.id.lv_favorites_list).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.tv_no_info).getVisibility());
		assertNull(((ListView) list.findViewById(R.id.lv_favorites_list)).getAdapter());
	}
}
