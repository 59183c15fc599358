/*
 * Holds one trend read from a JSON object, with a required name and an optional query. equals,
 * hashCode and toString all work from these two fields, so trends behave as values.
 */
package com.ellaza.android.share.sina;

import com.ellaza.android.share.sina.org.json.JSONException;
import com.ellaza.android.share.sina.org.json.JSONObject;

import java.io.Serializable;

public class Trend  implements Serializable  {
    private static final long serialVersionUID = 1925956704460743946L;
    private String name;
    private String query = null;

    /**
     * A missing or JSON-null query is not read, and the field stays null.
     */
    public Trend(JSONObject json) throws JSONException {
        this.name = json.getString("name");
        if(!json.isNull("query")){
            this.query = json.getString("query");
        }
    }

    public String getName() {
        return name;
    }

    public String getQuery() {
        return query;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Trend)) return false;

        Trend trend = (Trend) o;

        // The name is dereferenced directly here and in hashCode. The query may be null, and two
        // null queries count as equal.
        if (!name.equals(trend.name)) return false;
        if (query != null ? !query.equals(trend.query) : trend.query != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        // Combines the same two fields that equals compares, using the multiplier 31, so equal
        // trends always get equal hashes.
        result = 31 * result + (query != null ? query.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Trend{" +
                "name='" + name + '\'' +
                ", query='" + query + '\'' +
                '}';
    }
}
