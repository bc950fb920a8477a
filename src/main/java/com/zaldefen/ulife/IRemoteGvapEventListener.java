/*
 * Binder IPC contract in the standard AIDL layout, with two uses: forwarding GvapEvent objects to
 * another component, and handing that component an IRemoteCommander it can call back through. The
 * service side extends Stub and receives transactions in onTransact. Callers get a Proxy from
 * asInterface, or the local object when both sides share a process. onGvapEvent sends the event by
 * value with a presence flag and copies any returned event state back. setRemoteCommander sends
 * the commander as a binder, which the receiver turns back into an IRemoteCommander through that
 * interface's asInterface.
 */
package com.zaldefen.ulife;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaldefen.ulife.gvap.GvapEvent;

/*
 * refer to GvapEventListener as an IPC interface
 */
public interface IRemoteGvapEventListener extends IInterface {
	public void onGvapEvent(GvapEvent event) throws RemoteException;

	public void setRemoteCommander(IRemoteCommander commander)
			throws RemoteException;

	public static abstract class Stub extends Binder implements
			IRemoteGvapEventListener {

		/**
		 * Must match every token string written by Proxy and enforced in onTransact.
		 */
		private static final String DESCRIPTOR = "com.zaldefen.ulife.IRemoteGvapEventListener";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IRemoteGvapEventListener asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IRemoteGvapEventListener))) {
				return ((IRemoteGvapEventListener) iin);
			}
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {

				// Answers the framework's query for the interface descriptor.
				case INTERFACE_TRANSACTION: {
					reply.writeString("com.zaldefen.ulife.IRemoteGvapEventListener");
					return true;
				}

				case TRANSACTION_onGvapEvent: {
					data.enforceInterface("com.zaldefen.ulife.IRemoteGvapEventListener");
					GvapEvent _arg0;
					// A leading 1 means a GvapEvent follows and 0 means null, matching what
					// Proxy.onGvapEvent writes.
					if (0 != data.readInt()) {
						_arg0 = GvapEvent.CREATOR.createFromParcel(data);
					} else {
						_arg0 = null;
					}
					onGvapEvent(_arg0);
					// Written before the returned event, because Proxy reads the exception status
					// first.
					reply.writeNoException();
					if ((null != _arg0)) {
						reply.writeInt(1);
						_arg0.writeToParcel(reply, android.os.Parcelable.
								PARCELABLE_WRITE_RETURN_VALUE);
					} else {
						reply.writeInt(0);
					}
					return true;
				}

				case TRANSACTION_setRemoteCommander: {
					data.enforceInterface("com.zaldefen.ulife.IRemoteGvapEventListener");
					IRemoteCommander _arg0;
					// A binder from another process becomes an IRemoteCommander Proxy, so calls on
					// it travel back to the sender; a null binder gives null.
					_arg0 = IRemoteCommander.Stub.asInterface(data.readStrongBinder());
					setRemoteCommander(_arg0);
					reply.writeNoException();
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}

		static class Proxy implements IRemoteGvapEventListener {

			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return "com.zaldefen.ulife.IRemoteGvapEventListener";
			}

			public void onGvapEvent(GvapEvent event) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.zaldefen.ulife.IRemoteGvapEventListener");
					if ((event != null)) {
						_data.writeInt(1);
						event.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// Synchronous call that blocks until the receiver's onGvapEvent returns.
					mRemote.transact(
							Stub.TRANSACTION_onGvapEvent, _data,
							_reply, 0);
					_reply.readException();
					if (0 != _reply.readInt()) {
						// Copies the state the receiver wrote back into the caller's event object;
						// this happens only when the reply flag is nonzero.
						event.readFromParcel(_reply);
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void setRemoteCommander(IRemoteCommander commander)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.zaldefen.ulife.IRemoteGvapEventListener");
					// Only the binder crosses the process boundary, not a copy of the commander;
					// null is written as a null binder.
					_data.writeStrongBinder((((commander != null)) ? (commander
							.asBinder()) : (null)));
					mRemote.transact(
							Stub.TRANSACTION_setRemoteCommander,
							_data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

		}

		/**
		 * Stub and Proxy must use the same codes, counted from FIRST_CALL_TRANSACTION: 1 for
		 * onGvapEvent and 2 for setRemoteCommander.
		 */
		static final int TRANSACTION_onGvapEvent = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_setRemoteCommander = (IBinder.FIRST_CALL_TRANSACTION + 1);

	}
}
