package com.ellaza.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ShapeDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.ellaza.android.web.PWebOverlayItem;

import stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest {

	/** A map screen as the app builds them: a MapActivity holding a MapView. */
	public static class TestMapActivity extends MapActivity {
		MapView mapView;
		boolean initialized;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mapView = new MapView(this, null);
			setContentView(mapView);
		}

		@Override
		public MapViewBase.OnLoadListener onLoadListener() {
			return new MapViewBase.OnLoadListener() {
				public void onInitialized(boolean success) {
					initialized = success;
				}

				public void onCanCoverCenter(boolean canCoverCenter) {
				}

				public void onAnnotationClicked(String name, int x, int y, int type) {
				}
			};
		}
	}

	/** Taps reach onTap(int) of the item hit. */
	static class TwoItemOverlay extends ItemizedOverlay<OverlayItem> {
		private final List<OverlayItem> items = new ArrayList<OverlayItem>();
		final List<OverlayItem> tapped = new ArrayList<OverlayItem>();

		TwoItemOverlay(GeoPoint a, GeoPoint b) {
			super(marker());
			items.add(new OverlayItem(a, "A", null));
			items.add(new OverlayItem(b, "B", null));
			populate();
		}

		private static ShapeDrawable marker() {
			ShapeDrawable d = new ShapeDrawable();
			d.setIntrinsicWidth(20);
			d.setIntrinsicHeight(30);
			return (ShapeDrawable) boundCenterBottom(d);
		}

		@Override
		protected OverlayItem createItem(int i) {
			return items.get(i);
		}

		@Override
		public int size() {
			return items.size();
		}

		@Override
		protected boolean onTap(int index) {
			tapped.add(items.get(index));
			return true;
		}
	}

	private TestMapActivity activity;
	private MapView mapView;
	private GLMapRenderer renderer;

	@Before
	public void startMapScreen() {
		activity = Robolectric.buildActivity(TestMapActivity.class).setup().get();
		mapView = activity.mapView;
		renderer = ((GLMapView) mapView.getChildAt(0)).getRenderer();
		frame();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Asks for a frame, which the GL thread's stand-in (GLFrames) draws a frame interval later. */
	private void frame() {
		renderer.refresh();
		shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
	}

	@Test
	public void mapActivityShowsItsMapOnTheRenderer() {
		assertTrue(mapView.getWidth() > 0);
		assertNotEquals(0, GLMapRenderer.glmap);
		assertTrue(activity.initialized);
	}

	@Test
	public void centringAndZoomingMoveTheProjection() {
		GeoPoint a = new GeoPoint(39900000, 116400000);
		GeoPoint b = new GeoPoint(39910000, 116410000);
		MapController controller = mapView.getController();
		Projection projection = mapView.getProjection();
		int cx = mapView.getWidth() / 2;
		int cy = mapView.getHeight() / 2;

		controller.setCenter(a);
		controller.setZoom(10);
		frame();
		Point pa = projection.toPixels(a, null);
		assertEquals(cx, pa.x, 1);
		assertEquals(cy, pa.y, 1);
		Point far = projection.toPixels(b, null);
		assertTrue(far.x > cx && far.y < cy);
		GeoPoint back = projection.fromPixels(far.x, far.y);
		assertEquals(b.getLatitudeE6(), back.getLatitudeE6(), 200);
		assertEquals(b.getLongitudeE6(), back.getLongitudeE6(), 200);

		controller.setZoom(11);
		frame();
		Point near = projection.toPixels(b, null);
		assertTrue(near.x - cx > far.x - cx);
		assertEquals(11, mapView.getZoomLevel());

		controller.setCenter(b);
		frame();
		Point pb = projection.toPixels(b, null);
		assertEquals(cx, pb.x, 1);
		assertEquals(cy, pb.y, 1);
	}

	private void tap(Point p) {
		long t = SystemClock.uptimeMillis();
		GLMapView glMapView = (GLMapView) mapView.getChildAt(0);
		glMapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		glMapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
	}

	@Test
	public void tapOnAnItemAnswersWithThatItemAndOnEmptyMapWithNone() {
		GeoPoint a = new GeoPoint(39900000, 116400000);
		GeoPoint b = new GeoPoint(39905000, 116405000);
		mapView.getController().setCenter(a);
		mapView.getController().setZoom(12);
		frame();
		// an overlay set on top gets taps before those added after it
		TwoItemOverlay overlay = new TwoItemOverlay(a, b);
		overlay.setOnTop(true);
		TwoItemOverlay below = new TwoItemOverlay(a, b);
		mapView.getOverlays().add(overlay);
		mapView.getOverlays().add(below);

		Point pb = mapView.getProjection().toPixels(b, null);
		// inside the marker, which stands above the item's point
		tap(new Point(pb.x, pb.y - 10));
		assertEquals(1, overlay.tapped.size());
		assertEquals("B", overlay.tapped.get(0).getTitle());
		assertEquals(0, below.tapped.size());

		tap(new Point(pb.x + 100, pb.y + 100));
		assertEquals(1, overlay.tapped.size());
		assertEquals(0, below.tapped.size());
	}

	@Test
	public void childViewFollowsItsMapPoint() {
		GeoPoint a = new GeoPoint(39900000, 116400000);
		mapView.getController().setCenter(a);
		frame();
		View bubble = new View(activity);
		bubble.setMinimumWidth(60);
		bubble.setMinimumHeight(20);
		mapView.addView(bubble, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, a, 0, -40, Gravity.CENTER));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(mapView.getWidth() / 2, (bubble.getLeft() + bubble.getRight()) / 2, 1);
		assertEquals(mapView.getHeight() / 2 - 40, (bubble.getTop() + bubble.getBottom()) / 2, 1);

		GeoPoint b = new GeoPoint(39905000, 116405000);
		mapView.getController().setCenter(b);
		frame();
		mapView.refreshChild(mapView.getCamera());
		shadowOf(Looper.getMainLooper()).idle();
		Point pa = mapView.getProjection().toPixels(a, null);
		assertEquals(pa.x, (bubble.getLeft() + bubble.getRight()) / 2, 1);
		assertEquals(pa.y - 40, (bubble.getTop() + bubble.getBottom()) / 2, 1);
	}

	@Test
	public void webLayerShowsTheServersIconsAndReportsATap() throws Exception {
		StubServer.start();
		GeoPoint hotel = new GeoPoint(39914000, 116410000); // h2001 of stubs/server/extralayer.txt
		mapView.getController().setCenter(hotel);
		mapView.getController().setZoom(12);
		frame();
		final List<PWebOverlayItem> clicked = new ArrayList<PWebOverlayItem>();
		WebOverlayManager web = mapView.getWebOverlayManager();
		web.setOnWebItemClickListener(new WebOverlayManager.SimpleOnWebItemClickListener() {
			public void onClick(WebOverlayManager.PWebOverlayType type, PWebOverlayItem item) {
				clicked.add(item);
			}
		});
		web.addWebOverlay(WebOverlayManager.PWebOverlayType.HotelType.setIconDrawable(TwoItemOverlay.marker()));

		Point p = mapView.getProjection().toPixels(hotel, null);
		p.y -= 10;
		// the cell arrives from the stand-in on a download thread
		for (int i = 0; i < 100 && clicked.isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			tap(p);
		}
		assertEquals(1, clicked.size());
		assertEquals("h2001", clicked.get(0).getPid());
		assertEquals("王府井饭店", clicked.get(0).getTitle());
		assertEquals("680", clicked.get(0).getInfo());
		assertNotNull(clicked.get(0).mAnnot);

		web.removeWebOverlay(WebOverlayManager.PWebOverlayType.HotelType);
		tap(p);
		assertEquals(1, clicked.size());
	}

	@Test
	public void myLocationOverlayReportsTheFix() {
		final MyLocationOverlay overlay = new MyLocationOverlay(activity, mapView);
		mapView.getOverlays().add(overlay);
		assertTrue(overlay.enableMyLocation());
		final List<GeoPoint> firstFix = new ArrayList<GeoPoint>();
		overlay.runOnFirstFix(new Runnable() {
			public void run() {
				firstFix.add(overlay.getMyLocation());
			}
		});
		assertNull(overlay.getMyLocation());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.915);
		fix.setLongitude(116.404);
		fix.setAccuracy(30);
		fix.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();

		GeoPoint me = overlay.getMyLocation();
		assertNotNull(me);
		assertEquals(39915000, me.getLatitudeE6());
		assertEquals(116404000, me.getLongitudeE6());
		assertEquals(30, overlay.getLastFix().getAccuracy(), 0.01);
		assertEquals(1, firstFix.size());
		assertEquals(39915000, firstFix.get(0).getLatitudeE6());
	}
}
