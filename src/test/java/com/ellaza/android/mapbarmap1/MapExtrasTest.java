/*
 * Robolectric tests of what the main map runs beside its screens. These cover icon layers chosen
 * in ImageReaderActivity and filled from the StubServer's answers, and the bubble of a tapped
 * hotel icon. They also cover the screenshot and share flow with and without storage, the running
 * notification posted on HOME or screen off once LockActionService is started, and the fetching,
 * caching and retrying of map tiles. Each test starts from MainMap.reset and MainMap.start and
 * makes progress by idling the looper and refreshing the renderer, so that GLFrames draws frames.
 * The tile tests read the requests the StubServer has received and clear them between steps, so
 * each check sees only the requests made since the previous one.
 */
package com.ellaza.android.mapbarmap1;

import static com.ellaza.android.mapbarmap1.MainMap.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Point;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.search.POIDetailActivity;
import com.ellaza.android.maps.GLMapRenderer;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.WebOverlayManager;
import com.ellaza.android.share.constant.Configs;
import com.ellaza.android.share.view.ShareDialogActivity;
import com.ellaza.android.web.WebOverlayGroup;

import stubserver.StubServer;

/**
 * What the main map starts beside the other screens: the web icon layers, the screenshot share,
 * the running notification and the map's tiles.
 */
@RunWith(RobolectricTestRunner.class)
public class MapExtrasTest {
	@Before
	public void reset() throws Exception {
		MainMap.reset();
	}

	@After
	public void settle() throws InterruptedException {
		// 1.5 s of looper time after each test lets pending work finish before the next reset.
		idle(1500);
	}

	/** The icons of the layer's cells that the extra-layer stand-in has answered, by name. */
	private static List<String> shownIcons(MapViewActivity activity, WebOverlayManager.PWebOverlayType type)
			throws InterruptedException {
		// The wait comes first, so every call also gives the layers 1.5 s to load. The groups map
		// is read by reflection and walked while holding its monitor.
		idle(1500);
		Map<String, WebOverlayGroup> groups = ReflectionHelpers.getField(activity.getMapView().getWebOverlayManager(),
				"groups");
		List<String> names = new ArrayList<String>();
		synchronized (groups) {
			for (WebOverlayGroup group : groups.values()) {
				// The loop condition skips null groups and groups of other types; titles are added
				// in the order the groups and their items come.
				for (int i = 0; group != null && group.getType() == type && i < group.size(); i++) {
					names.add(group.getItem(i).getTitle());
				}
			}
		}
		return names;
	}

	/** Runs the looper until the layer shows the icon (shown) or no icon at all (name null). */
	private static void waitForIcons(MapViewActivity activity, WebOverlayManager.PWebOverlayType type, String name)
			throws InterruptedException {
		// Each shownIcons call idles 1.5 s, so the check repeats about every 1.5 s of looper time
		// until 30 s of wall time pass. After that it just returns, and the callers assert
		// afterwards.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			List<String> icons = shownIcons(activity, type);
			// A null name waits for the layer to be empty; any other name waits for that title to
			// be among the icons.
			if (name == null ? icons.isEmpty() : icons.contains(name)) {
				return;
			}
		}
	}

	/** Draws frames until the tile stand-in has been asked for the tile (kept for tileRequests). */
	private static void framesUntil(GLMapRenderer renderer, String tile) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		// Received requests are not cleared here, so a later tileRequests call still returns the
		// one waited for.
		while (!requested(tile) && System.currentTimeMillis() < end) {
			frames(renderer, 1);
		}
	}

	private static boolean requested(String tile) {
		// Tile requests may go to any of the four tile hosts, so all of them are searched.
		for (String host : Arrays.asList("wimg1.maptiles.example", "wimg2.maptiles.example",
				"wimg3.maptiles.example", "img.maptiles.example")) {
			for (StubServer.Received r : StubServer.received(host)) {
				// A null tile matches any request whose uri starts with /kvf/; otherwise the uri
				// must match exactly.
				if (tile == null ? r.uri.startsWith("/kvf/") : r.uri.equals(tile)) {
					return true;
				}
			}
		}
		return false;
	}

	private static ImageReaderActivity openLayers(MapViewActivity activity) {
		// The click only records the start of the layers screen; the activity is built from that
		// intent and set up here.
		activity.findViewById(R.id.btn_imagereader).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageReaderActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ImageReaderActivity.class, intent).setup().get();
	}

	@Test
	public void checkedLayersShowTheirIconsAndTheChoiceIsKept() throws Exception {
		MapViewActivity activity = MainMap.start();
		ImageReaderActivity layers = openLayers(activity);
		// Clicking the rows toggles the gas and hotel checkboxes; OK applies the choice and
		// finishes the screen.
		layers.findViewById(R.id.ll_gas).performClick();
		layers.findViewById(R.id.ll_hotel).performClick();
		layers.findViewById(R.id.btn_image_reader_ok).performClick();
		assertTrue(layers.isFinishing());
		waitForIcons(activity, WebOverlayManager.PWebOverlayType.GreaseType, "安定门加油站");
		waitForIcons(activity, WebOverlayManager.PWebOverlayType.HotelType, "王府井饭店");
		// The choice is kept in the default preferences, and the screen reads it back when opened
		// again.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("cb_gas_checked", false));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("cb_hotel_checked", false));
		assertTrue(shownIcons(activity, WebOverlayManager.PWebOverlayType.GreaseType).contains("安定门加油站"));
		assertTrue(shownIcons(activity, WebOverlayManager.PWebOverlayType.HotelType).contains("王府井饭店"));

		// the screen opens with the kept choice; unchecking the gas layer removes its icons
		layers = openLayers(activity);
		assertTrue(((CheckBox) layers.findViewById(R.id.cb_gas)).isChecked());
		assertTrue(((CheckBox) layers.findViewById(R.id.cb_hotel)).isChecked());
		// A second click on the gas row unchecks it.
		layers.findViewById(R.id.ll_gas).performClick();
		layers.findViewById(R.id.btn_image_reader_ok).performClick();
		waitForIcons(activity, WebOverlayManager.PWebOverlayType.GreaseType, null);
		assertTrue(shownIcons(activity, WebOverlayManager.PWebOverlayType.GreaseType).isEmpty());
		assertFalse(shownIcons(activity, WebOverlayManager.PWebOverlayType.HotelType).isEmpty());

		// the gas-price button of the map's tools toggles the gas layer too
		activity.findViewById(R.id.btn_youlaopo).performClick();
		waitForIcons(activity, WebOverlayManager.PWebOverlayType.GreaseType, "建国门加油站");
		assertTrue(shownIcons(activity, WebOverlayManager.PWebOverlayType.GreaseType).contains("建国门加油站"));
	}

	@Test
	public void aTappedHotelIconShowsItsBubbleAboveItAndTheBubbleOpensTheDetail() throws Exception {
		MapViewActivity activity = MainMap.start();
		GLMapRenderer renderer = MainMap.renderer(activity);
		GeoPoint hotel = new GeoPoint(39914000, 116410000); // h2001 of stubs/server/extralayer.txt
		// Centre and zoom are set before the hotel layer is turned on, so its icons are loaded
		// around the hotel.
		activity.getMapController().setCenter(hotel);
		activity.getMapController().setZoom(12);
		ImageReaderActivity layers = openLayers(activity);
		layers.findViewById(R.id.ll_hotel).performClick();
		layers.findViewById(R.id.btn_image_reader_ok).performClick();
		waitForIcons(activity, WebOverlayManager.PWebOverlayType.HotelType, "王府井饭店");
		// A fresh frame brings the projection up to date with the new centre before the hotel is
		// converted to pixels.
		renderer.refresh();
		idle(100);
		Point p = activity.getMapView().getProjection().toPixels(hotel, null);
		View map = activity.getMapView().getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// inside the icon, which stands above its point
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 10, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 10, 0));
		// 200 ms lets the map show the bubble for the tapped icon.
		idle(200);
		TextView title = (TextView) activity.getMapView().findViewById(R.id.map_bubble_title);
		assertEquals("王府井饭店", title.getText().toString());
		assertEquals("￥680", ((TextView) activity.getMapView().findViewById(R.id.map_bubble_price)).getText().toString());
		View bubble = (View) title.getParent();
		assertEquals(View.VISIBLE, bubble.getVisibility());
		// The bubble's horizontal centre must lie within 10 pixels of the point, and its bottom
		// must be above the point. For example, with the point at x 240, left 180 and right 310
		// pass, since (180 + 310) / 2 = 245.
		assertEquals(p.x, (bubble.getLeft() + bubble.getRight()) / 2, 10);
		assertTrue(bubble.getTop() + " " + p.y, bubble.getBottom() < p.y);

		// Clicking the bubble opens the hotel's detail, whose poi carries its nid and name.
		bubble.performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(POIDetailActivity.class.getName(), detail.getComponent().getClassName());
		POIObject poi = (POIObject) detail.getSerializableExtra("poi");
		assertEquals("h2001", poi.getNid());
		assertEquals("王府井饭店", poi.getName());
	}

	@Test
	public void screenshotButtonOpensTheShareDialogWithTheSavedImage() throws Exception {
		MapViewActivity activity = MainMap.start();
		GLMapRenderer renderer = MainMap.renderer(activity);
		activity.findViewById(R.id.btn_screenshot).performClick();
		Intent shot = null;
		// A frame is requested every 50 ms of looper time until ScreenShotActivity has been
		// started or 30 s of wall time pass.
		for (long end = System.currentTimeMillis() + 30000; shot == null && System.currentTimeMillis() < end;) {
			renderer.refresh();
			idle(50);
			shot = shadowOf(activity).getNextStartedActivity();
		}
		assertNotNull(shot);
		assertEquals(ScreenShotActivity.class.getName(), shot.getComponent().getClassName());

		ScreenShotActivity screen = Robolectric.buildActivity(ScreenShotActivity.class, shot).setup().get();
		ImageView image = (ImageView) screen.findViewById(R.id.iv_screenshot);
		// Frames keep coming until the screen's image has a drawable, which must then be a
		// BitmapDrawable.
		for (long end = System.currentTimeMillis() + 30000; image.getDrawable() == null && System.currentTimeMillis() < end;) {
			renderer.refresh();
			idle(50);
		}
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
		screen.findViewById(R.id.btn_share).performClick();
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(ShareDialogActivity.class.getName(), share.getComponent().getClassName());
		// getIntExtra returns 0 only when the extra is missing, so 22 shows the share type was
		// set.
		assertEquals(22, share.getIntExtra(Configs.EXTRA_RENREN_SHARE_TYPE, 0));
		String path = share.getStringExtra(Configs.EXTRA_FILE_PATH);
		assertTrue(path.startsWith("/sdcard/mapbar/share/mapBarMapShare"));
		// the test's GL reads blank pixels, saved as a PNG
		assertTrue(new File(path).length() > 0);
	}

	@Test
	public void withoutAStorageCardTheScreenshotIsRefused() throws Exception {
		MapViewActivity activity = MainMap.start();
		GLMapRenderer renderer = MainMap.renderer(activity);
		// Storage is made removed only after start, since reset had it mounted for start-up.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		activity.findViewById(R.id.btn_screenshot).performClick();
		String refused = activity.getString(R.string.toast_softshare_sharefail);
		// Frames keep being drawn until the refusing toast is the latest or 30 s pass, and no
		// activity may have been started.
		for (long end = System.currentTimeMillis() + 30000; !refused.equals(ShadowToast.getTextOfLatestToast())
				&& System.currentTimeMillis() < end;) {
			renderer.refresh();
			idle(50);
		}
		assertEquals("没有可用的存储卡，无法分享截图", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * The shadow ActivityManager lists the launcher's task first, then one task for each given
	 * class, in order, with that class on top.
	 */
	private static void tasks(Context context, Class<?>... below) {
		List<ActivityManager.RunningTaskInfo> list = new ArrayList<ActivityManager.RunningTaskInfo>();
		ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
		home.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		list.add(home);
		for (Class<?> c : below) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.topActivity = new ComponentName(context, c);
			list.add(task);
		}
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(list);
	}

	@Test
	public void homeAndScreenOffPostTheRunningNotification() throws Exception {
		ActivityController<MapViewActivity> controller = MainMap.start(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER));
		MapViewActivity activity = controller.get();
		MapApplication app = (MapApplication) activity.getApplication();
		// Starting the map starts LockActionService; the service is built from that intent and
		// sent a start command as a device would.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LockActionService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(LockActionService.class, started).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

		// HOME while the device lists only the map's own task (Android 5+ may leave the launcher out)
		ActivityManager.RunningTaskInfo own = new ActivityManager.RunningTaskInfo();
		own.topActivity = new ComponentName(activity, MapViewActivity.class);
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(own));
		// This HOME press only has to be handled without error; nothing is checked after it.
		activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		idle(100);

		// HOME: the launcher comes in front of the map
		tasks(activity, MapViewActivity.class);
		activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		idle(100);
		// After HOME with the launcher in front, the notification is posted, the app is marked
		// hung up, and its content intent brings back the map.
		Notification running = shadowOf(nm).getNotification(110);
		assertNotNull(running);
		assertTrue(app.isHangUp());
		assertEquals("地图正在运行，点击返回", shadowOf(running).getContentText().toString());
		running.contentIntent.send();
		Intent back = shadowOf(app).getNextStartedActivity();
		assertEquals(MapViewActivity.class.getName(), back.getComponent().getClassName());

		// screen on clears the suspended mark; screen off over the screenshot screen brings that back
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle(100);
		assertFalse(app.isHangUp());
		// Cancelled so the next lookup sees only what screen off posts.
		nm.cancelAll();
		// The screenshot screen is listed above the map now, so the notification's intent must
		// start it rather than the map.
		tasks(activity, ScreenShotActivity.class, MapViewActivity.class);
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle(100);
		assertTrue(app.isHangUp());
		shadowOf(nm).getNotification(110).contentIntent.send();
		assertEquals(ScreenShotActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// another reason than HOME (the recent apps) posts nothing
		nm.cancelAll();
		activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
		idle(100);
		assertNull(shadowOf(nm).getNotification(110));

		// leaving the app stops the service
		shadowOf(activity).clickMenuItem(R.id.main_options_menu_clean);
		// The clean menu item is clicked first; destroying the map afterwards must stop the
		// service.
		controller.pause().stop().destroy();
		assertEquals(LockActionService.class.getName(), shadowOf(app).getNextStoppedService().getComponent()
				.getClassName());
	}

	/** The tile requests the tile stand-in has received since the last call. */
	private static List<String> tileRequests() {
		// Collects the /kvf/ requests from all four hosts, then clears everything received from
		// every host, so the next call starts empty.
		List<String> uris = new ArrayList<String>();
		for (String host : Arrays.asList("wimg1.maptiles.example", "wimg2.maptiles.example",
				"wimg3.maptiles.example", "img.maptiles.example")) {
			for (StubServer.Received r : StubServer.received(host)) {
				if (r.uri.startsWith("/kvf/")) {
					uris.add(r.uri);
				}
			}
		}
		StubServer.clearReceived();
		return uris;
	}

	private static void frames(GLMapRenderer renderer, int n) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			// Each refresh asks GLFrames for a frame, and 100 ms of idling lets it be drawn.
			renderer.refresh();
			idle(100);
		}
	}

	@Test
	public void movingTheMapFetchesTheTilesOfTheViewOnce() throws Exception {
		MapViewActivity activity = MainMap.start();
		GLMapRenderer renderer = MainMap.renderer(activity);
		idle(1000);
		// Called only for its clearing, so that the tiles of start-up do not count.
		tileRequests();
		activity.getMapController().setCenter(new GeoPoint(39905000, 116330000));
		activity.getMapController().setZoom(12);
		idle(1000);
		frames(renderer, 5);
		// A tile uri is the level, then the x and y cells of the coordinates in 1e-5 degrees. Here
		// 11633000 / 500 = 23266, and 3990500 / 400 = 9976 in integer division, giving
		// /kvf/12/23266_9976.
		framesUntil(renderer, "/kvf/12/" + 11633000 / 500 + "_" + 3990500 / 400);
		List<String> first = tileRequests();
		assertFalse(first.isEmpty());
		// each tile once; level 12 cells are 500 x 400 (1e-5 degrees)
		assertEquals(first.size(), new java.util.HashSet<String>(first).size());
		assertTrue(first.contains("/kvf/12/" + 11633000 / 500 + "_" + 3990500 / 400));

		// elsewhere, then back: the tiles come from the tile cache, with no request
		activity.getMapController().setCenter(new GeoPoint(31230000, 121470000));
		idle(1000);
		frames(renderer, 5);
		framesUntil(renderer, null);
		assertFalse(tileRequests().isEmpty());
		activity.getMapController().setCenter(new GeoPoint(39905000, 116330000));
		idle(1000);
		frames(renderer, 5);
		assertTrue(tileRequests().isEmpty());

		// traffic on: the traffic tiles of the view are fetched as well
		activity.findViewById(R.id.btn_traffic).performClick();
		assertTrue(activity.getMapView().isTraffic());
		idle(500);
		frames(renderer, 5);
		// Traffic tiles use the tmc path with the same level and cells.
		framesUntil(renderer, "/kvf/tmc/12/" + 11633000 / 500 + "_" + 3990500 / 400);
		List<String> traffic = tileRequests();
		assertTrue(traffic.contains("/kvf/tmc/12/" + 11633000 / 500 + "_" + 3990500 / 400));

		// zooming in: the cells of the next level (250 x 200)
		activity.findViewById(R.id.btn_zoom_up).performClick();
		idle(1500);
		frames(renderer, 5);
		// Level 13 halves the cells: 11633000 / 250 = 46532 and 3990500 / 200 = 19952, each twice
		// its level 12 number.
		framesUntil(renderer, "/kvf/13/" + 11633000 / 250 + "_" + 3990500 / 200);
		framesUntil(renderer, "/kvf/tmc/13/" + 11633000 / 250 + "_" + 3990500 / 200);
		List<String> zoomed = tileRequests();
		assertTrue(zoomed.contains("/kvf/13/" + 11633000 / 250 + "_" + 3990500 / 200));
		assertTrue(zoomed.contains("/kvf/tmc/13/" + 11633000 / 250 + "_" + 3990500 / 200));
	}

	@Test
	public void aFailedTileIsAskedForAgain() throws Exception {
		MapViewActivity activity = MainMap.start();
		GLMapRenderer renderer = MainMap.renderer(activity);
		// at the pole the view reaches the cells beyond it, which the tile host does not have
		activity.getMapController().setCenter(new GeoPoint(89900000, 116330000));
		activity.getMapController().setZoom(4);
		idle(1000);
		frames(renderer, 5);
		// At level 4 a cell is 250000 wide in x, and 11633000 / 250000 = 46 in integer division,
		// so the uri waited for is /kvf/4/46_45.
		framesUntil(renderer, "/kvf/4/" + 11633000 / 250000 + "_45");
		// Clearing after the first request means the one awaited below is a second request for the
		// same tile.
		tileRequests();
		frames(renderer, 3);
		framesUntil(renderer, "/kvf/4/" + 11633000 / 250000 + "_45");
		List<String> again = tileRequests();
		assertTrue(again.contains("/kvf/4/" + 11633000 / 250000 + "_45"));
		// The tile in row 44 must not be asked for again after the clear, while the failed one is.
		assertFalse(again.contains("/kvf/4/" + 11633000 / 250000 + "_44"));
	}
}
