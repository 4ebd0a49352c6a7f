/*
 * Defines a Binder interface for a remote service with three calls: a liveness flag, a string
 * looked up by key, and the download task list as a string. Stub is the service side, where
 * onTransact checks the interface token, dispatches on the transaction code, calls the
 * implementation and writes the result into the reply. Proxy is the client side, which writes the
 * token and arguments, calls transact and reads the result back. asInterface returns the local
 * object when the binder lives in the same process and otherwise wraps it in a Proxy. Both sides
 * must agree on the descriptor and the transaction numbers.
 */
package com.nd.hilauncherdev.webconnect.downloadmanage.model;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPluginDownloadForwardService extends IInterface {
	public abstract class Stub extends Binder implements
			IPluginDownloadForwardService {
		/**
		 * enforceInterface rejects any parcel whose token differs from this string, so caller and
		 * service must use the same value.
		 */
		private static final String DESCRIPTOR = "com.nd.hilauncherdev.webconnect.downloadmanage.model.IPluginDownloadForwardService";

		/**
		 * Codes count up from FIRST_CALL_TRANSACTION, and both ends must agree on each number for
		 * a call to reach the right method.
		 */
		static final int TRANSACTION_isServiceAlive = (FIRST_CALL_TRANSACTION);
		static final int TRANSACTION_getData = (FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_getDownloadTasks = (FIRST_CALL_TRANSACTION + 2);

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IPluginDownloadForwardService asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}

			// In the same process queryLocalInterface yields the Stub itself, so calls skip
			// parceling entirely.
			IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IPluginDownloadForwardService))) {
				return ((IPluginDownloadForwardService) iin);
			}

			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Answers the framework's request for the interface descriptor.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}

			case TRANSACTION_isServiceAlive: {
				data.enforceInterface(DESCRIPTOR);
				boolean b0 = this.isServiceAlive();
				reply.writeNoException();
				// The boolean crosses the binder as an int, 1 for true and 0 for false, and Proxy
				// reads it back as nonzero.
				reply.writeInt(b0 ? 1 : 0);
				return true;
			}
			case TRANSACTION_getData: {
				data.enforceInterface(DESCRIPTOR);
				String s = data.readString();
				String i = this.getData(s);
				reply.writeNoException();
				reply.writeString(i);
				return true;
			}
			case TRANSACTION_getDownloadTasks: {
				data.enforceInterface(DESCRIPTOR);
				String i = this.getDownloadTasks();
				reply.writeNoException();
				reply.writeString(i);
				return true;
			}

			}
			// Codes not listed here fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IPluginDownloadForwardService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public boolean isServiceAlive() throws RemoteException {
				boolean b0 = true;
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isServiceAlive, _data,
							_reply, 0);
					// readException rethrows any exception the service wrote before the result is
					// read.
					_reply.readException();
					b0 = (0 != _reply.readInt());
				} finally {
					// The finally block recycles both parcels even when transact or a read throws.
					_reply.recycle();
					_data.recycle();
				}
				return b0;
			}

			public String getData(String key) throws RemoteException {
				String _result;
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(key);
					// Flag 0 makes this a blocking call that waits for the reply.
					mRemote.transact(Stub.TRANSACTION_getData, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public String getDownloadTasks() throws RemoteException {
				String _result;
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getDownloadTasks, _data,
							_reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}

	}

	public boolean isServiceAlive() throws RemoteException;

	public String getData(String key) throws RemoteException;

	public String getDownloadTasks() throws RemoteException;
}
