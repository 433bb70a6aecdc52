/*
 * Client side of ITaskCallback: onCallback writes the interface descriptor, sends transaction code
 * 1 and blocks until the reply arrives.
 */
package com.tencent.android.talk.rpc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 另一进程中ITaskCallback的代理
 */
final class TaskCallbackProxy implements ITaskCallback {
  private final IBinder remote;

  TaskCallbackProxy(IBinder remote) {
    this.remote = remote;
  }

  @Override
  public IBinder asBinder() {
    return remote;
  }

  @Override
  public void onCallback() throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.tencent.android.talk.rpc.ITaskCallback");
      remote.transact(1, data, reply, 0);
      // Rethrows any exception the remote side wrote into the reply; the parcels are recycled
      // either way.
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }
}
