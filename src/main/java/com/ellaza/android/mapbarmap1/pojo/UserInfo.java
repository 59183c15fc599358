/*
 * Holds one user's points, comment count, credentials, uid, nickname, last logon time, state and
 * auto-logon flag, plus a static holder for a shared instance. Because the constructor is private,
 * outside code gets an instance only through getUserInfo. While nothing is stored, getUserInfo
 * hands back a fresh default object, so a caller fills it and then passes it to setUserInfo to
 * make it the one later calls return.
 */
package com.ellaza.android.mapbarmap1.pojo;

public class UserInfo {
	/**
	 * 总积分
	 */
	private int totalCent = 0;
	/**
	 * 总发言数
	 */
	private int totalComment = 0;
	/**
	 * 登录增加的积分
	 */
	private int logonAddCent = 0;

	/**
	 * 登录用户名
	 */
	private String userName;

	/**
	 * 登录密码
	 */
	private String password;

	/**
	 * 加密的密码
	 */
	private String encryptPassword;

	/**
	 * 用户ID
	 */
	private String uid;

	/**
	 * 昵称
	 */
	private String nickName;

	/**
	 * 上次登录时间
	 */
	private String lastLogonTime;

	/**
	 * 用户状态
	 */
	private int state = 0;
	/**
	 * 是否自动登录
	 */
	private boolean mAutoLogon = false;

	/**
	 * Shared by every caller; null until setUserInfo is called, and setUserInfo(null) returns it
	 * to that state.
	 */
	private static UserInfo userInfo;

	private UserInfo() {

	}

	/**
	 * 未设置时返回一个新的、不保存的实例
	 */
	public static UserInfo getUserInfo() {
		// While unset, each call builds a separate object with zero counts, state 0, auto-logon
		// false and null strings, so two calls give two unrelated objects.
		return userInfo == null ? new UserInfo() : userInfo;
	}

	/**
	 * After this, getUserInfo returns this same object, so later setter calls on it are seen by
	 * every caller.
	 */
	public static void setUserInfo(UserInfo userInfo) {
		UserInfo.userInfo = userInfo;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEncryptPassword() {
		return encryptPassword;
	}

	public void setEncryptPassword(String encryptPassword) {
		this.encryptPassword = encryptPassword;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getLastLogonTime() {
		return lastLogonTime;
	}

	public void setLastLogonTime(String lastLogonTime) {
		this.lastLogonTime = lastLogonTime;
	}

	public int getTotalCent() {
		return totalCent;
	}

	public void setTotalCent(int totalCent) {
		this.totalCent = totalCent;
	}

	public int getTotalComment() {
		return totalComment;
	}

	public void setTotalComment(int totalComment) {
		this.totalComment = totalComment;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getLogonAddCent() {
		return logonAddCent;
	}

	public void setLogonAddCent(int logonAddCent) {
		this.logonAddCent = logonAddCent;
	}

	/**
	 * Reads the auto-logon flag, which starts false.
	 */
	public boolean ismAutoLogon() {
		return mAutoLogon;
	}

	public void setmAutoLogon(boolean mAutoLogon) {
		this.mAutoLogon = mAutoLogon;
	}

}
