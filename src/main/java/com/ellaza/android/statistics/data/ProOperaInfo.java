/*
 * Keeps session state in the state shared preferences from the Prosess parent and sends session,
 * event and error reports through MapbarStatistic. resume either starts a new session or extends
 * the stored one, depending on isMoreThan30; pause closes the open interval and adds its length
 * and activity name to the stored record. resume and pause must be called with the same Context
 * object, which the static currentContext tracks between calls. saveOnlineConfig separately copies
 * server configuration values into the online setting preferences.
 */
package com.ellaza.android.statistics.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ellaza.android.statistics.MapbarStatistic;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 统计时,存储操作信息，上传启动参数以及结束参数。
 * 
 */
public class ProOperaInfo extends Prosess {

    /**
     * Static so the check in pause works across the separate ProOperaInfo instances that each
     * InvokeHander creates.
     */
    private static Context currentContext;// 保存当前onResume的上下文

    /**
     * 功能：存储在线配置参数
     * 
     * @return void
     */
    public static void saveOnlineConfig(Context context, String oc) {
        SharedPreferences shareSetting = getShareOnlineSetting(context);
        // The lock serializes concurrent saves; input that is not JSON returns before any
        // preference is written.
        synchronized (MapbarStatistic.saveOnlineConfigMutex) {
            JSONObject jLastTimeObject;
            try {
                jLastTimeObject = new JSONObject(oc);
            } catch (Exception e) {
                if (MapbarStatistic.testMode) {
                    Log.i("MapbarStatistic", "not json string");
                }
                return;
            }
            // Each key is handled in its own try, so a bad "lct" value does not stop "rp" or "ops"
            // from being stored.
            try {
				if (jLastTimeObject.has("lct")) {
				    shareSetting.edit()
				            .putString("Mapbar_last_config_time", jLastTimeObject.getString("lct"))
				            .commit();
				}
			} catch (Exception e) {
				if (MapbarStatistic.testMode) {
					e.printStackTrace();
				}
			}

            try {
				if (jLastTimeObject.has("rp")) {
				    shareSetting.edit()
				            .putInt("Mapbar_net_report_policy",
				                    jLastTimeObject.getInt("rp"))
				            .commit(); // 存储上报策略
				}
			} catch (Exception e) {
				if (MapbarStatistic.testMode) {
					e.printStackTrace();
				}
			}

            try {
				if (jLastTimeObject.has("ops")) {
				    // The "ops" value is read as text and parsed again; each of its keys is copied
				    // as a string into the settings, and a single commit writes them all together.
				    JSONObject jOpsObject = new JSONObject(
				            jLastTimeObject.getString("ops"));
				    Iterator<String> iterator = jOpsObject.keys();
				    SharedPreferences.Editor editor = shareSetting.edit();
				    while (iterator.hasNext()) {
				        String key = iterator.next();
				        editor.putString(key, jOpsObject.getString(key));
				    }
				    editor.commit();
				    Log.i("MapbarStatistic", "get online setting params: "
				            + jOpsObject);
				}
			} catch (Exception e) {
				if (MapbarStatistic.testMode) {
					e.printStackTrace();
				}
			}
        }
    }

    /**
     * 功能：生成session_id
     * 
     * @param context
     * @param millis
     *            当前时间
     * @return String 生成的session_id
     */
    private String makeSessionID(Context context, String appkey, long millis) {
        StringBuilder sb = new StringBuilder();
        // The parts are joined with no separator: millis 5000 and appkey "42" give "500042"
        // followed by the 32-character hashed device ID.
        sb.append(millis).append(appkey).append(CollHardInfo.getID(context));
        return sb.toString();
    }

    /**
     * 功能：初始化session，并更新状态参数来设置session
     * 
     * @param shareState
     *            会话状态存储
     * @return String 生成的sessionid
     */
    private String initSessionID(Context context, String appkey,
            SharedPreferences shareState) {
        // Runs before any field is overwritten, so shareState still holds the previous session's
        // values at this point.
        MapbarStatistic.getInstance().emitLastEndSessionReport(context, shareState); // 发送上一次会话的结束报告
        long now = System.currentTimeMillis();
        String sessionID = makeSessionID(context, appkey, now);

        // Resets every field of the record: a fresh sid, start_millis set to now, end_millis -1 as
        // the open marker, zero duration and an empty activity list.
        SharedPreferences.Editor editor1 = shareState.edit();
        // putString（）方法获取指定文本指：appkey（应用程序标识）,sid（会话标识）
        editor1.putString("appkey", appkey);
        editor1.putString("sid", sessionID);
        editor1.putLong("start_millis", now); // 会话开始时间
        editor1.putLong("end_millis", -1); // 会话的结束时间
        editor1.putLong("dt", 0);// 会话持续时间
        editor1.putString("atvs", ""); // activity
        editor1.commit();
        // Called only after commit, so the new session's values are already written to shareState.
        MapbarStatistic.getInstance().emitNewSessionReport(context, shareState);  // 发送新会话报告
        return sessionID;
    }

    /**
     * 功能：获取sessionid,并更新状态中的start_millis
     * 
     * @param shareState
     *            会话状态存储
     * @return
     */
    private String getSessionId(Context context, SharedPreferences shareState) {
        // Keeps sid, dt and atvs untouched, so an extended session goes on adding to the same
        // duration and activity list; returns null if no sid was ever stored.
        Long now = System.currentTimeMillis();

        // 延长一个session周期
        SharedPreferences.Editor editor = shareState.edit();
        // 上次的会话开始时间
        editor.putLong("start_millis", now);
        // 上次的会话结束时间无效
        editor.putLong("end_millis", -1);
        editor.commit();
        // 返回sid
        return shareState.getString("sid", null);
    }

    /**
     * 功能：方法resume() 读取会话状态，
     * 超过30秒则初始化SessionID，否则调用getSessionId延长当前会话
     */
    synchronized void resume(Context context, String appkey, String channel) {
    	currentContext = context; // 更新当前Context
        SharedPreferences shareState = getShareState(context);
        if (shareState != null) {
            // isMoreThan30 decides between a new session and extending the stored one; both
            // branches write start_millis, which pause later needs.
            if (isMoreThan30(shareState)) {
                String mCurrSessionId = initSessionID(context, appkey,
                        shareState);
                if (MapbarStatistic.testMode) {
                    Log.i("MapbarStatistic", "Start new session: "
                            + mCurrSessionId);
                }
            } else {
                String mCurrSessionId = getSessionId(context, shareState);
                if (MapbarStatistic.testMode) {
                    Log.i("MapbarStatistic", "Extend current session: "
                            + mCurrSessionId);
                }
              
            }
        }
    }
    
    /**
     * Only forwards the event to MapbarStatistic together with the state preferences; it does not
     * touch the session fields.
     */
    synchronized void event(Context context, String appkey,String event_id,String label,int acc) {
    	
    SharedPreferences shareState = getShareState(context);
        if (shareState != null) {
            MapbarStatistic.getInstance().emitCustomLogReport(context, shareState, event_id,label,acc);
            }
    }

    /**
     * 功能：方法pause()
     * 更新会话状态的start_millis、end_millis、dt及activity记录
     */
    synchronized void pause(Context context) {
        // Compares object identity, so a pause coming from a different Context than the last
        // resume is ignored and leaves the session open.
        if (currentContext != context) { // 需保证context和resume时传入的context相同
            if (MapbarStatistic.testMode) {
                Log.e("MapbarStatistic",
                        "onPause() called without context from corresponding onResume()");
            }
            return;
        } else {
            currentContext = context; // 更新当前Context
            SharedPreferences shareState = getShareState(context);
            if (shareState != null) {
                // pause sets start_millis back to -1, so a second pause without a resume in
                // between also stops here.
                long start_millis = shareState.getLong("start_millis", -1);
                // onEndSession调用必须在onStartSession之后
                if (start_millis == -1) {
                    if (MapbarStatistic.testMode) {
                        Log.e("MapbarStatistic",
                                "onEndSession called before onStartSession");
                    }
                    return;
                }
                long now = System.currentTimeMillis();
                // Example: start_millis 1000 and now 4000 give a duration of 3000 ms for this
                // interval.
                long duration = now - start_millis;
                // 累计会话时长
                long dt = shareState.getLong("dt", 0);

                SharedPreferences.Editor editor = shareState.edit();
                String atv = shareState.getString("atvs", ""); // 获取activity信息
                String tmp = context.getClass().getName();
                if (!"".equals(atv)) {
                    atv += ";";
                }
                // Entries are separated by ";": an empty list becomes "[com.x.Main,3000]", and a
                // later pause appends ";[com.x.Other,500]".
                atv += "[" + tmp + "," + duration + "]";
                editor.remove("atvs");
                editor.putString("atvs", atv);
                editor.putLong("start_millis", -1);
                editor.putLong("end_millis", now);
                // dt keeps growing while the session is extended, for example 2000 stored plus
                // 3000 now gives 5000.
                editor.putLong("dt", dt + duration);
                editor.commit();
            }
        }
    }

    synchronized void error(Context context, String strError) {
        // 收集崩溃信息
        String report = CollOperaInfo.getError(context);
        // Reports longer than 10 * 1024 = 10240 characters are not sent; the strError argument is
        // not used.
        if (report != "" && report.length() <= 10 * 1024) {
            MapbarStatistic.getInstance().emitErrorReport(context, report);
        }
    }

}
