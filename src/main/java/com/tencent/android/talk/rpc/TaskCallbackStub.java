/*
 * Receiving side of a binder interface with a single call. onTransact answers the descriptor
 * query. For code 1 it checks the interface token, runs onCallback and writes a no-exception
 * reply. asInterface returns the object itself when the binder lives in this process, and
 * otherwise wraps the binder in TaskCallbackProxy.
 */
package com.tencent.android.talk.rpc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 继承自Binder类并实现了ITaskCallback接口.
 */
public abstract class TaskCallbackStub extends Binder implements ITaskCallback {

	/** 构造方法. */
	public TaskCallbackStub() {
		/** 声明了这个Binder是ITaskCallback类型的. */
		this.attachInterface(this, "com.tencent.android.talk.rpc.ITaskCallback");
	}

	/**
	 * 静态方法用来将IBinder对象转换成ITaskCallback对象.
	 */
	public static ITaskCallback asInterface(IBinder obj) {
		/** obj为null时返回null. */
		if (obj == null) {
			return null;
		}
		IInterface iif = obj.queryLocalInterface("com.tencent.android.talk.rpc.ITaskCallback");
		if ((iif != null) && (iif instanceof ITaskCallback)) {
			/** 是本地ITaskCallback对象时直接返回. */
			return (ITaskCallback) iif;
		}
		/** 否则新建TaskCallbackProxy. */
		return new TaskCallbackProxy(obj);
	}

	@Override
	public android.os.IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString("com.tencent.android.talk.rpc.ITaskCallback");
			return true;
		case 1:
			data.enforceInterface("com.tencent.android.talk.rpc.ITaskCallback");
			this.onCallback();
			reply.writeNoException();
			return true;
		}
		// Any other code falls back to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}

}
