/*
 * Turns the data URI of an incoming Intent into map data for a subclass. The constructor picks a
 * parser by URI scheme, and each parser yields one of three things: POIObject points, phone or
 * message text, or a keyword to search. Points and text go straight to onResponseDataFromExternal
 * with a scheme code and an action flag. A keyword goes to the POI searcher, either at once when a
 * positive Location is known or after CellLocationProvider reports the first positive fix; search
 * results return through onResult and mHandler. Progress is reported through
 * onRequestStateChanged, and destroy stops location updates and clears the shared fields.
 */
package com.ellaza.android.ExternalInvoke;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.ellaza.android.location.CellLocationProvider;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.poi.POIObject;
import com.ellaza.android.search.poi.POISearcher;
import com.ellaza.android.search.poi.POISearcherImpl;
import com.ellaza.android.tools.Utils;
import com.ellaza.map.MapPoint;
import com.ellaza.android.mapbarmap1.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 外部接口调用基类 注意：该类只提供与其它应用交互的基本框架，对于相关的处理在子类中实现。
 */
public abstract class BaseExternalInvoke implements SearcherListener,
		LocationListener {

	public static final String TAG = "BaseExternalInvoke";

	/** 1.以下为外部调用的特征 ： */
	public static final int SCHEME_NULL = 1000;

	/**
	 * Scheme codes are stored in mScheme by parseExternalData, one per URI scheme it recognizes,
	 * and passed unchanged to onResponseDataFromExternal; SCHEME_NULL marks a URI whose scheme
	 * matched none of the branches.
	 */
	public static final int SCHEME_HTTP = 1001;

	public static final int SCHEME_GEO = 1002;

	public static final int SCHEME_ABGEO = 1003;

	public static final int SCHEME_ABDEST = 1004;

	public static final int SCHEME_ABFAVOR = 1005;

	public static final int SCHEME_MAPBARGEO = 1006;

	public static final int SCHEME_ABCALL = 1007;

	public static final int SCHEME_ABSMS = 1008;

	public static final int SCHEME_CONTENT = 1009;

	public static final int SCHEME_NAV = 1010;

	public static final int SCHEME_MAPBAR_NAVIGATION = 1011;

	public static final int SCHEME_GOOGLE_NAVIGATION = 1012;

	/** 2.以下为调用后的操作标志位： */
	public static final int FLAG_DEFAULT = 2000;

	/**
	 * Action flags go into mMethod; parseHttpTag replaces FLAG_DEFAULT with a route flag when an
	 * http link carries f=n, f=b or f=bd.
	 */
	public static final int FLAG_FAVOR = 2001;

	public static final int FLAG_ROUTE = 2002;

	public static final int FLAG_CALL = 2003;

	public static final int FLAG_SMS = 2004;

	public static final int FLAG_NAV = 2005;

	/**
	 * FLAG_ROUTE_FOOT and FLAG_ROUTE_DRIVER are picked from the st value of an f=n link: st=3
	 * gives foot, any other integer gives driver.
	 */
	public static final int FLAG_ROUTE_DRIVER = 2006;

	public static final int FLAG_ROUTE_BUSLINE = 2007;

	public static final int FLAG_ROUTE_BUSDETAIL = 2008;

	public static final int FLAG_ROUTE_FOOT = 2009;

	/**
	 * 3.对于网络连接状态：1.连接失败
	 */
	public static final int CONNECTION_FAILED = 100;

	/** 2.解析数据失败 */
	public static final int GET_DATA_ERROR = 101;

	/** 3.解析数据成功 */
	public static final int GET_DATA_SUCCEED = 102;

	/** 4.定位开始 */
	public static final int STATE_LOCATION_START = 3000;

	/** 5.定位结束 */
	public static final int STATE_LOCATION_END = 3001;

	/** 6.网络请求开始 */
	public static final int STATE_REQUEST_DATA_START = 3002;

	/** 7.网络请求结束 */
	public static final int STATE_REQUEST_DATA_END = 3003;

	/** POI搜索 */
	private POISearcher mPoiSearcher = null;

	private Context mContext = null;

	/** gps和联网定位 */
	private CellLocationProvider mCellLocationProvider = null;

	/**
	 * Last known position; searchKeyword only trusts it when both latitude and longitude are above
	 * zero, otherwise it starts a location request instead.
	 */
	private Location mLocation = null;

	/**
	 * Counts positive fixes taken by onLocationChanged; once it leaves 0, later fixes are ignored,
	 * so a keyword search is issued for one fix only.
	 */
	private int mLocationIndex = 0;

	/**
	 * Both may be filled by parsers (city and keyword fields of a link, a contact row) and are
	 * read later when the deferred search runs after a location fix.
	 */
	private String mCity = null, mKeyword = null;

	/**
	 * Current position in degrees times 100000, truncated to int, e.g. 28.203705 becomes 2820370;
	 * set by getMyPosition just before each search.
	 */
	private int mLat = 0, mLon = 0;

	/** 调用类型标志 */
	private int mScheme = 0;

	/** 调用后操作 */
	private int mMethod = 0;

	/**
	 * 构造函数
	 */
	public BaseExternalInvoke(Context context, Intent intent, Location location) {
		// With a null context or intent nothing is parsed and no callback ever fires, leaving
		// mScheme and mMethod at 0.
		if (context != null && intent != null) {
			mContext = context;
			mLocation = location;
			// Parsing runs inside this constructor, so subclass overrides of the abstract
			// callbacks can be invoked before the subclass's own field initializers and
			// constructor body have run.
			init(intent);
		} else {
			Log.d(TAG, "context or intent is null");
		}
	}

	private void init(Intent intent) {
		mPoiSearcher = new POISearcherImpl(mContext);
		// The listener is registered before parsing because a parser may start a search right away
		// through searchKeyword.
		mPoiSearcher.setOnResultListener(this);
		parseExternalData(intent);
	}

	/**
	 * 解析外部数据 处理由外部调用传来的参数
	 */
	private void parseExternalData(Intent intent) {
		String scheme = null;
		String str = null;
		POIObject obj;
		List<Object> OuterObjList = null;
		// A null data URI leaves everything unset and produces no callback.
		Uri uri = intent.getData();
		if (uri != null) {
			scheme = uri.getScheme();
			if ("http".equals(scheme)) {
				mScheme = SCHEME_HTTP;
				mMethod = FLAG_DEFAULT;
				str = uri.getSchemeSpecificPart();
				// parseHttpTag returns a POIObject for a direct point, a String keyword to search
				// for, or null when a route was already delivered or nothing could be read.
				Object data = parseHttpTag(str);
				if (data != null) {
					if (data instanceof POIObject) {
						OuterObjList = new ArrayList<Object>();
						OuterObjList.add((POIObject) data);
						onResponseDataFromExternal(mScheme, OuterObjList,
								mMethod);
					} else if (data instanceof String) {
						searchKeyword((String) data);
					}
				}
			} else if ("geo".equals(scheme)) {
				str = uri.getSchemeSpecificPart();
				Object data = parseGeoTag(str);
				mScheme = SCHEME_GEO;
				mMethod = FLAG_DEFAULT;
				if (data != null) {
					if (data instanceof POIObject) {
						OuterObjList = new ArrayList<Object>();
						OuterObjList.add(data);
						onResponseDataFromExternal(mScheme, OuterObjList,
								mMethod);
					} else if (data instanceof String) {
						searchKeyword((String) data);
					}
				}
			} else if ("abgeo".equals(scheme)) {
				// The abgeo, abdest and abfavor schemes share parseAbgeoTag and differ only in the
				// scheme code and action flag reported.
				mMethod = FLAG_DEFAULT;
				mScheme = SCHEME_ABGEO;
				str = uri.getSchemeSpecificPart();
				obj = parseAbgeoTag(str);
				if (obj != null) {
					OuterObjList = new ArrayList<Object>();
					OuterObjList.add(obj);
					onResponseDataFromExternal(mScheme, OuterObjList, mMethod);
				}
			} else if ("abdest".equals(scheme)) {
				mScheme = SCHEME_ABDEST;
				mMethod = FLAG_ROUTE;
				str = uri.getSchemeSpecificPart();
				obj = parseAbgeoTag(str);
				if (obj != null) {
					OuterObjList = new ArrayList<Object>();
					OuterObjList.add(obj);
					onResponseDataFromExternal(mScheme, OuterObjList, mMethod);
				}
			} else if ("abfavor".equals(scheme)) {
				mMethod = FLAG_FAVOR;
				mScheme = SCHEME_ABFAVOR;
				str = uri.getSchemeSpecificPart();
				obj = parseAbgeoTag(str);
				if (obj != null) {
					OuterObjList = new ArrayList<Object>();
					OuterObjList.add(obj);
					onResponseDataFromExternal(mScheme, OuterObjList, mMethod);
				}
			} else if ("mapbargeo".equals(scheme)) {
				mScheme = SCHEME_MAPBARGEO;
				mMethod = FLAG_DEFAULT;
				// If the text has fewer than two comma fields, mKeyword keeps its current value
				// (null on a fresh object) and the search below still runs with it.
				ParseMapbarGeoTag(uri.getSchemeSpecificPart());
				searchKeyword(mKeyword);
			} else if ("abcall".equals(scheme)) {
				mScheme = SCHEME_ABCALL;
				mMethod = FLAG_CALL;
				try {
					// The phone text is forwarded as-is, even when empty, unlike absms below,
					// which skips empty content.
					String phone = uri.getSchemeSpecificPart();
					OuterObjList = new ArrayList<Object>();
					OuterObjList.add(phone);
					onResponseDataFromExternal(mScheme, OuterObjList, mMethod);
				} catch (Exception exception) {

				}
			} else if ("absms".equals(scheme)) {
				mScheme = SCHEME_ABSMS;
				mMethod = FLAG_SMS;
				try {
					String content = uri.getSchemeSpecificPart();
					if (content != null && content.length() > 0) {
						OuterObjList = new ArrayList<Object>();
						OuterObjList.add(content);
						onResponseDataFromExternal(mScheme, OuterObjList,
								mMethod);
					}
				} catch (Exception exception) {
				}
			} else if ("content".equals(scheme)) {// 来自联系人
				mScheme = SCHEME_CONTENT;
				mMethod = FLAG_DEFAULT;
				String host = uri.getHost();
				String path = uri.getPath();
				if ("com.android.contacts".equals(host)) {
					// Paths look like "/data/5", where indexOf gives 1; the > 0 test accepts that
					// while a path lacking "data/" returns -1 and is skipped.
					int nResult = path.indexOf("data/");
					if (nResult > 0) {
						parseContact(uri);
						// parseContact fills mKeyword and mCity from the contact rows before the
						// search uses them.
						searchKeyword(mKeyword);
					}
				}
			} else if ("nav".equals(scheme)) {
				mScheme = SCHEME_NAV;
				mMethod = FLAG_NAV;
				str = uri.getSchemeSpecificPart();
				obj = parseNav(str);
				if (obj != null) {
					OuterObjList = new ArrayList<Object>();
					OuterObjList.add(obj);
					onResponseDataFromExternal(mScheme, OuterObjList, mMethod);
				}
			} else if ("mapbar.navigation".equals(scheme)) {
				mScheme = SCHEME_MAPBAR_NAVIGATION;
				mMethod = FLAG_NAV;
				str = uri.getSchemeSpecificPart();
				obj = parseMapbarNavigation(str);
				if (obj != null) {
					OuterObjList = new ArrayList<Object>();
					OuterObjList.add(obj);
					onResponseDataFromExternal(mScheme, OuterObjList, mMethod);
				}
			} else if ("google.navigation".equals(scheme)) {
				mScheme = SCHEME_GOOGLE_NAVIGATION;
				mMethod = FLAG_NAV;
				str = uri.getSchemeSpecificPart();
				obj = parseGoogleNavigation(str);
				if (obj != null) {
					OuterObjList = new ArrayList<Object>();
					OuterObjList.add(obj);
					onResponseDataFromExternal(mScheme, OuterObjList, mMethod);
				}
			} else {
				// Unrecognized schemes still notify the subclass, with a null list so it can
				// handle the plain launch.
				mScheme = SCHEME_NULL;
				mMethod = FLAG_DEFAULT;
				onResponseDataFromExternal(mScheme, null, mMethod);
			}
		}
	}

	/**
	 * Detaches and disables the location provider first so no further onLocationChanged reaches
	 * this object, then resets the shared state; mMethod and mContext are left as they are.
	 */
	public void destroy() {
		if (mCellLocationProvider != null) {
			mCellLocationProvider.clearLocationListener();
			mCellLocationProvider.disableLocation();
			mCellLocationProvider = null;
		}
		mLocation = null;
		mLat = 0;
		mLon = 0;
		mCity = null;
		mKeyword = null;
		mScheme = 0;
		mPoiSearcher = null;
		mLocationIndex = 0;
	}

	/**
	 * Reads the text after "q="; a single value is treated as a place name and searched, returning
	 * null, while "28.2,112.8" becomes a POIObject with lat 2820000 and lon 11280000. Three or
	 * more parts, or a parse failure, yield null with nothing started.
	 */
	private POIObject parseGoogleNavigation(String str) {
		String token = "q=";
		int strPos = str.indexOf(token);
		try {
			if (strPos != -1) {
				String latLng = str.substring(strPos + token.length());
				String[] latLngs = latLng.split(",");
				int length = latLngs.length;
				POIObject poiObject = null;
				if (length == 1) {
					searchKeyword(latLng);
				} else if (length == 2) {
					poiObject = new POIObject();
					float lat = Float.parseFloat(latLngs[0]);
					float lon = Float.parseFloat(latLngs[1]);
					poiObject.setLat((int) (lat * 100000.0));
					poiObject.setLon((int) (lon * 100000.0));
					return poiObject;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Expects "lat,lon,name[,address[,city]]"; when the point is not positive the name is searched
	 * instead and null returned. A city field also goes into mCity so that search uses it.
	 */
	private POIObject parseMapbarNavigation(String str) {
		POIObject poiObject = null;
		String[] slist;
		try {
			slist = str.split(",");
			int length = slist.length;
			if (length >= 3) {
				poiObject = new POIObject();
				float lat = Float.parseFloat(slist[0]);
				float lon = Float.parseFloat(slist[1]);
				String name = slist[2];
				if (length > 3) {
					String address = slist[3];
					poiObject.setAddress(address);
				}
				if (length > 4) {
					mCity = slist[4];
					poiObject.setCity(mCity);
				}
				if (!isValidPoint(lat, lon)) {
					searchKeyword(name);
					poiObject = null;
				} else {
					poiObject.setLat((int) (lat * 100000.0));
					poiObject.setLon((int) (lon * 100000.0));
					poiObject.setName(name);
				}
			}
		} catch (Exception e) {
			poiObject = null;
		}
		return poiObject;
	}

	/**
	 * Field order here is "name,lon,lat", longitude before latitude, unlike the other comma
	 * formats.
	 */
	private POIObject parseNav(String str) {
		String name;
		POIObject poiObject = null;
		String[] slist;
		try {
			slist = str.split(",");
			if (slist.length >= 3) {
				poiObject = new POIObject();
				name = slist[0];
				float lon = Float.parseFloat(slist[1]);
				float lat = Float.parseFloat(slist[2]);
				if (!isValidPoint(lat, lon)) {
					searchKeyword(name);
					poiObject = null;
				} else {
					poiObject.setLat((int) (lat * 100000.0));
					poiObject.setLon((int) (lon * 100000.0));
					poiObject.setName(name);
				}
			}
		} catch (Exception e) {
			poiObject = null;
		}
		return poiObject;
	}

	/**
	 * 解析缩放级
	 */
	private int parseZ(String str) {
		// Takes the value after "z=" up to the next "&"; e.g. "z=17&q=x" gives "17", which
		// StringUtil.str2Int converts. Without "z=" the result is 0.
		String token = "z=";
		int strPos = str.indexOf(token);
		int z = 0;
		if (strPos != -1) {
			try {
				String param = str.substring(strPos + token.length());
				strPos = param.indexOf("&");
				if (strPos > 0) {
					param = param.substring(0, strPos);
				}
				z = StringUtil.str2Int(param);
			} catch (Exception e) {
			}
		}
		return z;
	}

	/**
	 * 解析POI字符串
	 */
	private String[] parseQ(String str) {
		// Returns [lat, lon, keyword] as strings, with "0.0" for coordinates not read.
		// "28.2,112.8(Park)" gives keyword "Park" from inside the parentheses; "28.2,112.8,Park"
		// gives the third field; when the coordinates are not positive the whole value becomes the
		// keyword. Returns null only when "q=" is absent or an exception occurs.
		String token = "q=";
		int strPos = str.indexOf(token);
		try {
			if (strPos != -1) {
				String param = str.substring(strPos + token.length());
				strPos = param.indexOf("&");
				if (strPos > 0) {
					param = param.substring(0, strPos);
				}
				String[] strs = null;
				double lat = 0, lon = 0;
				String keyword = "";
				int startPos = param.indexOf("(");
				if (startPos != -1) {
					strs = param.substring(0, startPos).split(",");
					if (strs.length >= 2) {
						lat = MapUtils.str2Double(strs[0].trim());
						lon = MapUtils.str2Double(strs[1].trim());
					}
					if (isValidPoint(lat, lon)) {
						strPos = param.indexOf(")");
						if (strPos == -1) {
							keyword = param.substring(startPos + 1).trim();
						} else {
							keyword = param.substring(startPos + 1, strPos)
									.trim();
						}
					} else {
						keyword = param.trim();
					}
				} else {
					strs = param.split(",");
					if (strs.length > 1) {
						lat = MapUtils.str2Double(strs[0]);
						lon = MapUtils.str2Double(strs[1]);
						if (isValidPoint(lat, lon)) {
							if (strs.length > 2) {
								keyword = strs[2];
							}
						} else {
							keyword = param.trim();
						}
					} else {
						keyword = param.trim();
					}
				}
				return new String[] { String.valueOf(lat),
						String.valueOf(lon), keyword };
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 解析中心点
	 */
	private String[] parseLL(String str) {
		// Returns the two trimmed fields of the "ll=" value, or null when it is missing or has one
		// field.
		String token = "ll=";
		int strPos = str.indexOf(token);
		String[] strs = null;
		if (strPos != -1) {
			try {
				String param = str.substring(strPos + token.length());
				strPos = param.indexOf("&");
				if (strPos > 0) {
					param = param.substring(0, strPos);
				}
				strs = param.split(",");
				if (strs.length > 1) {
					return new String[] { strs[0].trim(), strs[1].trim() };
				}
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * 解析参数（f）
	 */
	private String parseF(String str) {
		// Returns "" rather than null when absent, so the "n"/"b"/"bd"/"q" comparisons in
		// parseHttpTag simply fall through.
		String token = "f=";
		int strPos = str.indexOf(token);
		if (strPos != -1) {
			try {
				String param = str.substring(strPos + token.length());
				strPos = param.indexOf("&");
				if (strPos >= 0) {
					param = param.substring(0, strPos);
				}
				if (param.length() > 0) {
					return param;
				}
			} catch (Exception e) {
			}
		}
		return "";
	}

	/**
	 * 解析参数（ct）
	 */
	private String parseCT(String str) {
		// Unlike the neighbouring string parsers this one returns null, not "", when the value is
		// missing or empty.
		String token = "ct=";
		int strPos = str.indexOf(token);
		if (strPos != -1) {
			try {
				String param = str.substring(strPos + token.length());
				strPos = param.indexOf("&");
				if (strPos >= 0) {
					param = param.substring(0, strPos);
				}
				if (param.length() > 0) {
					return param;
				}
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * 解析参数（oa）
	 */
	private String[] parseOA(String str) {
		// Returns two trimmed fields or null; parseDriver and the bus parsers index the result
		// directly, so a missing oa or da throws there and parseHttpTag's catch returns null.
		String token = "oa=";
		int strPos = str.indexOf(token);
		if (strPos != -1) {
			try {
				String param = str.substring(strPos + token.length());
				strPos = param.indexOf("&");
				if (strPos >= 0) {
					param = param.substring(0, strPos);
				}
				String[] strs = param.split(",");
				if (strs.length > 1) {
					return new String[] { strs[0].trim(), strs[1].trim() };
				}
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * 解析参数（on）
	 */
	private String parseON(String str) {
		String token = "on=";
		int strPos = str.indexOf(token);
		if (strPos != -1) {
			try {
				String param = str.substring(strPos + token.length());
				strPos = param.indexOf("&");
				if (strPos >= 0) {
					param = param.substring(0, strPos);
				}
				if (param.length() > 0) {
					return param;
				}
			} catch (Exception e) {
			}
		}
		return "";
	}

	/**
	 * 解析参数（da）
	 */
	private String[] parseDA(String str) {
		String token = "da=";
		int strPos = str.indexOf(token);
		if (strPos != -1) {
			try {
				String param = str.substring(strPos + token.length());
				strPos = param.indexOf("&");
				if (strPos >= 0) {
					param = param.substring(0, strPos);
				}
				String[] strs = param.split(",");
				if (strs.length > 1) {
					return new String[] { strs[0].trim(), strs[1].trim() };
				}
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * 解析参数（dn）
	 */
	private String parseDN(String str) {
		String token = "dn=";
		int strPos = str.indexOf(token);
		if (strPos != -1) {
			try {
				String param = str.substring(strPos + token.length());
				strPos = param.indexOf("&");
				if (strPos >= 0) {
					param = param.substring(0, strPos);
				}
				if (param.length() > 0) {
					return param;
				}
			} catch (Exception e) {
			}
		}
		return "";
	}

	/**
	 * 解析参数（st）
	 */
	private String parseST(String str) {
		String token = "st=";
		int strPos = str.indexOf(token);
		if (strPos != -1) {
			try {
				String param = str.substring(strPos + token.length());
				strPos = param.indexOf("&");
				if (strPos >= 0) {
					param = param.substring(0, strPos);
				}
				if (param.length() > 0) {
					return param;
				}
			} catch (Exception e) {
			}
		}
		return "";
	}

	/**
	 * 解析参数（q）
	 */
	private String parseQ1(String str) {
		// Returns the raw "q=" value without splitting it, or "" when absent.
		String token = "q=";
		int strPos = str.indexOf(token);
		if (strPos != -1) {
			try {
				String param = str.substring(strPos + token.length());
				strPos = param.indexOf("&");
				if (strPos > 0) {
					param = param.substring(0, strPos);
				}
				if (param.length() > 0) {
					return param;
				}
			} catch (Exception e) {
			}
		}
		return "";
	}

	/**
	 * 驾车导航解析
	 */
	private String[] parseDriver(String infos) {
		// Result layout: [f, oaLat, oaLon, on, daLat, daLon, dn, st]; parseHttpTag reads these
		// indices, so changing the order means changing the readers too.
		String f = parseF(infos);
		String[] oa = parseOA(infos);
		String on = parseON(infos);
		String[] da = parseDA(infos);
		String dn = parseDN(infos);
		String st = parseST(infos);
		return new String[] { f, oa[0], oa[1], on, da[0], da[1], dn, st };
	}

	/**
	 * 公交导航解析
	 */
	private String[] parseBusChange(String infos) {
		// Result layout: [f, ct, oaLat, oaLon, on, daLat, daLon, dn, st], i.e. the driver layout
		// with the city ct inserted at index 1.
		String f = parseF(infos);
		String ct = parseCT(infos);
		String[] oa = parseOA(infos);
		String on = parseON(infos);
		String[] da = parseDA(infos);
		String dn = parseDN(infos);
		String st = parseST(infos);
		return new String[] { f, ct, oa[0], oa[1], on, da[0], da[1], dn, st };
	}

	/**
	 * 公交详细解析
	 */
	private String[] parseBusDetail(String infos) {
		// Result layout: [f, ct, oaLat, oaLon, on, daLat, daLon, dn, q, itl]; index 8 feeds the
		// link built for f=bd.
		String f = parseF(infos);
		String ct = parseCT(infos);
		String[] oa = parseOA(infos);
		String on = parseON(infos);
		String[] da = parseDA(infos);
		String dn = parseDN(infos);
		String q = parseQ1(infos);
		String itl = parseITL(infos);
		return new String[] { f, ct, oa[0], oa[1], on, da[0], da[1], dn, q,
				itl };
	}

	/**
	 * 解析参数（itl = ）
	 */
	private String parseITL(String str) {
		// Same "&"-bounded extraction as parseF, for the "itl=" key.
		String token = "itl=";
		int strPos = str.indexOf(token);
		if (strPos != -1) {
			try {
				String param = str.substring(strPos + token.length());
				strPos = param.indexOf("&");
				if (strPos >= 0) {
					param = param.substring(0, strPos);
				}
				if (param.length() > 0) {
					return param;
				}
			} catch (Exception e) {
			}
		}
		return "";
	}

	/**
	 * Route links are delivered from inside this method and then return null, so parseExternalData
	 * does nothing more for them.
	 */
	private Object parseHttpTag(String str) {
		POIObject object = null;
		try {
			String token = "?";
			int strPos = str.indexOf(token);
			// Without "?", indexOf gives -1 and -1 + 1 = 0, so the whole text is treated as the
			// query.
			String param = str.substring(strPos + token.length());
			// type:3 步行，1 驾车
			if (!param.startsWith("f=")) {
				String[] slist = parseQ(param);
				if (slist != null) {
					double lat = MapUtils.str2Double(slist[0]);
					double lon = MapUtils.str2Double(slist[1]);
					// 不为有效坐标
					if (!isValidPoint(lat, lon)) {
						// A non-positive point turns the query into a keyword search in
						// parseExternalData.
						return slist[2];
					}
					object = new POIObject();
					object.setLat((int) (lat * 100000));
					object.setLon((int) (lon * 100000));
					object.setZoom(parseZ(param));
					object.setName(slist[2]);
					return object;
				} else {// 解析中心点格式
					slist = parseLL(param);
					if (slist != null) {
						object = new POIObject();
						double lat = MapUtils.str2Double(slist[0]);
						double lon = MapUtils.str2Double(slist[1]);
						object.setLat((int) (lat * 100000));
						object.setLon((int) (lon * 100000));
						object.setZoom(parseZ(param));
						return object;
					}
				}
			} else {
				String flag = parseF(param);
				List<Object> OuterObjList = new ArrayList<Object>();
				if ("n".equals(flag)) {
					String[] objectLists = parseDriver(param);
					if (objectLists != null) {
						new POIObject();
						double oaLat = MapUtils.str2Double(objectLists[1]);
						double oaLon = MapUtils.str2Double(objectLists[2]);
						double daLat = MapUtils.str2Double(objectLists[4]);
						double daLon = MapUtils.str2Double(objectLists[5]);
						// An empty or non-numeric st throws here, the catch returns null, and no
						// route is delivered.
						int type = Integer.parseInt(objectLists[7]);

						POIObject startUrl = new POIObject();
						POIObject overUrl = new POIObject();
						startUrl.setName(objectLists[3]);
						startUrl.setLat((int) (oaLat * 100000));
						startUrl.setLon((int) (oaLon * 100000));

						overUrl.setName(objectLists[6]);
						overUrl.setLat((int) (daLat * 100000));
						overUrl.setLon((int) (daLon * 100000));

						OuterObjList.add(startUrl);
						OuterObjList.add(overUrl);
						if (type == 3){
							mMethod = FLAG_ROUTE_FOOT;
						}else{
							mMethod = FLAG_ROUTE_DRIVER;
						}
						onResponseDataFromExternal(mScheme, OuterObjList,
								mMethod);
						return null;
					}
				} else if ("b".equals(flag)) {// 公交换乘
					String[] objectLists = parseBusChange(param);
					if (objectLists != null) {
						POIObject startUrl = new POIObject();
						POIObject overUrl = new POIObject();
						double oaLat = MapUtils.str2Double(objectLists[2]);
						double oaLon = MapUtils.str2Double(objectLists[3]);
						double daLat = MapUtils.str2Double(objectLists[5]);
						double daLon = MapUtils.str2Double(objectLists[6]);
						startUrl.setCity(objectLists[1]);
						startUrl.setName(objectLists[4]);
						startUrl.setLat((int) (oaLat * 100000));
						startUrl.setLon((int) (oaLon * 100000));
						overUrl.setCity(objectLists[1]);
						overUrl.setName(objectLists[7]);
						overUrl.setLat((int) (daLat * 100000));
						overUrl.setLon((int) (daLon * 100000));
						OuterObjList.add(startUrl);
						OuterObjList.add(overUrl);
						mMethod = FLAG_ROUTE_BUSLINE;
						onResponseDataFromExternal(mScheme, OuterObjList,
								mMethod);
						return null;
					}
				} else if ("bd".equals(flag)) {
					String[] objectLists = parseBusDetail(param);
					if (objectLists != null) {
						POIObject info = new POIObject();
						double oaLat = MapUtils.str2Double(objectLists[2]);
						double oaLon = MapUtils.str2Double(objectLists[3]);
						double daLat = MapUtils.str2Double(objectLists[5]);
						double daLon = MapUtils.str2Double(objectLists[6]);
						info.setCity(objectLists[1]);
						info.setName(objectLists[4]);
						// The q value is kept with its "&q=" prefix so it can be appended to a
						// request later.
						info.setLink("&q=" + objectLists[8]);
						info.setLat((int) (oaLat * 100000));
						info.setLon((int) (oaLon * 100000));
						info.setName(objectLists[7]);
						info.setLat((int) (daLat * 100000));
						info.setLon((int) (daLon * 100000));
						OuterObjList.add(info);
						mMethod = FLAG_ROUTE_BUSDETAIL;
						onResponseDataFromExternal(mScheme, OuterObjList,
								mMethod);
						return null;
					}
				} else if ("q".equals(flag)) {
					// 格式：f=q&q=(lat,lon)
					String keystr = parseQ1(param);
					if (keystr != null && keystr.length() > 0) {
						// Strips the first and last characters, so "(28.2,112.8)" becomes
						// "28.2,112.8".
						keystr = keystr.substring(1, keystr.length() - 1);
						String[] lists = keystr.split(",");
						double lat = MapUtils.str2Double(lists[0]);
						double lon = MapUtils.str2Double(lists[1]);
						if (!isValidPoint(lat, lon)) {
							// Returning "" makes parseExternalData call searchKeyword with an
							// empty keyword.
							return "";
						}
						object = new POIObject();
						object.setLat((int) (lat * 100000));
						object.setLon((int) (lon * 100000));
						return object;
					}
				}

			}

		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Returns a POIObject, a String keyword when the "q=" point is not positive, or null when
	 * nothing could be built; exceptions are printed and leave whatever object was already made.
	 */
	private Object parseGeoTag(String str) {
		POIObject object = null;
		try {
			String token = "?";
			int strPos = str.indexOf(token);
			if (strPos == -1) {// 解析"geo:28.203705,112.890187,橘子洲"
				String[] slist = str.split(",");
				// Three or more fields: the fourth, if present, is stored as the phone;
				// coordinates here are not range-checked.
				if (slist.length >= 3) {
					double lat = MapUtils.str2Double(slist[0].trim());
					double lon = MapUtils.str2Double(slist[1].trim());
					String name = slist[2].trim();
					object = new POIObject();
					object.setLat((int) (lat * 100000));
					object.setLon((int) (lon * 100000));
					object.setName(name);
					if (slist.length > 3) {
						object.setPhone(slist[3].trim());
					}
				} else if (slist.length == 2) {// 解析"geo:28.203705,112.890187"
					double lat = MapUtils.str2Double(slist[0].trim());
					double lon = MapUtils.str2Double(slist[1].trim());
					object = new POIObject();
					object.setLat((int) (lat * 100000));
					object.setLon((int) (lon * 100000));
				}
			} else {// 解析 "geo:28.203705,112.890187?z=17&q=橘子洲"
				// The coordinates come from the text before "?", e.g. "28.203705,112.890187" in
				// "28.203705,112.890187?z=17&q=橘子洲", and the rest is the query string.
				String phoneNum = str.substring(0, strPos);
				String[] slist = phoneNum.split(",");
				double lat = MapUtils.str2Double(slist[0].trim());
				double lon = MapUtils.str2Double(slist[1].trim());
				String param = str.substring(strPos + token.length());
				// With a positive point, the name comes from parseQ's keyword when q is present
				// (here "橘子洲"), otherwise from a third field before "?"; zoom comes from z (17).
				if (isValidPoint(lat, lon)) {
					String address = null, phone = null;
					if (slist.length > 2) {
						address = slist[2];
					}
					if (slist.length > 3) {
						phone = slist[3];
					}
					slist = parseQ(param);
					if (slist != null) {
						address = slist[2];
					}
					object = new POIObject();
					object.setLat((int) (lat * 100000));
					object.setLon((int) (lon * 100000));
					object.setZoom(parseZ(param));
					object.setName(address);
					object.setAddress(phone);
				} else {// 调用POI搜索
					// With no usable point before "?", the q value decides: a positive point from
					// it becomes the POI, otherwise its keyword is returned for searching.
					slist = parseQ(param);
					if (slist != null) {
						lat = MapUtils.str2Double(slist[0]);
						lon = MapUtils.str2Double(slist[1]);
						// 不为有效坐标
						if (!isValidPoint(lat, lon)) {
							return slist[2];
						}
						object = new POIObject();
						object.setLat((int) (lat * 100000));
						object.setLon((int) (lon * 100000));
						object.setZoom(parseZ(param));
						object.setName(slist[2]);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return object;
	}

	/**
	 * Accepts "lat,lon[,name[,address[,city]]]" with exactly two or at least three fields; a
	 * single field or a number that fails to parse returns null.
	 */
	private POIObject parseAbgeoTag(String str) {
		POIObject object = null;
		try {
			String[] slist = str.split(",");
			if (slist.length >= 3) {
				object = new POIObject();
				float lat = Float.parseFloat(slist[0]);
				float lon = Float.parseFloat(slist[1]);
				String name = slist[2];
				object.setLat((int) (lat * 100000.0));
				object.setLon((int) (lon * 100000.0));
				object.setName(name);
				if (slist.length > 3) {
					object.setAddress(slist[3]);
				}
				if (slist.length > 4) {
					object.setCity(slist[4]);
				}
			} else if (slist.length == 2) {
				object = new POIObject();
				float lat = Float.parseFloat(slist[0]);
				float lon = Float.parseFloat(slist[1]);
				object.setLat((int) (lat * 100000.0));
				object.setLon((int) (lon * 100000.0));
			}
		} catch (Exception e) {
			object = null;
		}
		return object;
	}

	/**
	 * 解析Mapbar的Geo格式
	 */
	public void ParseMapbarGeoTag(String str) {
		// Expects "city,keyword" and stores both fields for the search that follows; extra fields
		// are ignored.
		try {
			String[] slist = str.split(",");
			if (slist.length >= 2) {
				mCity = slist[0];
				mKeyword = slist[1];
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 解析联系人字段
	 */
	private void parseContact(Uri contactData) {
		try {
			// Queries the contact data URI with all columns and reads the columns named data4,
			// data7 and data9.
			Cursor cursor = mContext.getContentResolver().query(contactData,
					null, null, null, null);
			if (cursor != null) {
				int contactNum = 0;
				String address = null, city = null;
				contactNum = cursor.getCount();
				if (contactNum > 0) {
					int m2 = cursor.getColumnIndex("data4");
					int m3 = cursor.getColumnIndex("data7");
					int m4 = cursor.getColumnIndex("data9");
					cursor.moveToFirst();
					// Walks every row; each row with an available address or city overwrites
					// mKeyword and mCity, so the last such row wins.
					for (int i = 0; i < contactNum; i++) {
						address = cursor.getString(m2);
						city = cursor.getString(m3);
						cursor.getString(m4);
						if (Utils.isStrAvail(address)
								|| Utils.isStrAvail(city)) {
							mKeyword = address;
							mCity = city;
						}
						cursor.moveToNext();
					}
				}
				cursor.close();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * 判断是否是有效的坐标
	 */
	private boolean isValidPoint(double lat, double lon) {
		// Only strictly positive latitude and longitude count as valid; zero, negative or unparsed
		// values make callers fall back to a keyword search.
		if (lat <= 0 || lon <= 0) {
		} else {
			return true;
		}
		return false;
	}

	@Override
	public void onResult(Object data, int searchtype, int state) {
		// A non-200 state posts CONNECTION_FAILED and processing continues, so a failed state with
		// null data posts both CONNECTION_FAILED and GET_DATA_ERROR, giving two end notifications
		// and two toasts.
		if (state != 200 && mHandler != null) {
			mHandler.sendEmptyMessage(CONNECTION_FAILED);
		}
		if (data != null) {
			switch (searchtype) {
			// Keyword results (1, searched at once with a known position) and nearby results (4,
			// searched after a fix) are forwarded; other types are dropped.
			default:
				break;
			// 处理通用搜索完成
			case 1:
			case 4: {
				if (mHandler != null) {
					Message msg = Message.obtain();
					// The data for these types is assumed to be the result list; it is passed
					// through to the handler unchanged.
					List<Object> OuterObjList = (List<Object>) data;
					msg.what = GET_DATA_SUCCEED;
					msg.obj = OuterObjList;
					mHandler.sendMessage(msg);
				}
				break;
			}
			}
		} else {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(GET_DATA_ERROR);
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Fills mCity from the fix's "city" extra only when Utils.isStrAvail rejects the current city,
	 * then sets mLat and mLon in the 100000 scale.
	 */
	private void getMyPosition(Location location) {
		if (!Utils.isStrAvail(mCity)) {
			if (location != null) {
				mCity = location.getExtras().getString("city");
			}
		}
		mLat = (int) (location.getLatitude() * 100000);
		mLon = (int) (location.getLongitude() * 100000);
	}

	@Override
	public void onLocationChanged(Location location) {
		// A non-positive fix is stored but does not bump mLocationIndex, so later fixes are still
		// accepted until the first positive one.
		if (mLocationIndex == 0) {
			mLocation = location;
		} else {
			return;
		}
		if (mLocation != null && mLocation.getLatitude() > 0
				&& mLocation.getLongitude() > 0) {
			onRequestStateChanged(STATE_LOCATION_END);
			mLocationIndex++;
			// For gps fixes the coordinates are replaced by those read back from a GeoPoint built
			// from them, whose E6 values are divided by 1,000,000 to return to degrees.
			if ("gps".equalsIgnoreCase(location.getProvider())) {
				GeoPoint geoPoint = new GeoPoint(new MapPoint(location
						.getLatitude(), location.getLongitude(),
						PendingIntent.getBroadcast(mContext, 0, new Intent(), 0)));
				location.setLatitude(geoPoint.getLatitudeE6() / 1000000.0);
				location.setLongitude(geoPoint.getLongitudeE6() / 1000000.0);
			}
			getMyPosition(location);
			// Uses the keyword saved by searchKeyword and the position just set; results come back
			// to onResult.
			mPoiSearcher.searchNearPoiByKeyword(mKeyword, mCity, mLat, mLon,
					50, 1, mCity);
			onRequestStateChanged(STATE_REQUEST_DATA_START);
		}
	}

	/**
	 * Either searches immediately around a known positive location, or saves the keyword and waits
	 * for onLocationChanged to run the search after a fix.
	 */
	private void searchKeyword(String str) {
		// 已有有效位置时直接搜索，否则先定位
		if (mLocation != null && mLocation.getLatitude() > 0
				&& mLocation.getLongitude() > 0) {
			getMyPosition(mLocation);
			mPoiSearcher.searchPoiByKeyword(str, mCity, mLat, mLon, 50, 1, "");
			onRequestStateChanged(STATE_REQUEST_DATA_START);
		} else {
			mKeyword = str;
			mCellLocationProvider = new CellLocationProvider(mContext);
			mCellLocationProvider.enableLocation();
			mCellLocationProvider.addLocationListener(this);
			onRequestStateChanged(STATE_LOCATION_START);
		}
	}

	/**
	 * Created in a field initializer, so it exists before the constructor body starts parsing; it
	 * is bound to the looper of the constructing thread, where these callbacks therefore run.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int id = msg.what;
			List<Object> OuterObjList = null;
			switch (id) {
			case CONNECTION_FAILED:
				// Each message first reports STATE_REQUEST_DATA_END, closing the
				// STATE_REQUEST_DATA_START reported when the search was sent.
				onRequestStateChanged(STATE_REQUEST_DATA_END);
				Toast.makeText(mContext, "网络连接失败！", 3000).show();
				break;
			case GET_DATA_ERROR:
				onRequestStateChanged(STATE_REQUEST_DATA_END);
				Toast.makeText(mContext, "服务器连接失败！", 3000).show();
				break;
			case GET_DATA_SUCCEED:
				onRequestStateChanged(STATE_REQUEST_DATA_END);
				OuterObjList = (List<Object>) msg.obj;
				onResponseDataFromExternal(mScheme, OuterObjList, mMethod);
				break;
			}
		};
	};

	/**
	 * Receives the progress codes STATE_LOCATION_START, STATE_LOCATION_END,
	 * STATE_REQUEST_DATA_START and STATE_REQUEST_DATA_END as locating and searching proceed.
	 */
	public abstract void onRequestStateChanged(int state);

	/**
	 * The list holds one POIObject for a point, start and end POIObjects for driving, walking or
	 * bus routes, the raw text for call and message schemes, search results for keyword lookups,
	 * or is null for an unrecognized scheme.
	 */
	public abstract void onResponseDataFromExternal(int scheme,
			List<Object> OuterObjList, int method);
}
