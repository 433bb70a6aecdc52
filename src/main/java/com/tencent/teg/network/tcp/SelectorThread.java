/*
 * Runs one NIO loop over the TcpClient's selector. It connects when the client is neither
 * connected nor connecting, blocks in select, and passes writable and readable keys to the
 * TcpChannelHandler attached to the client's key. Other threads call wakeup after queuing into the
 * owner's newRequests so that OP_WRITE is turned back on. Any failure other than an interrupt or
 * NotYetConnectedException is logged and reported, then the link is dropped and the owner
 * reconnects before the loop carries on.
 */
package com.tencent.teg.network.tcp;

import com.tencent.teg.network.error.NInnerError;
import com.tencent.teg.network.error.NParseError;
import com.tencent.teg.network.error.NUnexpectedDataError;
import com.tencent.teg.network.error.NetworkError;
import com.tencent.teg.util.AndroidUtil;
import com.tencent.teg.util.Constants;
import com.tencent.teg.util.Logger;

import java.io.IOException;
import java.nio.channels.NoConnectionPendingException;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;

/**
 * 注册selectEvent，分发请求报文。读操作注册后一直生效，具体分析参看TcpChannelHandler
 *
 */
public final class SelectorThread extends Thread {

	private TcpRequestQueue owner;

	private TcpClient connection;

	private volatile boolean stopped = false;

	public SelectorThread(TcpRequestQueue owner) {
		this.owner = owner;
		this.connection = owner.getConnection();
	}


	public final void shutdown() {
		stopped = true;
		interrupt();
	}

	/**
	 * 有新请求时唤醒selector，并注册读写事件
	 */
	public final boolean wakeup() {
		try {
			// Acts only when the client has a valid key and data is queued to send. The selector
			// is woken both before and after the interest change, which is made under the key's
			// lock, so a select blocked before or during the change returns and the next select
			// includes OP_WRITE.
			if (connection.getSelectionKey() != null && connection.getSelectionKey().isValid() && !owner.getNewRequests().isEmpty()) {
				connection.getSelector().wakeup();
				synchronized (connection.getSelectionKey()) {
					connection.getSelectionKey().interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
				}
				connection.getSelector().wakeup();
			}
		} catch (Exception e) {
			// A failure here is reported with code 10111 and answered with a reconnect attempt;
			// the method still returns true.
			AndroidUtil.mqttReport(Constants.REPORT_TYPE_TCP, 10111,
					-1L, null, -1L, "Tcp wakeup error", e);
			owner.check();
		}

		return true;
	}

	@Override
	public final void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

		while (!stopped) {
			int errorCode;
			NetworkError error;
			try {
				if (!connection.isConnected() && !connection.isConnecting()) { // 未连接且不在连接中时发起连接
					connection.connect();
				}
				// select returns 0 when it is woken with no ready keys, as after wakeup, and the
				// short sleep stops such passes from looping without pause.
				if (connection.getSelector().select() <= 0) {
					Thread.sleep(100L);
				}

				// Clears the interrupt flag so it does not cut short the next select or sleep;
				// after shutdown the stopped flag still ends the loop.
				if (isInterrupted()) {
					Thread.interrupted(); // 重置中断状态
				}
				Set<SelectionKey> selectKeys = connection.getSelector().selectedKeys();
				Iterator<SelectionKey> it = selectKeys.iterator();
				while (it.hasNext()) {
					SelectionKey sk = it.next();
					it.remove(); // 删除已选key,防止重复处理
					if (sk.isValid()) {
						// Only the client's current key is served, and keys of any other channel
						// on this selector are skipped.
						if (sk.isWritable() && sk.equals(connection.getSelectionKey())) {
							// 通道可写,发送请求数据
							SocketChannel sc = (SocketChannel) sk.channel();
							TcpChannelHandler handler = (TcpChannelHandler) sk.attachment();
							boolean moreToWrite = handler.write(sc);
							if (sc.isOpen()) {
								// When write returns false, OP_WRITE is dropped until
								// wakeup sets it again.
								if (moreToWrite) {
									sk.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);

								} else {
									sk.interestOps(SelectionKey.OP_READ);

								}
							}
						}
						if (sk.isReadable() && sk.equals(connection.getSelectionKey())) {
							SocketChannel sc = (SocketChannel) sk.channel();
							TcpChannelHandler handler = (TcpChannelHandler) sk.attachment();

							handler.read(sc); // 读取数据

							if (sc.isOpen()) {
								// After each read both interests are set again, so a write pass
								// follows even if the last write had dropped OP_WRITE.
								sk.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
							}
						}
					}
				}
				continue;

			} catch (InterruptedException e) {
				if (stopped) {
					return;
				}
				continue;
			} catch (NotYetConnectedException e) {
				// 网络正在连接中，等待唤醒
				continue;
			} catch (IOException e) {
				errorCode = 10103;
				error = new NetworkError(10103, "TcpClient发生IO异常，链路可能被关闭", e);
			} catch (NInnerError e) {
				errorCode = 10104;
				error = new NetworkError(10104, "TcpClient发生内部异常", e);
			} catch (NUnexpectedDataError e) {
				errorCode = 10108;
				error = new NetworkError(10108, "TcpClient发生非预期数据异常", e);
			} catch (NParseError e) {
				errorCode = 10104;
				error = new NetworkError(10104, "TcpClient数据解析异常", e);
			} catch (NoConnectionPendingException e) {
				errorCode = 10110;
				error = new NetworkError(10110, "TcpClient正在连接网络，等待唤醒即可", e);
			} catch (Exception e) {
				errorCode = 10109;
				error = new NetworkError(10109, "TcpClient发生未知异常", e);
			}
			// Walks the cause chain, so the NetworkError and each exception under it are logged
			// and reported with the same code.
			for (Throwable throwable = error; throwable != null; throwable = throwable.getCause()) {
				Logger.error(throwable, throwable.getMessage());
				AndroidUtil.mqttReport(Constants.REPORT_TYPE_TCP, errorCode,
						-1L, null, -1L, throwable.getMessage(), throwable);
			}
			connection.disconnect();
			owner.check();
		}
	}
}
