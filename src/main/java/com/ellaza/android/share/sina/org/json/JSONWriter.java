/*
 * Holds the target writer and a one-character state flag that the constructor sets to 'i'.
 */
package com.ellaza.android.share.sina.org.json;

import java.io.Writer;

/**
 * 把 JSON 文字写到 writer 的写出器；mode 为 'i' 表示尚未写出，'d' 表示已写完。
 */
public class JSONWriter {
	protected char mode;
	protected Writer writer;

	public JSONWriter(Writer w) {
		this.mode = 'i';
		this.writer = w;
	}
}
