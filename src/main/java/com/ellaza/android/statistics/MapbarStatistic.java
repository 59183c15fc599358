/*
 * The emit methods wrap one record in a message with a fresh header and pass it to
 * tryToSendMessage. Under cacheMutex, that method merges the message into the cache, writes the
 * cache back and starts at most one send at a time. The result comes back on the main-thread
 * handler: on delivery, onSent trims the sent records, and on failure only sendingSince is
 * cleared. Session state (sid, start_millis, end_millis, dt, atvs) lives in a per-package
 * SharedPreferences file, which emitOnEnd updates and then resets.
 */
package com.ellaza.android.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ellaza.android.statistics.data.CollHardInfo;
import com.ellaza.android.statistics.data.CollOperaInfo;
import com.ellaza.android.statistics.data.Collection;
import com.ellaza.android.statistics.data.ProOperaInfo;
import com.ellaza.android.statistics.data.Prosess;
import com.ellaza.android.statistics.transmit.Transmit;

import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 统计上报。会话开始（launch）、会话结束（terminate）、自定义事件（event）与错误（error）记录合成一条消息
 * {"header":{本机与应用信息},"body":{"launch":[..],"terminate":[..],"event":[..],"error":[..]}}，
 * 先并入缓存文件再发往统计服务器，发送成功后从缓存去掉已发出的记录；没有网络、发送失败或上报策略
 * 暂不发送时留在缓存，下次一起发送。在线配置（上报策略 rp 与参数 ops）由 sendGetOnlineConfig 取回。
 */
public class MapbarStatistic {
	/**
	 * Only turns on stack traces and log lines for exceptions that are otherwise swallowed.
	 */
	public static boolean testMode = false;

	/** 渠道（manifest 的 MAPBAR_CHANNEL），首次读取后保存在这里 */
	public static String channel = null;

	/** 报告头里是否带上最后已知位置 */
	public static boolean mUseLocationService = true;

	public static final Object saveOnlineConfigMutex = new Object();

	/** 统计服务器 */
	public static final String SERVER_ADDRESS = "http://stat.maps.example/";

	private static final String LOG_URL = SERVER_ADDRESS + "log?type=log";

	private static final String CONFIG_URL = SERVER_ADDRESS + "config?";

	/** 上报策略 1：只在会话开始时发送，其余记录先缓存 */
	private static final int POLICY_ON_LAUNCH = 1;

	/** 一次发送没有回音时，超过这个时间（毫秒）允许再发 */
	private static final long SEND_TIMEOUT = 60000;

	private static MapbarStatistic instance;

	/**
	 * Guards the cache file and the sending fields together, so a merge and a trim cannot
	 * interleave.
	 */
	private static final Object cacheMutex = new Object();

	/** 正在发送的消息里每类记录的条数；发送开始的时间（0 为没有在发送）与缓存所属的应用 */
	private static Map<String, Integer> sentCounts = new HashMap<String, Integer>();

	/**
	 * Set when a send starts and reset to 0 on delivery or failure. While it is recent, new
	 * messages only join the cache.
	 */
	private static long sendingSince = 0;

	/**
	 * A send in flight blocks new sends only for the same application context that started it.
	 */
	private static Context sendingApp;

	private final Handler mHandler;

	private MapbarStatistic() {
		// Bound to the main looper, so Transmit's results are handled one at a time on the main
		// thread, whichever thread sent them.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// msg.obj is expected to be an Object[] holding the context and, for
				// configuration, the reply bytes.
				Context context = msg.obj == null ? null : (Context) ((Object[]) msg.obj)[0];
				switch (msg.what) {
				case 1: // 在线配置
					try {
						ProOperaInfo.saveOnlineConfig(context, new String((byte[]) ((Object[]) msg.obj)[1], "UTF-8"));
					} catch (Exception e) {
						if (testMode) {
							e.printStackTrace();
						}
					}
					break;
				case 3: // 报告已送达
					onSent(context);
					break;
				case 4: // 发送失败：记录留在缓存
					synchronized (cacheMutex) {
						// Clearing the mark lets the next message retry at once; the unsent
						// records are already in the cache.
						sendingSince = 0;
					}
					break;
				}
			}
		};
	}

	public static synchronized MapbarStatistic getInstance() {
		if (instance == null) {
			instance = new MapbarStatistic();
		}
		return instance;
	}

	/**
	 * 把消息并入缓存，条件允许时连同缓存里的记录一起发送
	 */
	public static void tryToSendMessage(Context context, JSONObject object) {
		if (context == null || object == null) {
			return;
		}
		synchronized (cacheMutex) {
			// The merge and the write happen before any early return, so a skipped send loses
			// nothing.
			JSONObject message = merge(Prosess.getJsonCache(context), object);
			Prosess.write2Cache(context, message);
			long now = System.currentTimeMillis();
			// A send less than 60 seconds old blocks another. For example, if a send started at
			// t=0, a message at t=30000 ms only joins the cache, while one at t=61000 sends
			// everything again.
			if (sendingSince > 0 && now - sendingSince < SEND_TIMEOUT && sendingApp == context.getApplicationContext()) {
				return;
			}
			// Under policy 1 records keep caching until a message carries a launch record; any
			// other policy value tries to send every time.
			int policy = Prosess.getShareSet(context).getInt("Mapbar_net_report_policy", 0);
			JSONObject body = object.optJSONObject("body");
			if (policy == POLICY_ON_LAUNCH && (body == null || !body.has("launch"))) {
				return;
			}
			boolean hasNet;
			try {
				hasNet = Collection.hasNet(context);
			} catch (Exception e) {
				hasNet = false;
			}
			if (!hasNet) {
				return;
			}
			// Counts are taken from the whole merged message, so onSent can later drop exactly
			// that many leading records of each kind.
			sentCounts = counts(message);
			sendingSince = now;
			sendingApp = context.getApplicationContext();
			// The entire merged cache goes out, not only the new record.
			Transmit.sentMessage(context, message, LOG_URL, true, "log", getInstance().mHandler);
		}
	}

	/** 送达后从缓存去掉已发出的记录（发送期间新加的留下） */
	private static void onSent(Context context) {
		synchronized (cacheMutex) {
			sendingSince = 0;
			JSONObject cached = Prosess.getJsonCache(context);
			JSONObject body = cached == null ? null : cached.optJSONObject("body");
			// An empty or unreadable cache has nothing to keep, so the file is removed.
			if (body == null) {
				Prosess.del(context);
				return;
			}
			try {
				boolean left = false;
				JSONObject rest = new JSONObject();
				Iterator<String> kinds = body.keys();
				while (kinds.hasNext()) {
					String kind = kinds.next();
					JSONArray records = body.getJSONArray(kind);
					Integer sent = sentCounts.get(kind);
					JSONArray keep = new JSONArray();
					// Records appended during the send sit after the counted ones. For example, if
					// 3 events were sent and 5 are now cached, events 4 and 5 stay.
					for (int i = sent == null ? 0 : sent; i < records.length(); i++) {
						keep.put(records.get(i));
					}
					if (keep.length() > 0) {
						rest.put(kind, keep);
						left = true;
					}
				}
				if (left) {
					// The cached header is kept; only the body is replaced by the records that are
					// left.
					cached.put("body", rest);
					Prosess.write2Cache(context, cached);
				} else {
					Prosess.del(context);
				}
			} catch (Exception e) {
				// On any error while trimming, the whole cache is removed, including records added
				// during the send.
				Prosess.del(context);
			}
		}
	}

	private static Map<String, Integer> counts(JSONObject message) {
		Map<String, Integer> counts = new HashMap<String, Integer>();
		JSONObject body = message.optJSONObject("body");
		if (body != null) {
			Iterator<String> kinds = body.keys();
			while (kinds.hasNext()) {
				String kind = kinds.next();
				JSONArray records = body.optJSONArray(kind);
				// A kind whose value is not an array counts as 0, so none of its records are
				// trimmed later.
				counts.put(kind, records == null ? 0 : records.length());
			}
		}
		return counts;
	}

	/** 把 object 的记录接在缓存消息的同类记录后面，报告头用新的 */
	private static JSONObject merge(JSONObject cached, JSONObject object) {
		// With no usable cache, the new message becomes the whole cache.
		if (cached == null || cached.optJSONObject("body") == null) {
			return object;
		}
		try {
			JSONObject body = cached.getJSONObject("body");
			JSONObject add = object.optJSONObject("body");
			if (add != null) {
				Iterator<String> kinds = add.keys();
				while (kinds.hasNext()) {
					String kind = kinds.next();
					JSONArray records = body.optJSONArray(kind);
					if (records == null) {
						records = new JSONArray();
						body.put(kind, records);
					}
					// A value that is not an array throws here, and the catch then returns the new
					// message alone.
					JSONArray more = add.getJSONArray(kind);
					for (int i = 0; i < more.length(); i++) {
						records.put(more.get(i));
					}
				}
			}
			// The newest header replaces the cached one, because it holds the current network,
			// location and version.
			cached.put("header", object.opt("header"));
			return cached;
		} catch (Exception e) {
			return object;
		}
	}

	/** 一条记录的消息：{"header":..,"body":{kind:[record]}} */
	private JSONObject message(Context context, String kind, JSONObject record) throws Exception {
		JSONObject body = new JSONObject();
		// Each message starts with a single record; merge later groups records of the same kind.
		body.put(kind, new JSONArray().put(record));
		JSONObject message = new JSONObject();
		message.put("header", header(context));
		message.put("body", body);
		return message;
	}

	private JSONObject header(Context context) throws Exception {
		JSONObject header = new JSONObject();
		header.put("appkey", Collection.getAPPKey(context));
		header.put("channel", Collection.getChannel(context));
		header.put("idmd5", CollHardInfo.getID(context));
		header.put("package", context.getPackageName());
		header.put("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		header.put("os", "Android");
		header.put("os_version", Build.VERSION.RELEASE);
		header.put("device_model", Build.MODEL);
		String[] netType = CollHardInfo.getNetType(context);
		// netType is read as a two-element array: the access type, then the subtype.
		header.put("access", netType[0]);
		header.put("access_subtype", netType[1]);
		// The phone number and IMSI are passed through Collection.getMD5 before they go into the
		// header.
		header.put("phone_md5", Collection.getMD5(CollHardInfo.getPhoneNumAndIMSI(context)));
		try {
			header.put("cpu", CollHardInfo.getCupInfo());
		} catch (Exception e) {
			// 读不到 /proc/cpuinfo
		}
		// Coordinates are added only when a last known location is available.
		Location location = CollHardInfo.getLocInfo(context);
		if (location != null) {
			header.put("lat", location.getLatitude());
			header.put("lng", location.getLongitude());
		}
		return header;
	}

	/**
	 * All record times go through CollOperaInfo.getSTime, so they share one text format.
	 */
	private static String time(long millis) {
		return CollOperaInfo.getSTime(new Date(millis));
	}

	private static SharedPreferences getShareState(Context context) {
		// One preferences file per package holds the session state that emitOnEnd reads and
		// resets.
		return context.getSharedPreferences("MapbarStatistic_state_" + context.getPackageName(), Context.MODE_PRIVATE);
	}

	private void send(Context context, String kind, JSONObject record) {
		try {
			// Errors from building the message are caught here, so they never reach the emit
			// methods' callers.
			tryToSendMessage(context, message(context, kind, record));
		} catch (Exception e) {
			if (testMode) {
				Log.e("MapbarStatistic", "Exception occurred in send " + kind);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the one-record message without sending it, or null on failure, which
	 * tryToSendMessage ignores.
	 */
	public JSONObject errorReport(Context context, String error) {
		try {
			JSONObject record = new JSONObject();
			record.put("context", error);
			record.put("time", time(System.currentTimeMillis()));
			return message(context, "error", record);
		} catch (Exception e) {
			if (testMode) {
				e.printStackTrace();
			}
			return null;
		}
	}

	public void emitErrorReport(Context context, String error) {
		tryToSendMessage(context, errorReport(context, error));
	}

	/** 新会话：会话号与开始时间 */
	public void emitNewSessionReport(Context context, SharedPreferences shareState) {
		try {
			JSONObject record = new JSONObject();
			record.put("sid", shareState.getString("sid", ""));
			// The start time falls back to now when start_millis is unset.
			record.put("time", time(shareState.getLong("start_millis", System.currentTimeMillis())));
			send(context, "launch", record);
		} catch (Exception e) {
			if (testMode) {
				e.printStackTrace();
			}
		}
	}

	/** 上一个会话的结束：时长 dt（毫秒）与各页面停留 atvs；没有会话时不发 */
	public void emitLastEndSessionReport(Context context, SharedPreferences shareState) {
		// No sid means no session is open, so nothing is sent.
		String sid = shareState.getString("sid", null);
		if (sid == null) {
			return;
		}
		try {
			// end_millis is -1 after emitOnEnd resets it, or when it was never written.
			long end = shareState.getLong("end_millis", -1);
			if (end == -1) {
				// 没有 onPause 就结束了（如进程被杀）：以最后一次开始的时间为结束
				end = shareState.getLong("start_millis", System.currentTimeMillis());
			}
			JSONObject record = new JSONObject();
			record.put("sid", sid);
			record.put("time", time(end));
			record.put("dt", shareState.getLong("dt", 0));
			record.put("atvs", shareState.getString("atvs", ""));
			send(context, "terminate", record);
		} catch (Exception e) {
			if (testMode) {
				e.printStackTrace();
			}
		}
	}

	/** 自定义事件 */
	public void emitCustomLogReport(Context context, SharedPreferences shareState, String eventId, String label, int acc) {
		try {
			JSONObject record = new JSONObject();
			record.put("sid", shareState.getString("sid", ""));
			record.put("id", eventId);
			// The label is optional and left out entirely when it is null.
			if (label != null) {
				record.put("label", label);
			}
			record.put("acc", acc);
			record.put("time", time(System.currentTimeMillis()));
			send(context, "event", record);
		} catch (Exception e) {
			if (testMode) {
				e.printStackTrace();
			}
		}
	}

	/** 退出程序：当前页面停留计入会话，马上发送会话结束，下次 onResume 开始新会话 */
	public void emitOnEnd(Context context) {
		if (context == null) {
			return;
		}
		SharedPreferences shareState = getShareState(context);
		long now = System.currentTimeMillis();
		long start = shareState.getLong("start_millis", -1);
		SharedPreferences.Editor editor = shareState.edit();
		// A start_millis of -1 means no page is being timed, so no stay is added.
		if (start != -1) {
			String atvs = shareState.getString("atvs", "");
			// Each stay is appended as [class,millis], separated by ';'. For example, 5000 ms in
			// class A gives "[A,5000]", and a later 1200 ms in B makes it "[A,5000];[B,1200]".
			editor.putString("atvs", ("".equals(atvs) ? "" : atvs + ";") + "[" + context.getClass().getName() + "," + (now - start) + "]");
			editor.putLong("dt", shareState.getLong("dt", 0) + now - start);
		}
		// The edits are committed before the report reads them back from the same preferences.
		editor.putLong("end_millis", now).commit();
		emitLastEndSessionReport(context, shareState);
		// Clearing sid and both times lets the next session start fresh; dt and atvs are left as
		// they are.
		shareState.edit().remove("sid").putLong("start_millis", -1).putLong("end_millis", -1).commit();
	}

	/** 取在线配置，带上次配置的时间 lct */
	public void sendGetOnlineConfig(Context context) {
		try {
			// The reply comes back on mHandler as message 1, whose bytes are saved as UTF-8 text.
			String url = CONFIG_URL + "appkey=" + Collection.getAPPKey(context) + "&lct="
					+ URLEncoder.encode(Prosess.getLastConfigTime(context), "UTF-8");
			Transmit.sendGetMessage(context, url, mHandler);
		} catch (Exception e) {
			if (testMode) {
				e.printStackTrace();
			}
		}
	}
}
