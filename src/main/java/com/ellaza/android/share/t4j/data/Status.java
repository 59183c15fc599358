/*
 * Parses a posted-status JSON reply into its id, text and creation time. A reply that is not an
 * object, or that lacks a field, throws a runtime exception, which is rethrown as a TBlogException
 * quoting the raw reply.
 */
package com.ellaza.android.share.t4j.data;

import com.ellaza.android.share.t4j.TBlogException;
import com.ellaza.android.share.t4j.TBlogResponse;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Date;

/**
 * 已发表的一条网易微博
 */
public class Status extends TBlogResponse {
	private String id;
	private String text;
	private Date createdAt;

	public Status(String json) throws TBlogException {
		try {
			JsonObject o = JsonParser.parseString(json).getAsJsonObject();
			// A missing key makes get return null, so getAsString throws a NullPointerException,
			// which is caught below.
			id = o.get("id").getAsString();
			text = o.get("text").getAsString();
			createdAt = parseDate(o.get("created_at").getAsString(), "EEE MMM dd HH:mm:ss z yyyy");
		} catch (RuntimeException e) {
			throw new TBlogException("bad status reply: " + json);
		}
	}

	@Override
	public String toString() {
		return "Status{id=" + id + ", text='" + text + "', createdAt=" + createdAt + "}";
	}
}
