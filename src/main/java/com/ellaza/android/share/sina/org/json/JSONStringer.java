/*
 * Builds JSON text into an in-memory StringWriter through the inherited writer. toString returns
 * that text only once the inherited mode is 'd', and otherwise returns null.
 */
package com.ellaza.android.share.sina.org.json;

import java.io.StringWriter;

public class JSONStringer extends JSONWriter {

    public JSONStringer() {
        super(new StringWriter());
    }
    public String toString() {
        return this.mode == 'd' ? this.writer.toString() : null;
    }
}
