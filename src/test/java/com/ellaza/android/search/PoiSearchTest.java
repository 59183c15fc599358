package com.ellaza.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.ellaza.android.search.comment.CommentObject;
import com.ellaza.android.search.comment.CommentSearcher;
import com.ellaza.android.search.comment.CommentSearcherImpl;
import com.ellaza.android.search.geocode.InverseGecodeObject;
import com.ellaza.android.search.geocode.InverseGeocodeSearcher;
import com.ellaza.android.search.geocode.InverseGeocodeSearcherImpl;
import com.ellaza.android.search.poi.POIObject;
import com.ellaza.android.search.poi.POISearcher;
import com.ellaza.android.search.poi.POISearcherImpl;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PoiSearchTest {
	private Context context;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		context = RuntimeEnvironment.getApplication();
	}

	@SuppressWarnings("unchecked")
	private List<POIObject> keyword(int page) throws Exception {
		Answer a = new Answer();
		POISearcher searcher = new POISearcherImpl(context);
		searcher.setOnResultListener(a);
		// as SearchListResultActivity calls it: (PAGE_SIZE, page number)
		searcher.searchPoiByKeyword("超市", "北京", 0, 0, 5, page, "0");
		assertEquals(1, a.await().type);
		assertEquals(200, a.code);
		return (List<POIObject>) a.result;
	}

	@Test
	public void keywordSearchPagesThroughTheCity() throws Exception {
		List<POIObject> first = keyword(1);
		List<POIObject> second = keyword(2);
		assertEquals(5, first.size());
		assertEquals(5, second.size());
		Set<String> nids = new HashSet<String>();
		for (POIObject poi : first) {
			nids.add(poi.getNid());
		}
		for (POIObject poi : second) {
			assertFalse(nids.contains(poi.getNid()));
			assertEquals(first.get(0).getTotalCount(), poi.getTotalCount());
		}
		assertTrue(first.get(0).getTotalCount() > 10);
		for (List<POIObject> page : new List[] { first, second }) {
			for (POIObject poi : page) {
				assertEquals("北京", poi.getCity());
				assertTrue(poi.getName() + "/" + poi.getType(), poi.getName().contains("超市") || poi.getType().contains("超市"));
				assertTrue(poi.getLon() > 11600000 && poi.getLat() > 3900000);
			}
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void searchAroundAPointComesInDistanceOrder() throws Exception {
		Answer a = new Answer();
		POISearcher searcher = new POISearcherImpl(context);
		searcher.setOnResultListener(a);
		searcher.searchNearPoiByLatLon("", "北京", "110", 3989000, 11633000, 10, 1, "0");
		List<POIObject> list = (List<POIObject>) a.await().result;
		assertEquals(2, a.type);
		assertTrue(list.size() > 3);
		float last = 0;
		for (POIObject poi : list) {
			assertEquals("中餐馆", poi.getType());
			assertTrue(poi.getDistance() >= last);
			last = poi.getDistance();
		}
		assertTrue(last <= 5000);
	}

	@Test
	public void reverseGeocodingNamesTheNearestRoadAndCity() throws Exception {
		Answer a = new Answer();
		InverseGeocodeSearcher searcher = new InverseGeocodeSearcherImpl(context);
		searcher.setOnResultListener(a);
		// 30 (1e-5 degrees) north of 光华路, half way between two crossings
		searcher.getInverseGeocding(3989030, 11632250);
		InverseGecodeObject geo = (InverseGecodeObject) a.await().result;
		assertEquals(201, a.type);
		assertEquals("北京", geo.getCity());
		assertEquals("北京市", geo.getProvince());
		assertEquals("光华路", geo.getRoadName());
		assertEquals("北", geo.getRoadDirection());
		assertEquals(33, geo.getRoadDistance());
		assertNotNull(geo.getPoiName());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void addedCommentIsReadBack() throws Exception {
		CommentSearcher searcher = new CommentSearcherImpl(context);
		Answer added = new Answer();
		searcher.setOnResultListener(added);
		searcher.addComment("100017", "0", 4f, "000000000000000", "", "菜好吃，上菜快");
		assertEquals(203, added.await().type);
		assertEquals(1, ((CommentObject) added.result).getCommentState());

		Answer list = new Answer();
		searcher.setOnResultListener(list);
		searcher.searchCommentList("100017", 1, 10);
		List<CommentObject> comments = (List<CommentObject>) list.await().result;
		assertEquals(1, comments.size());
		assertEquals("菜好吃，上菜快", comments.get(0).getContent());
		assertEquals(4f, comments.get(0).getPoiCent(), 0);

		Answer cent = new Answer();
		searcher.setOnResultListener(cent);
		searcher.searchCommentByNid("100017");
		assertEquals(1, ((CommentObject) cent.await().result).getCount());
	}

	@Test
	public void refusedAndEmptyAnswersReachTheListener() throws Exception {
		// a negative coordinate does not encode: the stand-in refuses it, the retry too
		StubServer.clearReceived();
		Answer bad = new Answer();
		InverseGeocodeSearcher geocoder = new InverseGeocodeSearcherImpl(context);
		geocoder.setOnResultListener(bad);
		geocoder.getInverseGeocding(-1, -1);
		assertEquals(400, bad.await().code);
		assertEquals(2, StubServer.received("src.wireless.maps.example").size());

		Answer none = new Answer();
		POISearcher searcher = new POISearcherImpl(context);
		searcher.setOnResultListener(none);
		searcher.searchPoiById("1", "北京");
		assertEquals(0, none.await().type);
		assertEquals(200, none.code);
		assertNull(none.result);
	}
}
