/*
 * Queues outgoing TCP requests and drives the threads that send them and time them out. addRequest
 * numbers each request, then either starts it at once or, for ordinary requests, lets only one per
 * cacheKey be in flight and parks the rest. Starting a request puts it into newRequests, which
 * SelectorThread writes out, and most requests are also held in pendingQueue, which TimeoutThread
 * watches for deadlines. Errors go back through the main-thread Handler or a worker pool, chosen
 * by the request's command.
 */
package com.tencent.teg.network.tcp;

import android.os.Handler;
import android.os.Looper;

import com.tencent.teg.network.NetworkQueue;
import com.tencent.teg.network.error.NetworkError;
import com.tencent.teg.network.request.Request;
import com.tencent.teg.util.ConstantUtil;
import com.tencent.teg.util.Constants;
import com.tencent.teg.util.HexUtil;
import com.tencent.teg.util.Logger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tcp请求的队列
 * 
 */
public final class TcpRequestQueue implements NetworkQueue {


	private AtomicInteger sequence = new AtomicInteger();

	/**
	 * Maps a cacheKey to the requests waiting behind the one in flight; a key mapped to null means
	 * one request is in flight and none is waiting.
	 */
	private Map<String, Queue<Request<?>>> cacheQueues = new HashMap<String, Queue<Request<?>>>();

	/**
	 * Ordered by reqBirthTime, so the head is always the oldest request. TimeoutThread looks for
	 * the request due first to work out how long it can sleep.
	 */
	private Queue<Request<?>> pendingQueue = new PriorityBlockingQueue<Request<?>>(11, new ReqBirthTimeComparator(this));

	/**
	 * Requests waiting to be written by SelectorThread, ordered by Request's natural ordering
	 * because no comparator is given.
	 */
	private final PriorityBlockingQueue<Request<?>> newRequests = new PriorityBlockingQueue<Request<?>>();

	private SelectorThread selectorThread;

	private TimeoutThread timeoutThread;

	private TcpClient connection;

	private final Delivery mainDelivery;

	// 工作线程池
	private ExecutorService executor;
	private final Delivery workerDelivery;

	/**
	 * flushing makes a failAll call that arrives while another is draining return at once;
	 * checking does the same for check.
	 */
	private volatile boolean flushing = false;
	private volatile boolean checking = false;



	public TcpRequestQueue(TcpClient connection) {
		this.connection = connection;

		// 主线程
		mainDelivery = new HandlerDelivery(new Handler(Looper.getMainLooper()));
		// 工作线程池
		this.executor = new ThreadPoolExecutor(ConstantUtil.INSTANTCE.getTcpThreadCount(), ConstantUtil.INSTANTCE.getTcpMaxThreadCount(),
				60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(ConstantUtil.INSTANTCE.getTcpQueueCount()), new TcpThreadFactory(this),
				new ThreadPoolExecutor.DiscardOldestPolicy());

		// The worker pool's core size, maximum size and queue bound come from ConstantUtil; when
		// the queue is full, the oldest waiting task is dropped to make room.
		workerDelivery = new HandlerDelivery(this.executor);

		connection.setRequestQueue(this);
	}

	/**
	 * 从队列中依次找出符合filter的正在等待中的或者正在处理中的request，并取消掉
	 * 
	 * @param filter
	 *            判定业务关系的filter
	 */
	private void cancelIf(RequestFilter filter) {
		// Only pendingQueue is scanned, so requests sent with the NOACK or direct tags, which
		// never enter it, are not cancelled here.
		for (Request<?> request : this.pendingQueue) {
			if (filter.apply(request)) {
				request.cancel();
			}
		}
	}

	/**
	 * 添加到队列开始执行
	 */
	private <T> Request<T> startRequest(Request<T> request) {
		// 网络没连接的时候，重连
		if (!connection.isConnected() && HexUtil.isEmpty(request.getTag())) {
			// An untagged request on a disconnected client triggers a reconnect on the calling
			// thread before it is queued.
			check();
		}
		{
			// Must be added before wakeup, which only sets OP_WRITE when newRequests is not
			// empty.
			newRequests.add(request);
			if (selectorThread == null || !selectorThread.isAlive() || selectorThread.getState() == Thread.State.TERMINATED) {
				selectorThread = new SelectorThread(this);
				selectorThread.start();
			}
			selectorThread.wakeup();
			// The interrupt makes the timeout thread recompute its sleep, because the new request
			// may be due sooner, or the thread may be sleeping indefinitely on empty queues.
			if (timeoutThread != null && !timeoutThread.isInterrupted()) {
				timeoutThread.interrupt();
			}
			if (timeoutThread == null || !timeoutThread.isAlive() || timeoutThread.getState() == Thread.State.TERMINATED) {
				timeoutThread = new TimeoutThread(this);
				timeoutThread.start();
			}
		}

		return request;

	}

	/**
	 * 开始线程
	 */
	public final void start() {
		Logger.info("TCP start!");
		selectorThread = new SelectorThread(this);
		timeoutThread = new TimeoutThread(this);
		selectorThread.start();
		timeoutThread.start();
	}

	/**
	 * 停止线程，暂停队列的执行。
	 */
	@Override
	public final void stop() {
		Logger.info("TCP stop!");
		this.connection.disconnect();
		this.connection.stopHeartbeat();
		this.connection = null;
		if (selectorThread != null) {
			selectorThread.shutdown();
		}
		if (timeoutThread != null) {
			timeoutThread.shutdown();
		}
	}


	/**
	 * 回调一个request已经被添加到队列中。
	 * 
	 * @param request
	 *            request 已经被添加进request队列的request
	 */
	@Override
	public final void onRequestQueued(Request<?> request) {
		// we don't need to do anything at this point

	}

	/**
	 * 将所有在队列中的请求都标记成cancel状态。
	 * 
	 * @param tag
	 *            取消的范围
	 */
	@Override
	public final void cancelAll(Object tag) {
		if (tag == null) {
			throw new IllegalArgumentException("Cannot cancelAll with a null tag");
		}
		cancelIf(new TagCancelFilter(tag));

	}

	/**
	 * 所有在submit中的请求都标记成fail状态。
	 */
	@Override
	public final void failAll(Throwable err) {
		if (!flushing) {
			flushing = true;

			// New requests are merged into pendingQueue so one pass fails both; the queue's
			// iterator is weakly consistent, so removing inside the loop does not throw.
			pendingQueue.addAll(newRequests);
			newRequests.clear();
			for (Request<?> request : pendingQueue) {
				pendingQueue.remove(request);
				// Tagged requests are finished here. Connection and heartbeat requests stop there,
				// while other tagged ones also get the 10100 error below.
				if (!HexUtil.isEmpty(request.getTag())) {
					request.finish("tcp-network-not-reachable-close");
					if (Constants.TCP_CONN.equals(request.getTag()) || Constants.TCP_HEARTBEAT.equals(request.getTag())) {
						continue;
					}

				}

				// 按命令选择不同的回调线程，回复10100
				NetworkError error = new NetworkError(10100, err);
				// A positive command sends the error to the main thread; any other command sends
				// it to the worker pool.
				Delivery delivery = request.getCommand() > 0 ? mainDelivery : workerDelivery;
				delivery.postError(request, error);
			}
			if (!timeoutThread.isInterrupted()) {
				timeoutThread.interrupt();
			}

			flushing = false;
		}
	}

	/**
	 * 添加一个请求，进入等待队列和执行队列。建链包和心跳包需要排重，
	 * TCP_NOACK等类型直接执行，其它请求按cacheKey排队。
	 * 
	 * @param request
	 *            待添加的Request
	 */
	@Override
	public final <T> Request<T> addRequest(Request<T> request) {
		request.setSendQueue(this);
		request.setSeq(sequence.incrementAndGet());
		request.addEvent("tcp-add-to-queue : " + request.getTag());

		// Connection and heartbeat requests are dropped, returning null, when an equal one is
		// already pending. NOACK and the direct tags skip both pendingQueue and cacheKey queuing,
		// so they get no timeout tracking.
		if (!HexUtil.isEmpty(request.getTag())) {
			if (Constants.TCP_CONN.equals(request.getTag()) || Constants.TCP_HEARTBEAT.equals(request.getTag())) {
				// 完整包需要判断排重
				if (pendingQueue.contains(request)) {
					return null;
				}
				pendingQueue.add(request);
				return startRequest(request);
			} else if (Constants.TCP_NOACK.equals(request.getTag()) || Constants.TCP_DIRECT_SEND.equals(request.getTag())
					|| Constants.TCP_DIRECT_PUSH.equals(request.getTag())) {
				return startRequest(request);
			}
		}
		pendingQueue.add(request);

		synchronized (cacheQueues) {
			String cacheKey = request.getCacheKey();
			if (cacheQueues.containsKey(cacheKey)) {
				// There is already a an outstanding request, so park
				// this request and queue it up.
				Queue<Request<?>> stagedRequests = cacheQueues.get(cacheKey);
				// Example: two requests with key k. The first stores k->null and starts; the
				// second finds null, stores k->[second] and is returned without being started,
				// though pendingQueue still times it.
				if (stagedRequests == null) {
					stagedRequests = new LinkedList<Request<?>>();
				}
				stagedRequests.add(request);
				cacheQueues.put(cacheKey, stagedRequests);
				Logger.debug("IRequest for cacheKey=%s is in flight, putting on hold.", cacheKey);
			} else {
				// Insert 'null' queue for this cacheKey, indicating
				// there is now a request in flight.
				cacheQueues.put(cacheKey, null);
				startRequest(request);
			}
		}
		return request;
	}

	/**
	 * 重连网络
	 */
	@Override
	public final void check() {
		// Reconnects on the caller's thread; a call arriving while another is connecting returns
		// without doing anything.
		if (!checking) {
			checking = true;
			Logger.info("TCP check!");
			this.connection.connect();
			checking = false;
		}
	}

	public final TcpClient getConnection() {
		return connection;
	}

	public final Delivery getMainDelivery() {
		return mainDelivery;
	}

	public final Delivery getWorkerDelivery() {
		return workerDelivery;
	}

	public final PriorityBlockingQueue<Request<?>> getNewRequests() {
		return newRequests;
	}

	public final Queue<Request<?>> getPendingQueue() {
		return pendingQueue;
	}

	public final Map<String, Queue<Request<?>>> getCacheQueues() {
		return cacheQueues;
	}

	public final SelectorThread getSelectorThread() {
		return selectorThread;
	}

}
