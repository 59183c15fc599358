/*
 * Bound service whose binder takes navigation requests. Each request launches an activity for the
 * action it carries, then hands the destination to a new RemoteInvokeSource. With positive
 * coordinates the point goes straight to the listener as a POI; otherwise a keyword search near
 * the device's location starts.
 */
package com.ellaza.android.ExternalInvoke.service;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.ellaza.android.search.poi.POIObject;

public class RemoteService extends Service {

	private RemoteInvokeSource invokeSource;

	private IBinder binder = new Servicebinder();

	private double lat;
	private double lon;
	private String keyword = null;
	private String city = null;
	

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public void unbindService(ServiceConnection conn) {
		invokeSource.destory();
		super.unbindService(conn);
	}

	public class Servicebinder extends NaviRemoteObjectConn.Stub {
		@Override
		public void onRemoteNavigation(NaviPoi object) throws RemoteException {
			Intent intent = new Intent();   
	        // A service has no activity task, so starting an activity from it needs
	        // FLAG_ACTIVITY_NEW_TASK.
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);       
	        String action =object.getAction();
	        intent.setAction(action);      
	        startActivity(intent);  
	           
			city = object.getCity();
			keyword = object.getAddress();
			lat = object.getLat();
			lon = object.getLon();
			
			invokeSource = new RemoteInvokeSource(getApplicationContext());
			// Both coordinates must be above zero. Degrees become ints times 1e5, e.g. 31.25 gives
			// 3125000.
			if (lat > 0 && lon > 0) {
				POIObject obj = new POIObject();
				obj.setLat((int)(lat*100000));
				obj.setLon((int)(lon*100000));
				if (city != null) {
					obj.setCity(city);
				}
				if (keyword != null) {
					obj.setAddress(keyword);
				}
				invokeSource.setPoi(obj);
			} else {
				invokeSource.searchKeyword(keyword, city);
			}
		}
	}

}
