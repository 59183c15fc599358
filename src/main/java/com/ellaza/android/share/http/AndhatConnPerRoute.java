/*
 * Supplies the Apache connection manager with one fixed per-route connection cap, the same for
 * every route asked about. The no-argument constructor uses 20.
 */
package com.ellaza.android.share.http;

import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;

class AndhatConnPerRoute
    implements ConnPerRoute
{
    private final int _conPerRoute;
    
    AndhatConnPerRoute (int aConPerRoute) {
        _conPerRoute = aConPerRoute;
    }
    
    AndhatConnPerRoute () {
        this(20);
    }

    @Override
    public int getMaxForRoute(HttpRoute aHttproute) {
        return _conPerRoute;
    }

}
