/*
 * Binder interface of a task in another process: start or stop it, and add or remove a named
 * callback.
 */
package com.tencent.android.talk.rpc;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * 跨进程的任务接口：开始、停止，注册和注销回调
 */
public interface ITask extends IInterface {

  void start() throws RemoteException;

  void stop() throws RemoteException;

  void register(String name, ITaskCallback callback) throws RemoteException;

  void unregister(String name, ITaskCallback callback) throws RemoteException;
}
