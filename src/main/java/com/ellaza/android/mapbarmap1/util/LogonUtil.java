/*
 * Parses '|'-separated server replies for registration and logon into the shared UserInfo, and
 * sends the logon request whose reply feeds getLogon. doLogin builds a query URL, POSTs it through
 * MapHttpHandler without cache or gzip, and on response dismisses any progress dialog. It then
 * parses the body and sends the resulting state to the calling activity's handler, picking the
 * activity by the from code.
 */
package com.ellaza.android.mapbarmap1.util;

import android.content.Context;

import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.UserInfo;
import com.ellaza.android.mapbarmap1.search.MyCommentActivity;
import com.ellaza.android.mapbarmap1.user.LogonActivity;
import com.ellaza.android.net.HttpHandler;

public class LogonUtil {

	public static final int REGIST_TELERROR = -6;
	public static final int REGIST_EMAILUNAVAILABLE = -5;
	public static final int REGIST_EMAILERROR = -4;
	public static final int REGIST_REPEATACCOUNT = -3;
	public static final int REGIST_NOTALLOWWORD = -2;
	public static final int REGIST_NOTLEGALITY = -1;
	public static final int REGIST_SUCCEEED = 1;

	public static final int LOGON_SUCCEEED = 1;
	public static final int LOGON_NONENTITY = -1;
	public static final int LOGON_PASSWORD_ERROR = -2;
	public static final int LOGON_QUESTION_ERROR = -3;
	public static final int LOGON_INACTIVE = -4;

	public static final int DO_REGIST_FILD = -1;
	public static final int DO_REGIST_SUCCEEED = 1;

	/**
	 * The reply needs at least 6 fields, with field 1 equal to "$#", field 2 a non-negative state
	 * and field 5 a count of at least 5; otherwise the method returns null. A null result throws
	 * from split. User fields start after offset appendNum + 5. For example, appendNum 5 gives
	 * offset 10, so state is at index 11, username at 12, password at 13, uid at 14 and total cent
	 * at 15. Nickname, last logon time and comment count need appendNum of at least 6, 7 and 8 and
	 * an index inside the array.
	 */
	public static UserInfo getRegister(String result) {
		UserInfo info = null;
		String[] arrStr = result.split("\\|");
		if (arrStr == null || arrStr.length < 6 || !arrStr[1].equals("$#")) {
			return null;
		}
		int state = -1;
		int appendNum = -1;
		try {
			state = Integer.parseInt(arrStr[2]);
			appendNum = Integer.parseInt(arrStr[5]);
		} catch (NumberFormatException e) {
			return null;
		}
		if (state < 0) {
			return null;
		}
		if (appendNum < 5) {
			return null;
		}
		try {
			int mAppendNum = appendNum + 5;
			info = UserInfo.getUserInfo();
			info.setState(StringUtil.str2Int(arrStr[mAppendNum + 1]));
			info.setUserName(arrStr[mAppendNum + 2]);
			info.setPassword(arrStr[mAppendNum + 3]);
			info.setUid(arrStr[mAppendNum + 4]);
			info.setTotalCent(StringUtil.str2Int(arrStr[mAppendNum + 5]));
			if (appendNum >= 6 && mAppendNum + 6 < arrStr.length) {
				info.setNickName(arrStr[mAppendNum + 6]);
			}
			if (appendNum >= 7 && mAppendNum + 7 < arrStr.length) {
				info.setLastLogonTime(arrStr[mAppendNum + 7]);
			}
			if (appendNum >= 8 && mAppendNum + 8 < arrStr.length) {
				info.setTotalComment(StringUtil.str2Int(arrStr[mAppendNum + 8]));
			}
			UserInfo.setUserInfo(info);
		} catch (Exception e) {
			e.printStackTrace();
			info = null;
		}
		return info;
	}

	/**
	 * Uses the same header checks as getRegister but requires appendNum of at least 10. For
	 * example, appendNum 10 gives offset 15: state at 16, username at 17, and so on up to the
	 * logon bonus at 25. Total cent is the sum of the fields at offset+7 and offset+10, so the
	 * bonus is counted in the total as well.
	 */
	public static UserInfo getLogon(String result) {
		UserInfo info = null;
		String[] arrStr = result.split("\\|");
		if (arrStr == null || arrStr.length < 6 || !arrStr[1].equals("$#")) {
			return null;
		}
		int state = -1;
		int appendNum = -1;
		try {
			state = Integer.parseInt(arrStr[2]);
			appendNum = Integer.parseInt(arrStr[5]);
		} catch (NumberFormatException e) {
			return null;
		}
		if (state < 0) {
			return null;
		}
		if (appendNum < 10) {
			return null;
		}
		try {
			int mAppendNum = appendNum + 5;
			info = UserInfo.getUserInfo();
			info.setState(StringUtil.str2Int(arrStr[mAppendNum + 1]));
			info.setUserName(arrStr[mAppendNum + 2]);
			info.setPassword(arrStr[mAppendNum + 3]);
			info.setEncryptPassword(arrStr[mAppendNum + 4]);
			info.setUid(arrStr[mAppendNum + 5]);
			info.setLastLogonTime(arrStr[mAppendNum + 6]);
			info.setTotalCent(StringUtil.str2Int(arrStr[mAppendNum + 7])
					+ StringUtil.str2Int(arrStr[mAppendNum + 10]));
			info.setTotalComment(StringUtil.str2Int(arrStr[mAppendNum + 8]));
			info.setNickName(arrStr[mAppendNum + 9]);
			info.setLogonAddCent(StringUtil.str2Int(arrStr[mAppendNum + 10]));
			UserInfo.setUserInfo(info);
		} catch (Exception e) {
			e.printStackTrace();
			info = null;
		}
		return info;
	}
	
	/**
	 * The from code selects the caller: 3 for LogonActivity, which also gets a progress dialog; 1
	 * for MyCommentActivity; 2 for no follow-up. For 1 and 3, mContext must be that activity, or
	 * the casts throw ClassCastException.
	 */
	public static void doLogin(final Context mContext, final int from,
			final String username, final String password, final String uid) {
		StringBuilder sb = new StringBuilder();
		sb.append(MapHttpHandler.SERVER_ADDRESS).append(MapHttpHandler.HOT_SEARCH);
		sb.append("&tp=41_3").append("&ch=UTF-8");
		// Username, password and uid are added only when StringUtil.isNull says they are present,
		// and each is trimmed first.
		if (!StringUtil.isNull(username)) {
			sb.append("&un=").append(username.trim());
		}
		if (!StringUtil.isNull(password)) {
			sb.append("&pwd=").append(password.trim());
		}
		if (!StringUtil.isNull(uid)) {
			sb.append("&uid=").append(uid.trim());
		}
		HttpHandler http = new MapHttpHandler(mContext);
		http.setRequest(sb.toString(), HttpHandler.HttpRequestType.POST);
		http.setCache(HttpHandler.CacheType.NOCACHE);
		http.setGzip(false);
		if (from == 3) {
			LogonActivity logonActivity = (LogonActivity) mContext;
			// The dialog is kept on the activity so the response callback can cancel it.
			logonActivity.mProgressDialog = DialogUtil.dialogProgress(logonActivity,
					mContext.getString(R.string.progress_title_wait_please),
					mContext.getString(R.string.progress_content_logining),null);
		}
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

			@Override
			public void onResponse(int responseCode, String responseStatusLine,
					byte[] result) {
				// Any status other than 200 counts as a failed logon.
				if (responseCode != 200) {
					if (from == 3) {
						LogonActivity logonActivity = (LogonActivity) mContext;
						if (logonActivity.mProgressDialog != null
								&& logonActivity.mProgressDialog.isShowing()) {
							logonActivity.mProgressDialog.cancel();
						}
					}
					DialogUtil.showToast(mContext, R.string.logon_failed);
				} else {
					if (from == 3) {
						LogonActivity logonActivity = (LogonActivity) mContext;
						if (logonActivity.mProgressDialog != null) {
							logonActivity.mProgressDialog.cancel();
						}
					}
					if (StringUtil.isNull(result)) {
						DialogUtil.showToast(mContext, R.string.logon_failed);
					} else {
						String data = "";
						try {
							data = new String(result, "utf-8");
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The return value of getLogon is ignored. The handler message carries the
						// state read from UserInfo.getUserInfo() after parsing, whether or not the
						// parse succeeded.
						getLogon(data);
						if (from == 3) {
							LogonActivity logonActivity = (LogonActivity) mContext;
							logonActivity.getmHandler().sendEmptyMessage(
									UserInfo.getUserInfo().getState());
						} else if (from == 1) {
							MyCommentActivity commentActivity = (MyCommentActivity) mContext;
							commentActivity.mHandler.sendEmptyMessage(
									UserInfo.getUserInfo().getState());
						} else if (from == 2) {
						}
					}
				}
			}
		});
		// Starts the request; the listener above handles the reply.
		http.execute();
	}
}
