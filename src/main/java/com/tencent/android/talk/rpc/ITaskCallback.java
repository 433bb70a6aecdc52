/*
 * Binder interface with a single callback from a task.
 */
package com.tencent.android.talk.rpc;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * 任务的回调
 */
public interface ITaskCallback extends IInterface {

  void onCallback() throws RemoteException;
}
