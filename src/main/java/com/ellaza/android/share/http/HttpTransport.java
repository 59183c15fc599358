/*
 * Fetches a URL through an injected HttpClient, either directly or through a fixed HTTP proxy. It
 * reads the whole response body into memory and hands the bytes to the one registered listener,
 * tagged with a type code the caller supplies. The public get chooses the path. Both private paths
 * check for status 200, read the body with receiveData, notify the listener if one is set, and
 * abort the request to release the connection. A non-200 status aborts the request and throws
 * IOException before the listener is reached.
 */
package com.ellaza.android.share.http;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;

public class HttpTransport {
    
    /**
     * These codes pass through to the listener unchanged; this class never branches on them.
     */
    public static final int RECEIVE_DATA_MIME_ICON = 0;
    public static final int RECEIVE_DATA_MIME_PIC = 1;
    
	private final HttpClient _client;

	//接收数据的监听器
	private ReceiveDataListener mRecListener;
	
	public HttpTransport(HttpClient aClient) {
		_client = aClient;
	}

	/**
	 * 
	 * @param proxy 为true使用代理，不为true不走代理
	 * @param url   缩略图(icon)或者大图(pic)的地址链接
	 * @param aMime 0为缩率图(icon),1为大图(pic)
	 * @throws IOException
	 */
	public void get(boolean proxy,final String url,final int aMime) throws IOException {
	// The proxy branch sets DEFAULT_PROXY on the request's own params, so the setting ends with
	// this call.
	if(proxy){		
		getByCMCCProxy(url, aMime);
	}
	else {	URI uri = URI.create(url);
			get(uri,aMime);
		 }
	}
	
	
	/**
	 * @describe 由url得到端口号
	 * @param url
	 * @return httpPort 端口号
	 */
	private String getPortByUrl(String url){
		String httpPort = "80";
		int firstIndex = url.indexOf(":");
		if (firstIndex < 0){ return httpPort;}
		int secondIndex = url.indexOf(":", firstIndex + 1);
		if (secondIndex < 0){return httpPort;}
		else {
			int thirdIndex = url.indexOf("/", secondIndex + 1);
			if(thirdIndex<0)httpPort = url.substring(secondIndex + 1) ;
			else httpPort = url.substring(secondIndex+1, thirdIndex);
			return  httpPort;
		}
	}
	
	/**
	 * @describe 由url得到ip地址
	 * @param url
	 * @return ip地址
	 */
	private String getHostByUrl(String url){
		int firstIndex = url.indexOf(":");
		if (firstIndex < 0)
			return null;
		int secondIndex = url.indexOf(":", firstIndex + 1);
		if (secondIndex >= 0)
			return url.substring(firstIndex + 3, secondIndex);
		int thirdIndex = url.indexOf("/", firstIndex + 3);
		if (thirdIndex >= 0)
			return url.substring(firstIndex + 3, thirdIndex);
		return url.substring(firstIndex + 3);
	}
	
	
	//移动代理方式获取网络数据
	@SuppressWarnings("deprecation")
	private void getByCMCCProxy(final String aUri, final int aMime) 
			throws ClientProtocolException, IOException {
		String ip = getHostByUrl(aUri);
		// A non-numeric port makes Integer.parseInt throw NumberFormatException before any request
		// is sent.
		String port = getPortByUrl(aUri);
		
		HttpHost proxy = new HttpHost("10.0.0.172",80,"http");//移动代理:服务器地址和端口
		HttpHost cmwaphttpHost=new HttpHost(ip, Integer.parseInt(port), "http");//目标主机
		
		final HttpGet get = new HttpGet(aUri);
		get.getParams().setParameter(
				ConnRoutePNames.DEFAULT_PROXY, proxy);
		final HttpResponse response = _client.execute(cmwaphttpHost, get);
		final StatusLine pStatus = response.getStatusLine();
		int status =  pStatus.getStatusCode();
		Log.e("getByCMCCProxystatus", status+"");
		if (status != HttpStatus.SC_OK) {
			final String error = "HTTP Response code: "
					+ pStatus.getStatusCode() + " - "
					+ pStatus.getReasonPhrase();
			Log.e("getByCMCCProxy", error);
			get.abort();
			throw new IOException(error);
		}

		// receiveData closes this stream itself, whether reading succeeds or fails.
		final InputStream in = response.getEntity().getContent();
		byte[] retData = receiveData(in);

		if (mRecListener != null) 
			mRecListener.receive(retData, aMime);
		
		// 关闭连接
		get.abort();
	}
	
	private void get(final URI aUri, final int aMime)
			throws IOException {
		final HttpGet get = new HttpGet(aUri);
		final HttpResponse response = _client.execute(get);
		final StatusLine pStatus = response.getStatusLine();
		if (pStatus.getStatusCode() != HttpStatus.SC_OK) {
			final String error = "HTTP Response code: "
					+ pStatus.getStatusCode() + " - "
					+ pStatus.getReasonPhrase();
			get.abort();
			throw new IOException(error);
		}

		final InputStream in = response.getEntity().getContent();
		byte[] retData = receiveData(in);

		if (mRecListener != null) 
			mRecListener.receive(retData, aMime);
		
		// 关闭连接
		get.abort();
	}

	/**
	 * Reads the stream in 1 KB chunks until read returns -1, then returns everything as one array,
	 * so the whole body is held in memory. The finally block closes both the input stream and the
	 * buffer, so the caller's stream cannot be read again afterwards.
	 */
	public byte[] receiveData(InputStream in) throws IOException,
			OutOfMemoryError {
		final byte[] retData;
		ByteArrayOutputStream bos = null;
		try {
			bos = new ByteArrayOutputStream();
			final byte[] buffer = new byte[1024];
			while (true) {
				final int count = in.read(buffer);
				if (count == -1)
					break;
				bos.write(buffer, 0, count);
			}
			retData = bos.toByteArray();
		} finally {
			close(in);
			close(bos);
		}
		return retData;
	}

	/**
	 * Close failures are printed and swallowed, so they never replace the result or the exception
	 * from the caller's try block.
	 */
	private void close(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public interface ReceiveDataListener {
		void receive(byte[] aRetData, int aMime);
	}

	/**
	 * Only one listener is held: a later call replaces it, and null stops delivery.
	 */
	public void setReceiveDataListener(ReceiveDataListener aListener) {
		mRecListener = aListener;
	}
}
