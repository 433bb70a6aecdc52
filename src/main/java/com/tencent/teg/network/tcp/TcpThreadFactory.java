/*
 * Makes named daemon threads for the worker pool. Names are counted per factory, and the owner
 * argument is not kept.
 */
package com.tencent.teg.network.tcp;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Daemon threads of the worker pool.
 */
final class TcpThreadFactory implements ThreadFactory {

  private final AtomicInteger count = new AtomicInteger();

  TcpThreadFactory(TcpRequestQueue owner) {
  }

  @Override
  public final Thread newThread(Runnable task) {
    // The counter starts at 1: tcp-worker-1, tcp-worker-2, and so on.
    Thread thread = new Thread(task, "tcp-worker-" + count.incrementAndGet());
    // Daemon threads do not keep the process's JVM from exiting.
    thread.setDaemon(true);
    return thread;
  }
}
