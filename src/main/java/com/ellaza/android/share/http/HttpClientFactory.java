/*
 * Builds an Apache HttpClient that sits on a thread-safe pooled connection manager. One parameter
 * set carries the protocol settings, the connect timeout and the pool limits. A scheme registry
 * with only plain http on port 80 is paired with those parameters to create the manager, and both
 * go into the client. Each call returns a new client with its own separate pool.
 */
package com.ellaza.android.share.http;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpClientFactory {

    
    public static HttpClient newInstance(int aConnectionTimeout) {
        HttpParams params = new BasicHttpParams();

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

        // This timeout covers only establishing the connection; no socket read timeout is set
        // here.
        HttpConnectionParams.setConnectionTimeout(params, aConnectionTimeout);
        HttpConnectionParams.setTcpNoDelay(params, false);

        final SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Only http is registered, so a request for any other scheme has no scheme to route
        // through.
        schemeRegistry.register(new Scheme("http", new PlainSocketFactory(),
                80));
        
        // The total of 20 equals the default per-route cap in AndhatConnPerRoute, so a single host
        // can take up the whole pool.
        final int connectorNumbers = 20;
        ConnManagerParams.setMaxTotalConnections(params, connectorNumbers);
        ConnManagerParams.setMaxConnectionsPerRoute(params,
                new AndhatConnPerRoute());

        final ClientConnectionManager ccm = new ThreadSafeClientConnManager(
                params, schemeRegistry);
        return new DefaultHttpClient(ccm, params);
    }
}
