/*
 * Sleeps until the earliest deadline among pending requests, where a deadline is reqBirthTime plus
 * the request's timeout. An expired request is retried through its RetryRule, or, once the rule
 * gives up, its error is posted and reported. Connection and heartbeat requests instead switch the
 * client's mode, drop the link or reconnect. The queue references are static, so every instance
 * uses those of the most recently constructed one.
 */
package com.tencent.teg.network.tcp;

import android.os.SystemClock;

import com.tencent.teg.network.error.NetworkError;
import com.tencent.teg.network.request.Request;
import com.tencent.teg.network.retry.RetryRule;
import com.tencent.teg.util.AndroidUtil;
import com.tencent.teg.util.Constants;
import com.tencent.teg.util.HexUtil;
import com.tencent.teg.util.Logger;

import java.util.Queue;

/**
 * 检查request的超时。
 *
 */
public final class TimeoutThread extends Thread {

	private TcpRequestQueue owner;

	private SelectorThread selectorThread;

	private TcpClient connection;

	private volatile boolean stopped = false;

	private static Queue<Request<?>> pendingQueue;

	private static Queue<Request<?>> newRequests;


	public TimeoutThread(TcpRequestQueue owner) {
		this.owner = owner;
		TimeoutThread.newRequests = owner.getNewRequests();
		TimeoutThread.pendingQueue = owner.getPendingQueue();
		this.selectorThread = owner.getSelectorThread();
		this.connection = owner.getConnection();
	}

	/**
	 * A retry restarts the deadline from now and queues the request again, both for sending and
	 * for timeout watching.
	 */
	private static void scheduleRetry(Request<?> request) {
		request.setReqBirthTime(SystemClock.elapsedRealtime());
		newRequests.add(request);
		pendingQueue.add(request);
	}

	public final void shutdown() {
		stopped = true;
		interrupt();
	}

	@Override
	public final void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		while (!stopped) {

			try {
				while (!stopped) {
					// With nothing queued the thread sleeps until it is interrupted, which
					// startRequest and failAll both do.
					if (pendingQueue.isEmpty() && newRequests.isEmpty()) {
						if (isInterrupted()) {
							Thread.interrupted(); // 重置中断状态
							// A request added since the check above interrupted; check again.
							continue;
						}
						// 请求列表为空时休眠
						Thread.sleep(Long.MAX_VALUE);
						continue;
					}
					// 网络不可用时，全部终结
					if (!connection.isConnected()) {
						NetworkError err = new NetworkError("network not reach");
						owner.failAll(err);
					}

					// 检查超时
					Request<?> request;
					while ((request = pendingQueue.peek()) != null) {
						// The queue is ordered by birth time, so the request due first may sit
						// behind the head.
						for (Request<?> other : pendingQueue) {
							if (other.getReqBirthTime() + other.getTimeoutMs()
									< request.getReqBirthTime() + request.getTimeoutMs()) {
								request = other;
							}
						}
						// Time left until the earliest deadline: for example, birth 1000 ms,
						// timeout 5000 ms and now 4000 ms give 2000 ms of sleep, while 0 or less
						// means the request has expired.
						long sleepTime = request.getTimeoutMs() - SystemClock.elapsedRealtime() + request.getReqBirthTime();

						// Still waiting for the next request to time out.
						if (sleepTime > 0) {
							// Before it sleeps, the thread wakes the selector so that any requests
							// still in newRequests get written.
							selectorThread.wakeup();
							if (isInterrupted()) {
								Thread.interrupted(); // 重置中断状态
								continue;
							}
							Thread.sleep(sleepTime);
							continue;
						}

						if (!handleTimeout(request, sleepTime)) {
							// A tagged request other than connection or heartbeat has already been
							// removed from pendingQueue and gets no callback; the scan then
							// restarts from the outer loop.
							break;
						}
					}
				}

			} catch (InterruptedException e) {
				if (stopped) {
					return;
				}
			}
		}
	}

	/**
	 * 处理一个已超时的request：可重试则重新入队，否则回调错误并上报。
	 * 
	 * @return false 表示既非业务请求也非建链包和心跳包，停止本轮超时检查
	 */
	private boolean handleTimeout(Request<?> request, long sleepTime) {
		Throwable err;
		String reportType;
		try {
			pendingQueue.remove(request);
			NetworkError timeoutError = new NetworkError(request.getTag() + "timeOut , sleepTime:" + sleepTime, null);
			RetryRule retryRule = request.getRetryRule();
			int timeoutMs = request.getTimeoutMs();
			try {
				// 建链包和心跳包不走重试规则
				if (!HexUtil.isEmpty(request.getTag()) && (Constants.TCP_CONN.equals(request.getTag())
						|| Constants.TCP_HEARTBEAT.equals(request.getTag()))) {
					throw timeoutError;
				}
				retryRule.retry(timeoutError);
			} catch (NetworkError e) {
				request.addEvent(String.format("%s-tcp-timeout-giveup [timeout=%s]", "", timeoutMs));
				throw e;
			}
			request.addEvent(String.format("%s-tcp-retry [timeout=%s]", "", timeoutMs));
			scheduleRetry(request);
			return true;

		} catch (NetworkError e) {
			err = e;
			reportType = Constants.REPORT_TYPE_PUBLISH;
		} catch (Throwable e) {
			err = new NetworkError("other reason timeOut.", e);
			reportType = Constants.REPORT_TYPE_PUBLISH;
		}

		if (!HexUtil.isEmpty(request.getTag())) {
			if (Constants.TCP_CONN.equals(request.getTag())) {
				// When TcpClient.httpMode is off, a connection timeout turns it on and retries;
				// when it is already on, the request is finished, the link is dropped and the mode
				// is cleared.
				if (!TcpClient.httpMode) {
					TcpClient.httpMode = true;
					scheduleRetry(request);
				} else {
					reportType = Constants.REPORT_TYPE_TCP;
					err = new NetworkError("connPack timeOut , close tcp , wait next heartbeat.");
					// 关闭当前链路
					request.finish("tcp-conn-timeout-close");
					connection.onConnTimeout();
					connection.disconnect();
					TcpClient.httpMode = false;
				}
			} else if (Constants.TCP_HEARTBEAT.equals(request.getTag())) {
				reportType = "";
				err = new NetworkError("heartPack timeOut , reconnect.");
				// 关闭当前链路
				request.finish("tcp-heartbeat-timeout-close");
				connection.onHeartbeatTimeout();
				connection.disconnect();
				// 直接重连
				owner.check();
			} else {
				return false;
			}
		} else {
			// 业务请求，回调错误
			connection.getErrorDelivery().postError(request, (NetworkError) err);
		}
		// The error and each of its causes are logged and reported with code 10107, even when a
		// connection request was only switched to httpMode and retried.
		for (Throwable throwable = err; throwable != null; throwable = throwable.getCause()) {
			Logger.error(throwable, throwable.getMessage());
			AndroidUtil.mqttReport(reportType, 10107,
					-1L, null, -1L, throwable.getMessage(), throwable);

		}
		return true;
	}
}
