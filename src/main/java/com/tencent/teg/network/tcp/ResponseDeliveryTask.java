package com.tencent.teg.network.tcp;

import com.tencent.teg.network.request.Request;
import com.tencent.teg.network.response.CResponse;

/**
 * Delivering a request.
 */
final class ResponseDeliveryTask implements Runnable {

	final HandlerDelivery owner;
	
	private final Request request; // 请求

	private final CResponse response; // 响应数据

	private final Runnable callback;


	/**
	 * Creates a new request delivery task.
	 * 
	 * @param request
	 *            The request being delivered.
	 * @param response
	 *            The response being delivered.
	 */
	public ResponseDeliveryTask(HandlerDelivery owner, Request request, CResponse response) {
		this.owner = owner;
		this.request = request;
		this.response = response;
		// Always null with this constructor, so the callback block never runs for these tasks.
		this.callback = null;
	}


	@SuppressWarnings("unchecked")
	@Override
	public final void run() {

		// If this request has canceled, finish it and don't deliver.
		if (request.isCanceled()) {
			request.finish("tcp-canceled-at-handle");
			return;
		}
		
		// Deliver a normal response or error, depending.
		if (response.isSuccess()) {
			request.handleResponse(response.result);
		} else {
			request.handleError(response.error);
		}

		if (callback != null) {
			callback.run();
		}

		// Runs after the success or the error path alike.
		request.finish("tcp-normal-close");
	}


}
