/*
 * One class serves three replies: entries of the comment list, the result of posting in
 * commentState, and the rating summary from searchCommentByNid. Accessors do no checks, and ints
 * left unset read as 0.
 */
package com.ellaza.android.search.comment;

/**
 * POI评论；新增评论的结果也放在这里
 */
public class CommentObject {
	private String username;
	private String uid;
	private String content;
	private float poiCent;
	private long time;
	private int count;
	private int centCount;
	private int centState;
	/**
	 * After a post 0, 1 or -1 as CommentSearcher.addComment lists; 0 when never set.
	 */
	private int commentState;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public float getPoiCent() {
		return poiCent;
	}

	public void setPoiCent(float poiCent) {
		this.poiCent = poiCent;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCentCount() {
		return centCount;
	}

	public void setCentCount(int centCount) {
		this.centCount = centCount;
	}

	public int getCentState() {
		return centState;
	}

	public void setCentState(int centState) {
		this.centState = centState;
	}

	public int getCommentState() {
		return commentState;
	}

	public void setCommentState(int commentState) {
		this.commentState = commentState;
	}
}
