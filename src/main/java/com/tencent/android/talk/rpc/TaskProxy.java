/*
 * Client side of ITask. Each method sends one blocking binder transaction with the ITask
 * descriptor, using code 1 for start, 2 for stop, 3 for register and 4 for unregister, and
 * rethrows any exception sent back.
 */
package com.tencent.android.talk.rpc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 另一进程中ITask的代理：按TaskStub的编号（1-4）和描述符调用
 */
final class TaskProxy implements ITask {
  private final IBinder remote;

  TaskProxy(IBinder remote) {
    this.remote = remote;
  }

  @Override
  public IBinder asBinder() {
    return remote;
  }

  @Override
  public void start() throws RemoteException {
    call(1, null, null);
  }

  @Override
  public void stop() throws RemoteException {
    call(2, null, null);
  }

  @Override
  public void register(String name, ITaskCallback callback) throws RemoteException {
    call(3, name, callback);
  }

  @Override
  public void unregister(String name, ITaskCallback callback) throws RemoteException {
    call(4, name, callback);
  }

  private void call(int code, String name, ITaskCallback callback) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.tencent.android.talk.rpc.ITask");
      // Only codes 3 and 4 carry arguments: first the name, then the callback's binder, or null.
      // The receiving side must read them in this order.
      if (code >= 3) {
        data.writeString(name);
        data.writeStrongBinder(callback == null ? null : callback.asBinder());
      }
      remote.transact(code, data, reply, 0);
      reply.readException();
    } finally {
      // The parcels are recycled even when the transaction throws.
      reply.recycle();
      data.recycle();
    }
  }
}
