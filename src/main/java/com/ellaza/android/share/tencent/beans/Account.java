/*
 * Immutable nickname and avatar address, which OAuthClient.accessToken fills from the user info
 * reply.
 */
package com.ellaza.android.share.tencent.beans;

/**
 * 腾讯微博帐号（昵称、头像地址）
 */
public class Account {
	private String nick;
	private String head;

	public Account(String nick, String head) {
		this.nick = nick;
		this.head = head;
	}

	public String getNick() {
		return nick;
	}

	public String getHead() {
		return head;
	}
}
