/*
 * Starts one dispatch thread and three requester threads when created, and performs the HTTP work
 * those threads hand back. send queues a request to the dispatcher as a what-1000 message. cancel
 * removes queued messages for that request object from every queue. execute runs on a requester
 * thread: it builds a GET or POST, reads the body and reports the outcome through the request's
 * callback.
 */
package com.tencent.android.talk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;

import com.tencent.android.talk.log.LogUtil;

public class RequestManager {

	Handler handler = null;
	private DispatchThread dispatcher = null;
	RequesterThread[] requesters = new RequesterThread[3];

	private static RequestManager instance;
	Context context;
	HttpClientProvider client = null;
	/**
	 * Each call builds a new manager with its own threads and replaces the stored instance.
	 */
	public static RequestManager create(Context context) {
		instance = new RequestManager(context);
		return instance;
	}

	private RequestManager(Context context) {
		this.context = context;
		client = new HttpClientProvider(this.context);
		initDispatcher();
		initRequesters();
	}

	private void initDispatcher() {
		dispatcher = new DispatchThread(this, "DD_Dispatcher");
		dispatcher.setDaemon(true);
		dispatcher.start();
		// getLooper waits until the started thread has prepared its looper, so start must come
		// first. This handler's messages are processed by the dispatcher's handleMessage.
		handler = new Handler(dispatcher.getLooper(), dispatcher);
	}

	private void initRequesters() {
		for (int i = 0; i < requesters.length; i++) {
			requesters[i] = new RequesterThread(this, "DD_Requester-" + i);
			requesters[i].setDaemon(true);
			requesters[i].start();
			// initHandler also needs the looper, so it must follow start.
			requesters[i].initHandler();
		}
	}
	
	public void send(NetRequest request) {
		Message msg = handler.obtainMessage();
		msg.what = 1000;
		msg.obj = request;
		handler.sendMessage(msg);
	}

	public void cancel(NetRequest request) {
		// Messages are matched by the identity of the request object, so the same instance passed
		// to send must be passed here.
		if (handler.hasMessages(1000, request)) {
			handler.removeMessages(1000, request);
		}
		for (int i = 0; i < requesters.length; i++)
		{
			if (requesters[i].getHandler().hasMessages(1000, request))
			{
				requesters[i].getHandler().removeMessages(1000, request);
				// Clearing the flag after removing a queued copy lets the dispatcher choose this
				// requester again.
				requesters[i].running = false;
			}
		}
	}

	final void execute(HttpUriRequest request, HttpClient httpClient,
			NetRequest runnable) {
		InputStream inputStream = null;
		ByteArrayOutputStream outStream = null;

		try {
			if (runnable.isGet) {
				// The passed-in request is replaced here, so callers can hand in null.
				request = new HttpGet(runnable.url.toURI());
			} else {
				request = new HttpPost(runnable.url.toURI());
				// Form parameters take precedence over a raw entity. When neither is set, the POST
				// is sent with no body.
				if ((runnable.params != null) && (!runnable.params.isEmpty()))
					((HttpPost) request).setEntity(new UrlEncodedFormEntity(
							runnable.params, "UTF-8"));
				else if (runnable.entity != null) {
					((HttpPost) request).setEntity(runnable.entity);
				}
			}
			LogUtil.debug("XGUploadLog", "runnable.mEntity = " + runnable.entity);
			request.addHeader("Accept-Encoding", "gzip");
			request.addHeader("User-Agent", runnable.userAgent);
			request.addHeader("X-Online-Host", runnable.onlineHost);
			request.addHeader("Cache-Control", "no-cache");

			HttpResponse response = httpClient.execute(request);
			int responseCode = (response.getStatusLine().getStatusCode());
			LogUtil.debug("XGUploadLog", "respone code = " + responseCode);

			if (responseCode == HttpStatus.SC_OK) {

				Header hd = response.getFirstHeader("Content-Encoding");
				String acceptEncoding = (hd != null) ? hd.getValue() : "";
				// The body is unzipped only when the server answers with a Content-Encoding of
				// exactly gzip.
				if (acceptEncoding.equals("gzip")) {
					inputStream = new GZIPInputStream(response.getEntity()
							.getContent());
				} else {
					inputStream = response.getEntity().getContent();
				}

				if (inputStream == null) {
					runnable.callback.onResult(false, "-1");
				} else {
					outStream = new ByteArrayOutputStream();
					byte[] contents = null;
					contents = readStream(inputStream, outStream);

					// An empty body counts as a failure and gets the same "-1" result as a non-200
					// status.
					if ((contents == null) || (contents.length < 1)) {
						runnable.callback.onResult(false, "-1");
					} else {
						// Decoded with the platform's default charset.
						String result = new String(contents);
						LogUtil.debug("XGUploadLog", "respone content = " + result);
						runnable.callback.onResult(true, result);
					}
				}
			} else {
				runnable.callback.onResult(false, "-1");
			}
		} catch (ClientProtocolException e) {
			// Each failure kind is reported with its own code string. These specific catches must
			// stay ahead of the Exception catch, which takes everything else, including URI and
			// encoding errors.
			runnable.callback.onResult(false, "9526");
		} catch (ConnectTimeoutException e) {
			runnable.callback.onResult(false, "9527");
		} catch (SocketTimeoutException e) {
			runnable.callback.onResult(false, "9528");
		} catch (Exception e) {
			runnable.callback.onResult(false, "9529");
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outStream != null) {
					outStream.close();
				}
				// Aborting the request in every path releases its connection, whether it succeeded
				// or failed.
				if (request != null) {
					request.abort();
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Copies the stream in 4096-byte chunks until read returns -1. A 10000-byte body takes reads
	 * of 4096, 4096 and 1808 bytes. Returns null only for a null stream, and an empty array for an
	 * empty one.
	 */
	private byte[] readStream(InputStream inputStream, ByteArrayOutputStream outStream) throws IOException {

		if (inputStream == null)
			return null;

		byte[] cache = new byte[4096];
		int count = 0;
		while ((count = inputStream.read(cache)) != -1) {
			outStream.write(cache, 0, count);
		}

		return outStream.toByteArray();
	}



}
