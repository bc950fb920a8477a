/*
 * Binder IPC contract with a single call, onRemoteCommand, in the standard AIDL layout. Stub is
 * the receiving side: asInterface returns the local object when the binder is in this process and
 * wraps it in Proxy otherwise. Proxy writes a presence flag and the RemoteCmd into a parcel,
 * transacts synchronously and copies any returned command state back into the caller's object.
 * Stub.onTransact reads the same layout, calls the implementation and writes the command back.
 */
package com.zaldefen.ulife;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteCommander extends IInterface {

	public void onRemoteCommand(RemoteCmd cmd) throws RemoteException;

	public static abstract class Stub extends Binder implements
			IRemoteCommander {

		/**
		 * Must match the token strings written and enforced below; on a mismatch enforceInterface
		 * throws.
		 */
		private static final String DESCRIPTOR = "com.zaldefen.ulife.IRemoteCommander";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IRemoteCommander asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IRemoteCommander))) {
				return ((IRemoteCommander) iin);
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

				case INTERFACE_TRANSACTION: {
					reply.writeString("com.zaldefen.ulife.IRemoteCommander");
					return true;
				}

				case TRANSACTION_onRemoteCommand: {
					data.enforceInterface("com.zaldefen.ulife.IRemoteCommander");
					RemoteCmd _arg0;
					// A leading 1 means a RemoteCmd follows and 0 means null; Proxy writes the
					// same flag.
					if (0 != data.readInt()) {
						_arg0 = RemoteCmd.CREATOR.createFromParcel(data);
					} else {
						_arg0 = null;
					}
					onRemoteCommand(_arg0);
					// Written before any result data, because Proxy calls readException before
					// reading the flag.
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
			}
			return super.onTransact(code, data, reply, flags);
		}

		static class Proxy implements IRemoteCommander {

			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return "com.zaldefen.ulife.IRemoteCommander";
			}

			public void onRemoteCommand(RemoteCmd cmd) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.zaldefen.ulife.IRemoteCommander");
					if ((cmd != null)) {
						_data.writeInt(1);
						cmd.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_onRemoteCommand,
							_data, _reply, 0);
					// Rethrows an exception reported by the remote side before the reply is read.
					_reply.readException();
					if (0 != _reply.readInt()) {
						cmd.readFromParcel(_reply);
					}
				} finally {
					// Recycled in finally so the pooled parcels are returned even if the
					// transaction throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * Shared by Stub and Proxy; it equals FIRST_CALL_TRANSACTION, which is 1.
		 */
		static final int TRANSACTION_onRemoteCommand = (IBinder.FIRST_CALL_TRANSACTION + 0);

	}

}
