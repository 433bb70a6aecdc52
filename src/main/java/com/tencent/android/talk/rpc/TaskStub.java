/*
 * Receiving side of the task binder interface. After the interface token is checked, codes 1 to 4
 * call start, stop, register and unregister, and each writes a no-exception reply. asInterface
 * returns the local object when the binder is in this process, and a TaskProxy otherwise.
 */
package com.tencent.android.talk.rpc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 继承自Binder类并实现了ITask接口.
 */
public abstract class TaskStub extends Binder implements ITask {

	/** 构造方法. */
	public TaskStub() {
		/** 声明了这个Binder是ITask类型的. */
		this.attachInterface(this, "com.tencent.android.talk.rpc.ITask");
	}

	/**
	 * 静态方法用来将IBinder对象转换成ITask对象.
	 */
	public static ITask asInterface(IBinder obj) {
		/** obj为null时返回null. */
		if (obj == null) {
			return null;
		}
		IInterface iif = obj.queryLocalInterface("com.tencent.android.talk.rpc.ITask");
		if ((iif != null) && (iif instanceof ITask)) {
			/** 是本地ITask对象时直接返回. */
			return (ITask) iif;
		}
		/** 否则新建TaskProxy. */
		return new TaskProxy(obj);
	}

	@Override
	public android.os.IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString("com.tencent.android.talk.rpc.ITask");
			return true;
		case 1:
			data.enforceInterface("com.tencent.android.talk.rpc.ITask");
			this.start();
			reply.writeNoException();
			return true;
		case 2:
			data.enforceInterface("com.tencent.android.talk.rpc.ITask");
			this.stop();
			reply.writeNoException();
			return true;
		case 3:
			data.enforceInterface("com.tencent.android.talk.rpc.ITask");
			// Arguments are read in the order the caller wrote them: a string, then a binder. The
			// binder is turned into a callback through TaskCallbackStub.asInterface, so a null
			// binder arrives as a null callback.
			this.register(data.readString(), TaskCallbackStub.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			return true;
		case 4:
			data.enforceInterface("com.tencent.android.talk.rpc.ITask");
			this.unregister(data.readString(), TaskCallbackStub.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			return true;
		}
		// Unknown codes fall back to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}

}
