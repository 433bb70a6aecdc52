/*
 * Decides the next step of an upload after a request, checking the sender's result code first and
 * its status second. Result code -1 fails the upload, and codes 9526 to 9529 queue a RetryMetaTask
 * 3 seconds later. Each handled status reports progress, success, slice results, a slice resend or
 * a meta resend, and any other status queues a DefaultRetryTask. retryPending keeps at most one
 * delayed retry queued, and once retryCount exceeds 5 the retry paths end with onError.
 */
package com.tencent.android.talk.net;

import android.os.Handler;

import com.tencent.android.talk.log.LogUtil;

import org.json.JSONObject;

class ResponseHandler implements Runnable {
	final RequestCallback callback;

	ResponseHandler(RequestCallback callback) {
		this.callback = callback;
	}

	public void run() {
		try {
			String ecode = callback.sender.getResultCode();
			// A result code that is not a number throws here, and the handler returns without
			// calling back.
			int res = Integer.valueOf(ecode);
			LogUtil.log("XGUploadLog", "errcode = " + res);
			if (callback.uploader.finished) {
				return;
			}
			if (res == -1) {
				callback.sender.close();
				callback.uploader.finished = true;
				callback.uploadCallback.onError(res);
				return;
			} else if ((res == 9527) || (res == 9528) || (res == 9526) || (res == 9529)) {
				// A count of 6 or more ends the upload here instead of retrying.
				if (callback.uploader.retryCount > 5) {
					callback.uploader.finished = true;
					callback.sender.close();
					callback.uploadCallback.onError(res);
					return;
				} else {
					if (callback.uploader.retryPending) {
						return;
					}
					callback.uploader.retryPending = true;
					// new Handler() binds to the current thread's Looper, so this must run on a
					// thread that has one.
					new Handler().postDelayed(new RetryMetaTask(this), 3000L);
					return;
				}
			}
		} catch (Exception e) {
			return;
		}

		int status = callback.sender.getStatus();
		switch (status) {
		case 10000:
			if (callback.uploader.finished)
				return;
			callback.uploader.sentSlices++;
			if ((callback.uploader.sentSlices == 0)
					|| (callback.uploader.totalSlices == 0)) {
				return;
			}

			// Progress is an integer percent: 3 of 4 slices sent gives 75.
			int percent = callback.uploader.sentSlices * 100
					/ callback.uploader.totalSlices;

			if ((percent < 100) || (percent == 100))
				callback.uploadCallback.onProgress(percent);
			return;
		case 10012:
			callback.uploader.finished = true;
			// Setting retryPending here stops any later response from queuing another retry.
			callback.uploader.retryPending = true;
			callback.sender.close();
			callback.uploadCallback.onSuccess(callback.sender.resultUrl);
			return;
		case 10006:
			JSONObject objectResult = callback.sender.getResponseJson();
			if (objectResult != null) {
				callback.uploader.handleResponse(objectResult, callback.map, callback.uploadCallback,
						callback.sender);
			}
			return;

		case 10001:
			// The slice to resend comes from the sender; the resend is immediate and counts toward
			// retryCount.
			SliceEntry entry = callback.sender.nextSlice();
			String md5 = entry.getPath();
			int index = entry.getIndex();
			if (callback.uploader.retryCount > 5) {
				callback.uploader.finished = true;
				callback.sender.close();
				callback.uploadCallback.onError(status);
				return;
			}
			callback.uploader.retryCount++;
			callback.uploader.sendRequest("fragment", md5, index, "", callback.uploadCallback,
					callback.sender, callback.map);
			return;

		case 10007:
			String json = callback.uploader.buildMetaJson(callback.map);
			// Resends the meta for every file, with an empty key.
			callback.uploader.sendRequest("meta", "", -1, json, callback.uploadCallback, callback.sender,
					callback.map);
			return;
		case 10002:
			return;
		}
		// Retries stop once retryCount passes 5: a count of 6 ends with onError(status).
		if (callback.uploader.retryCount > 5) {
			callback.uploader.finished = true;
			callback.sender.close();
			callback.uploadCallback.onError(status);
			return;
		}
		if (callback.uploader.retryPending) {
			return;
		}
		callback.uploader.retryPending = true;
		new Handler().postDelayed(new DefaultRetryTask(this), 3000L);
	}
}
