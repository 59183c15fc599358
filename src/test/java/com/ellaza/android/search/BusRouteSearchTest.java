package com.ellaza.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.graphics.Point;

import com.ellaza.android.search.bus.BusLineObject;
import com.ellaza.android.search.bus.BusSearcher;
import com.ellaza.android.search.bus.BusSearcherImpl;
import com.ellaza.android.search.bus.TransferObject;
import com.ellaza.android.search.route.RouteObject;
import com.ellaza.android.search.route.RouteObject.SegInfo;
import com.ellaza.android.search.route.RouteSearcher;
import com.ellaza.android.search.route.RouteSearcherImpl;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BusRouteSearchTest {
	// near the first stop of 1路, and near the north end of 2路 (北京)
	private static final int O_LAT = 3989100, O_LON = 11630050, D_LAT = 3991950, D_LON = 11633080;

	private Context context;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		context = RuntimeEnvironment.getApplication();
	}

	private BusSearcher bus(Answer a) {
		BusSearcher searcher = new BusSearcherImpl(context);
		searcher.setOnResultListener(a);
		return searcher;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void transferPlansConnectTheTwoPoints() throws Exception {
		Answer plans = new Answer();
		bus(plans).searchTransfer("北京", O_LAT, O_LON, D_LAT, D_LON, BusSearcherImpl.TYPE_LESSCHANGE);
		List<TransferObject> list = (List<TransferObject>) plans.await().result;
		assertEquals(100, plans.type);
		assertFalse(list.isEmpty());
		TransferObject plan = list.get(0);
		assertTrue(plan.getDistance() > 0);

		Answer detail = new Answer();
		bus(detail).searchTransferDetail(plan.getLink(), "起点", "终点", 800, 480);
		RouteObject route = (RouteObject) detail.await().result;
		assertEquals(104, detail.type);
		List<SegInfo> segs = route.getSegInfos();
		assertEquals(4, segs.get(0).getAction());
		assertEquals(new Point(O_LON, O_LAT), segs.get(0).getActPoint());
		assertEquals(5, segs.get(segs.size() - 1).getAction());
		assertEquals(new Point(D_LON, D_LAT), segs.get(segs.size() - 1).getActPoint());
		// walk to the first stop, ride, get off where the next ride starts, ..., walk to the end
		List<String> lines = new ArrayList<String>(Arrays.asList(plan.getName().split("→")));
		Point at = new Point(O_LON, O_LAT);
		for (SegInfo seg : segs.subList(1, segs.size() - 1)) {
			if (seg.getAction() != 3) {
				assertEquals(seg.getInfo(), at, seg.getPath().get(0));
				at = seg.getPath().get(seg.getPath().size() - 1);
			}
			if (seg.getAction() == 0) {
				assertTrue(seg.getInfo(), seg.getInfo().contains(lines.remove(0)));
			}
		}
		assertTrue(lines.isEmpty());
		assertEquals(new Point(D_LON, D_LAT), at);
	}

	@Test
	public void lineDetailListsItsStopsInOrder() throws Exception {
		Answer a = new Answer();
		bus(a).searchLineDetailByLine("1路", "北京", 800, 480);
		BusLineObject line = (BusLineObject) a.await().result;
		assertEquals(102, a.type);
		List<String> stops = new ArrayList<String>();
		for (String stop : line.getTurnDetail().split(";")) {
			stops.add(stop.split("@")[0]);
		}
		assertEquals(Arrays.asList("光华路文昌路口", "光华路育才街口", "光华路兴业大街口", "光华路和平路口", "光华路长青路口"), stops);
		assertTrue(line.getDetail().startsWith("1路"));
		assertTrue(line.getCenterLon() > 11630000 && line.getCenterLat() > 3980000);

		Answer unknown = new Answer();
		bus(unknown).searchLineDetailByLine("999路", "北京", 800, 480);
		assertEquals(200, unknown.await().code);
		assertNull(((BusLineObject) unknown.result).getDetail());
	}

	@Test
	public void drivingAndWalkingRoutesRunFromOriginToDestination() throws Exception {
		for (int style : new int[] { RouteSearcherImpl.STYLE_FASTEST, RouteSearcherImpl.STYLE_PEDESTRIAN }) {
			Answer a = new Answer();
			RouteSearcher searcher = new RouteSearcherImpl(context);
			searcher.setOnResultListener(a);
			searcher.searchRoute(null, "起点", "终点", O_LAT, O_LON, D_LAT, D_LON, style, 800, 480);
			RouteObject route = (RouteObject) a.await().result;
			assertEquals(200, a.type);
			List<Point> path = route.getLinePath();
			assertEquals(new Point(O_LON, O_LAT), path.get(0));
			assertEquals(new Point(D_LON, D_LAT), path.get(path.size() - 1));
			List<SegInfo> segs = route.getSegInfos();
			assertTrue(segs.size() > 3);
			assertEquals(4, segs.get(0).getAction());
			assertEquals(5, segs.get(segs.size() - 1).getAction());
			assertEquals(new Point(D_LON, D_LAT), segs.get(segs.size() - 2).getActPoint());
			assertTrue(route.getDis() > 3);
			for (SegInfo seg : segs.subList(1, segs.size() - 1)) {
				assertTrue(seg.getInfo(), seg.getInfo().contains(style == RouteSearcherImpl.STYLE_PEDESTRIAN ? "步行" : "行驶"));
			}
		}
	}

	@Test
	public void feedbackIsAccepted() throws Exception {
		Answer a = new Answer();
		RouteSearcher searcher = new RouteSearcherImpl(context);
		searcher.setOnResultListener(a);
		searcher.searchOpinionFeedback("1", "android", "robolectric", "15", "", "", "1.0", "", "2", "线路报错", "北京", "", "",
				"1路 站名有误", "", "", "1");
		assertEquals(221, a.await().type);
		assertEquals(200, a.code);
	}
}
