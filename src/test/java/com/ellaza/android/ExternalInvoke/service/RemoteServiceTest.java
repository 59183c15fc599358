package com.ellaza.android.ExternalInvoke.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.ellaza.android.search.poi.POIObject;

@RunWith(RobolectricTestRunner.class)
public class RemoteServiceTest {

	@Test
	public void remoteNavigationStartsTheActionAndHandsOnThePoint() throws Exception {
		final List<Object> received = new ArrayList<Object>();
		new RemoteInvokeSource().setOnRemoteDataListener(new IRemoteInvoke() {
			public void onRequestStateChangedWithRemote(int remoteStateChange) {
			}

			public void onResponseDataFromRemote(int flag, List<Object> outPara, int object_id) {
				received.addAll(outPara);
			}
		});
		final IBinder binder = Robolectric.setupService(RemoteService.class).onBind(new Intent());
		// 另一个应用拿到的是代理：查不到本地接口，NaviPoi经Parcel传到Stub
		IBinder remote = new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return binder.transact(code, data, reply, flags);
			}
		};

		NaviRemoteObjectConn.Stub.asInterface(remote).onRemoteNavigation(
				new NaviPoi("com.ellaza.android.intent.mapnavi", "北京市", "天安门", 39.5, 116.25));

		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.ellaza.android.intent.mapnavi", started.getAction());
		POIObject poi = (POIObject) received.get(0);
		assertEquals(3950000, poi.getLat());
		assertEquals(11625000, poi.getLon());
		assertEquals("北京市", poi.getCity());
		assertEquals("天安门", poi.getAddress());
	}
}
