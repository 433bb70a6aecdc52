/*
 * Checks the binder plumbing of ITask and ITaskCallback. A stub seen as local is used directly. A
 * stub behind a binder that has no local interface gets a proxy, so each call is written to a
 * Parcel, sent with transact and dispatched to the stub. The log of calls shows their order,
 * including the callback that start makes through the proxy it was handed.
 */
package com.tencent.android.talk.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** ITask and ITaskCallback calls through the proxies reach the stubs' implementations. */
@RunWith(RobolectricTestRunner.class)
public class TaskStubTest {

  /**
   * Records each call reaching an implementation, in the order it arrives.
   */
  private final List<String> calls = new ArrayList<>();

  @Test
  public void proxiesReachTheTaskAndItsCallback() throws Exception {
    TaskCallbackStub callback = new TaskCallbackStub() {
      @Override
      public void onCallback() {
        calls.add("callback");
      }
    };
    TaskStub task = new TaskStub() {
      private ITaskCallback registered;

      @Override
      public void start() throws RemoteException {
        calls.add("start");
        // registered is the callback as read from the parcel. Calling it goes back through the
        // callback's binder before start returns, so "callback" is logged between "start" and
        // "stop".
        registered.onCallback();
      }

      @Override
      public void stop() {
        calls.add("stop");
      }

      @Override
      public void register(String name, ITaskCallback cb) {
        calls.add("register " + name);
        registered = cb;
      }

      @Override
      public void unregister(String name, ITaskCallback cb) {
        calls.add("unregister " + name + " " + (cb == registered));
      }
    };
    // For a local stub, asInterface returns the stub itself and no proxy.
    assertTrue(TaskStub.asInterface(task) == task);

    ITask proxy = TaskStub.asInterface(remote(task));
    ITaskCallback callbackProxy = TaskCallbackStub.asInterface(remote(callback));
    assertTrue(proxy instanceof TaskProxy && callbackProxy instanceof TaskCallbackProxy);
    proxy.register("im", callbackProxy);
    proxy.start();
    proxy.stop();
    // A null callback is not the registered one, so the log ends with "false".
    proxy.unregister("im", null);
    assertEquals(Arrays.asList("register im", "start", "callback", "stop", "unregister im false"), calls);
  }

  /** A binder of another process: no local interface, calls go through transact. */
  private static IBinder remote(Binder stub) {
    return new Binder() {
      @Override
      protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Passing the parcels on to the real stub makes it unmarshal and dispatch the call, as it
        // would across processes.
        return stub.transact(code, data, reply, flags);
      }
    };
  }
}
