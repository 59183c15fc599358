/*
 * Runs MapNaviInputActivity under Robolectric and follows each way of choosing a destination to
 * the intent it starts for MapNaviActivity, checking that intent's name, address and lonlat. setUp
 * fakes Wi-Fi and GPS and clears earlier dialogs; start() enters with the navigation action and
 * idles for half a second. settle() waits for the city import thread, then pauses and stops the
 * screen without destroying it. The contacts test goes on to run MapNaviActivity itself, using
 * MapNaviActivityTest.fix and the same looper stepping.
 */
package com.ellaza.android.mapnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.mapbarmap1.CityActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.util.FavoriteProviderUtil;
import com.ellaza.android.mapbarmap1.util.SuggestionProviderUtil;
import com.ellaza.android.navi.MRouteInfo;
import com.ellaza.android.navi.NaviController;

import stubserver.StubServer;

/**
 * The navigation home, started from outside with its action (or without it, behind its terms),
 * choosing a destination by text, voice, contacts, favourites or recent ones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsStatusShadow.class)
public class MapNaviInputActivityTest {

	/** Robolectric has no contacts provider: this one holds one contact with a postal address. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Any uri other than the postal one answers a single contact with id "7".
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (uri.getPath().startsWith("/data/postals")) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.StructuredPostal.STREET,
						ContactsContract.CommonDataKinds.StructuredPostal.CITY, ContactsContract.CommonDataKinds.StructuredPostal.REGION });
				// Postal rows come back only for a selection ending in "= 7", that contact's id.
				// Any other id gets an empty cursor with the same columns.
				if (selection.endsWith("= 7")) {
					c.addRow(new Object[] { "长青路", "北京", null });
				}
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
			c.addRow(new Object[] { "7", "张明" });
			return c;
		}

		/**
		 * Only queries are answered; the other calls return null or 0.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * The screen under test, kept so settle() can stop it; null when a test never started one.
	 */
	private ActivityController<MapNaviInputActivity> controller;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Without this, dialogs from an earlier test could answer getLatestDialog.
		ShadowDialog.reset();
	}

	@After
	public void settle() throws InterruptedException {
		idle(500);
		// the screen imports the cities on its own thread; were it still at work, its rows would
		// go into the next test's database
		long end = System.currentTimeMillis() + 60000;
		while (importingCities() && System.currentTimeMillis() < end) {
			idle(100);
		}
		assertTrue("the cities' import did not end", !importingCities());
		// not destroyed: the screen's onDestroy ends the whole process (System.exit)
		if (controller != null) {
			controller.pause().stop();
		}
	}

	/**
	 * Same stepping as MapNaviActivityTest.idle: ms/50 rounds, each a 20 ms real sleep and 50 ms
	 * of looper time.
	 */
	static void idle(int ms) throws InterruptedException {
		for (int i = 0; i < ms / 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		}
	}

	/** SuggestionProviderUtil.saveCity's thread before it reaches its Looper.loop() (or its end). */
	private static boolean importingCities() {
		// Frames are read from the innermost outwards. Once a Looper loop frame is met, the frames
		// that called it are skipped, so a thread waiting in its loop does not count. A frame
		// above the loop that belongs to a SuggestionProviderUtil nested class still does.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if ("android.os.Looper".equals(frame.getClassName()) && frame.getMethodName().endsWith("loop")) {
					break;
				}
				// The "$" suffix matches only SuggestionProviderUtil's nested and anonymous
				// classes.
				if (frame.getClassName().startsWith(SuggestionProviderUtil.class.getName() + "$")) {
					return true;
				}
			}
		}
		return false;
	}

	/** Started from outside with the navigation action: no terms dialog. */
	private MapNaviInputActivity start() throws InterruptedException {
		controller = Robolectric.buildActivity(MapNaviInputActivity.class,
				new Intent("com.ellaza.android.intent.mapnavi")).setup();
		// Half a second of looper time for the screen's first work before the test goes on.
		idle(500);
		return controller.get();
	}

	private static void type(MapNaviInputActivity a, String text) {
		a.findViewById(R.id.btn_navi_des_input).performClick();
		((EditText) a.findViewById(R.id.navi_title_edit)).setText(text);
	}

	/** Waits for the result list to fill from the search host. */
	private static ListView results(MapNaviInputActivity a) throws InterruptedException {
		ListView list = (ListView) a.findViewById(R.id.lv_navi_result);
		long end = System.currentTimeMillis() + 30000;
		// Up to 30 s of real time for at least two rows. On a timeout the list is returned as it
		// is, and the caller's assertion fails.
		while ((list.getAdapter() == null || list.getAdapter().getCount() < 2) && System.currentTimeMillis() < end) {
			idle(100);
		}
		return list;
	}

	private static Intent tap(Activity a, ListView list, int row) {
		shadowOf(list).performItemClick(row);
		// Null when the click started nothing.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void withoutTheActionTheTermsComeFirstAndDecliningLeaves() throws Exception {
		// Empty preferences, so nothing saved by an earlier test changes what the screen shows
		// first.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
		controller = Robolectric.buildActivity(MapNaviInputActivity.class, new Intent()).setup();
		AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(terms);
		terms.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(100);
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void aTypedDestinationIsSearchedAndOneStartsNavigation() throws Exception {
		MapNaviInputActivity a = start();
		type(a, "酒店");
		a.findViewById(R.id.btn_navi_search).performClick();
		ListView list = results(a);
		assertTrue(list.getAdapter().getCount() > 1);
		// The first row's name, read through the adapter's own view, to compare with the started
		// intent.
		String name = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text1)).getText().toString();
		Intent navi = tap(a, list, 0);
		assertEquals(MapNaviActivity.class.getName(), navi.getComponent().getClassName());
		assertEquals(name, navi.getStringExtra("name"));
		// lonlat must be two whole numbers joined by a comma.
		assertTrue(navi.getStringExtra("lonlat").matches("\\d+,\\d+"));
	}

	@Test
	public void anEmptyDestinationShowsTheMessage() throws Exception {
		MapNaviInputActivity a = start();
		// Text of spaces only counts as empty.
		type(a, "  ");
		a.findViewById(R.id.btn_navi_search).performClick();
		assertEquals(a.getString(R.string.input_null), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void voiceInputSearchesWhatItHandsBack() throws Exception {
		MapNaviInputActivity a = start();
		a.findViewById(R.id.btn_navi_des_speak).performClick();
		Dialog voice = ShadowDialog.getLatestDialog();
		assertTrue(voice.isShowing());
		ViewGroup root = (ViewGroup) voice.findViewById(android.R.id.content);
		EditText words = find(root, EditText.class);
		words.setText("酒店");
		// The child at index 2 of the edit's parent holds the button that hands the words back to
		// the screen.
		find((ViewGroup) ((ViewGroup) words.getParent()).getChildAt(2), Button.class).performClick();
		assertEquals("酒店", ((EditText) a.findViewById(R.id.navi_title_edit)).getText().toString());
		a.findViewById(R.id.btn_navi_search).performClick();
		assertTrue(results(a).getAdapter().getCount() > 1);
	}

	@Test
	public void aContactsAddressIsSearchedByTheNavigation() throws Exception {
		// The provider is registered under the contacts authority before the screen starts, so the
		// screen's queries reach it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		MapNaviInputActivity a = start();
		a.findViewById(R.id.btn_navi_des_contact).performClick();
		idle(300);
		ListView list = (ListView) a.findViewById(R.id.lv_navi_result);
		assertEquals(a.getString(R.string.navi_des_cont), ((TextView) a.findViewById(R.id.tv_navi_result_title)).getText().toString());
		Intent navi = tap(a, list, 0);
		assertEquals("张明", navi.getStringExtra("name"));
		// The address puts the postal row's city before its street.
		assertEquals("北京长青路", navi.getStringExtra("address"));
		// the navigation looks the address up and routes from the user's fix to it
		ActivityController<MapNaviActivity> drive = Robolectric.buildActivity(MapNaviActivity.class, navi).setup();
		MapNaviActivityTest.fix(drive.get(), 11630600, 3986000);
		NaviController nc = NaviController.getInstance(drive.get());
		long end = System.currentTimeMillis() + 30000;
		while (nc.getRouteInfo() == null && System.currentTimeMillis() < end) {
			idle(100);
		}
		assertNotNull("no route", nc.getRouteInfo());
		// the last road of the way, before the few steps off it to the door
		String road = "";
		for (MRouteInfo.RouteSegInfo seg : nc.getRouteInfo().getSegInfos()) {
			road = seg.getCurRoadName().length() > 0 ? seg.getCurRoadName() : road;
		}
		assertEquals("长青路", road);
		// MapNaviActivity is destroyed here; only the input screen is left undestroyed.
		drive.pause().stop().destroy();
	}

	@Test
	public void aFavouriteIsNavigatedToAndFavouritesAreDeleted() throws Exception {
		POIObject fav = new POIObject();
		fav.setName("公司");
		fav.setAddress("北京兴业大街");
		fav.setLon(11633000);
		fav.setLat(3989000);
		// Inserted before the screen starts; getAlls later reads favourites back with the same 1
		// and -1.
		FavoriteProviderUtil.insertSuggestion(RuntimeEnvironment.getApplication(), fav, 1, -1);
		MapNaviInputActivity a = start();
		a.findViewById(R.id.btn_navi_des_fav).performClick();
		Intent favs = shadowOf(a).getNextStartedActivity();
		assertEquals(NaviFavoritesListActivity.class.getName(), favs.getComponent().getClassName());
		NaviFavoritesListActivity list = Robolectric.buildActivity(NaviFavoritesListActivity.class, favs).setup().get();
		Intent navi = tap(list, (ListView) list.findViewById(R.id.lv_favorites_list), 0);
		assertEquals("公司", navi.getStringExtra("name"));
		assertEquals("11633000,3989000", navi.getStringExtra("lonlat"));
		// delete it
		list = Robolectric.buildActivity(NaviFavoritesListActivity.class, favs).setup().get();
		list.findViewById(R.id.btn_edit).performClick();
		NaviFavoritesDeleteActivity del = Robolectric.buildActivity(NaviFavoritesDeleteActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) del.findViewById(R.id.lv_my_favorites_list);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.checkmark1).performClick();
		shadowOf(rows).performItemClick(0);
		del.findViewById(R.id.btn_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(200);
		// getAlls answers null, not an empty list, once no favourites are left.
		assertEquals(null, FavoriteProviderUtil.getAlls(RuntimeEnvironment.getApplication(), 1, -1));
	}

	@Test
	public void recentDestinationsAreKeptChosenAgainAndCleared() throws Exception {
		POIObject last = new POIObject();
		last.setName("和平路口");
		last.setLon(11634500);
		last.setLat(3989000);
		FavoriteProviderUtil.insertSuggestion(RuntimeEnvironment.getApplication(), last, 10, -1);
		MapNaviInputActivity a = start();
		ListView recent = (ListView) a.findViewById(R.id.lv_navi_recent);
		// Only the one recent destination inserted above.
		assertEquals(1, recent.getAdapter().getCount());
		Intent navi = tap(a, recent, 0);
		assertEquals("和平路口", navi.getStringExtra("name"));
		a.findViewById(R.id.tv_navi_recent_clear).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(200);
		// Success is seen only in the toast; the list itself is not checked.
		assertEquals(a.getString(R.string.recent_history_delete_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theCityComesFromCityActivityAndToMapShowsTheMap() throws Exception {
		MapNaviInputActivity a = start();
		a.findViewById(R.id.btn_navi_city).performClick();
		// Started for a result, and the reply is then given by hand with receiveResult.
		Intent city = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(CityActivity.class.getName(), city.getComponent().getClassName());
		shadowOf(a).receiveResult(city, Activity.RESULT_OK, new Intent().putExtra("CITY_RETURN_VALUE", "上海"));
		assertEquals("上海", ((TextView) a.findViewById(R.id.btn_navi_city)).getText().toString());
		a.findViewById(R.id.btn_navi_to_map).performClick();
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(MapNaviActivity.class.getName(), map.getComponent().getClassName());
		// showMap is the text "true", and city is read as a CharSequence.
		assertEquals("true", map.getStringExtra("showMap"));
		assertEquals("上海", map.getCharSequenceExtra("city").toString());
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View v, Class<T> type) {
		// Depth-first: the view itself comes first, then its children in order. The answer is null
		// when nothing matches.
		if (type.isInstance(v)) {
			return (T) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
