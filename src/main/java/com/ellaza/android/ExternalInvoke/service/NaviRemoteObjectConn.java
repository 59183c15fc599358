package com.ellaza.android.ExternalInvoke.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 远程导航接口(NaviRemoteObjectConn.aidl: void onRemoteNavigation(in NaviPoi object))，
 * 按aidl生成代码的写法写成Java；RemoteService绑定时返回它的Stub。
 */
public interface NaviRemoteObjectConn extends IInterface {

	public void onRemoteNavigation(NaviPoi object) throws RemoteException;

	public static abstract class Stub extends Binder implements NaviRemoteObjectConn {
		private static final String DESCRIPTOR = "com.ellaza.android.ExternalInvoke.service.NaviRemoteObjectConn";
		static final int TRANSACTION_onRemoteNavigation = IBinder.FIRST_CALL_TRANSACTION + 0;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static NaviRemoteObjectConn asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof NaviRemoteObjectConn) {
				return (NaviRemoteObjectConn) iin;
			}
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_onRemoteNavigation:
				data.enforceInterface(DESCRIPTOR);
				NaviPoi arg0 = null;
				if (data.readInt() != 0) {
					arg0 = NaviPoi.CREATOR.createFromParcel(data);
				}
				this.onRemoteNavigation(arg0);
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements NaviRemoteObjectConn {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public void onRemoteNavigation(NaviPoi object) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (object != null) {
						data.writeInt(1);
						object.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_onRemoteNavigation, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
