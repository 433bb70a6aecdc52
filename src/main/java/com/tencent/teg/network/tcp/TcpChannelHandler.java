/*
 * Moves bytes between a non-blocking SocketChannel and the client's request queues. write() drains
 * newRequests into writeStream, and writeChannel copies those bytes into a direct buffer, wrapped
 * in an HTTP POST in http mode, then writes it to the channel. read() pulls bytes into readStream
 * through readChannel, which strips HTTP response headers, and lets client.dataHandler decode
 * responses one at a time. Each decoded response is matched against pendingQueue by tag or message
 * id, then delivered along with any requests waiting on the same cache key. Buffers stay in read
 * mode (flipped) between calls, so the constructor and reset flip the empty write buffers.
 */
package com.tencent.teg.network.tcp;

import com.tencent.teg.network.error.NUnexpectedDataError;
import com.tencent.teg.network.error.NetworkError;
import com.tencent.teg.network.request.Priority;
import com.tencent.teg.network.request.Request;
import com.tencent.teg.network.response.CResponse;
import com.tencent.teg.network.stream.ByteStream;
import com.tencent.teg.util.ConstantUtil;
import com.tencent.teg.util.Constants;
import com.tencent.teg.util.HexUtil;
import com.tencent.teg.util.Logger;

import java.io.InputStream;
import java.net.SocketException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.PriorityBlockingQueue;

final class TcpChannelHandler {

  final TcpClient client;

  private ByteStream readStream;
  private ByteStream writeStream;
  private ByteBuffer readBuffer;
  private ByteBuffer writeBuffer;
  /**
   * Holds one HTTP-wrapped chunk. It is 250 bytes larger than writeBuffer so the POST head and the
   * CRLF tail fit around a payload.
   */
  private ByteBuffer httpWriteBuffer;
  private byte[] readBytes;
  private byte[] writeBytes;
  private PriorityBlockingQueue<Request<?>> newRequests;
  private Queue<Request<?>> pendingQueue;
  /**
   * Requests waiting on an in-flight request with the same cache key. Access is guarded by
   * synchronizing on the map itself.
   */
  private Map<String, Queue<Request<?>>> cacheQueues;

  public TcpChannelHandler(TcpClient client) {
    this.client = client;
    readBuffer = ByteBuffer.allocateDirect(ConstantUtil.INSTANTCE.getTcpReadBufferSize());
    readStream = new ByteStream(ConstantUtil.INSTANTCE.getTcpReadBufferSize(), false);
    readBytes = new byte[ConstantUtil.INSTANTCE.getTcpReadBufferSize()];

    writeBuffer = ByteBuffer.allocateDirect(ConstantUtil.INSTANTCE.getTcpWriteBufferSize());
    httpWriteBuffer = ByteBuffer.allocateDirect(ConstantUtil.INSTANTCE.getTcpWriteBufferSize() + 250);
    writeStream = new ByteStream(-1, false);
    writeBytes = new byte[ConstantUtil.INSTANTCE.getTcpWriteBufferSize()];

    this.newRequests = client.requestQueue.getNewRequests();
    this.pendingQueue = client.requestQueue.getPendingQueue();
    this.cacheQueues = client.requestQueue.getCacheQueues();
    ((Buffer) writeBuffer).flip();
    ((Buffer) httpWriteBuffer).flip();
  }

  /**
   * Reads header lines after the status line until the blank line. Each line is split on
   * colon-space, and lines without that separator are dropped. If the buffer ends before the blank
   * line, readLine throws.
   */
  private static Map<String, String> parseHeaders(StringBuilder sb, ByteBuffer buffer)
      throws Exception {
    Map<String, String> map = new HashMap<>();
    String line;
    while (true) {
      line = readLine(sb, buffer);
      if ("".equals(line)) {
        break;
      }
      String[] s = line.split(": ");
      if (s.length > 1 && s[0] != null && s[1] != null) {
        map.put(s[0], s[1]);
      }
    }
    return map;
  }

  /**
   * Moves length bytes from readBuffer into readStream. compact followed by flip drops everything
   * consumed so far, including any HTTP head, and leaves the rest in read mode at position 0, so
   * readBuffer.get(0) in readChannel again sees the next unread byte.
   */
  private void consume(int length) throws Exception {
    readBuffer.get(readBytes, 0, length);
    readStream.getOutputStream().write(readBytes, 0, length);
    readBuffer.compact();
    ((Buffer) readBuffer).flip();
    if (ConstantUtil.isLogDefaultOpen()) {
      byte[] buff = Arrays.copyOf(readBytes, length);
      Logger.info(
          "TCP reading inBytesLength:" + length + " content:" + HexUtil
              .toHex(buff));
    }
  }

  /**
   * Answers the request and every request queued under its cache key with the same response. The
   * key's queue is removed inside the lock so each waiter is answered once.
   */
  private void finishResponse(Request<?> request, CResponse<?> response) {
    pendingQueue.remove(request);
    deliverResponse(request, response);
    synchronized (cacheQueues) {
      String cacheKey = request.getCacheKey();
      Queue<Request<?>> waitingRequests = cacheQueues.remove(cacheKey);
      if (waitingRequests != null) {
        for (Request<?> waitingRequest : waitingRequests) {
          deliverResponse(waitingRequest, response);
        }
        Logger.info("Releasing %d waiting requests for cacheKey=%s.",
            waitingRequests.size(), cacheKey);
      }
    }
  }

  /**
   * Callers pass readStream.remainingCapacity() as limit so one read cannot bring in more than
   * readStream can take. A return of -1 means the peer closed its side and is raised as a
   * SocketException.
   */
  private void readChannel(SocketChannel channel, int limit) throws Exception {
    ((Buffer) readBuffer).limit(limit);
    int bufferLen = channel.read(readBuffer);
    if (bufferLen == -1) {
      throw new SocketException("socket channel read return -1");
    } else if (bufferLen > 0) {
      ((Buffer) readBuffer).flip();
      try {
        // strip HTTP response headers and keep only the body
        while (readBuffer.remaining() > 1 && readBuffer.get(0) == 'H' && readBuffer
            .get(1)
            == 'T') {
          // The status line is read and ignored, then the headers are read up to the blank line.
          // Content-Length decides how many body bytes move to readStream; for example, a 40-byte
          // body with Content-Length 40 ends with consume(40). A missing header or a short body
          // throws into the catch below.
          StringBuilder httpHeader = new StringBuilder();
          readLine(httpHeader, readBuffer);
          Map<String, String> map = parseHeaders(httpHeader, readBuffer);
          if (map.containsKey("Content-Length")) {
            bufferLen = Integer.valueOf(map.get("Content-Length"));
          } else {
            throw new NUnexpectedDataError("http length is not enough!");
          }
          if (readBuffer.remaining() < bufferLen) {
            throw new NUnexpectedDataError("http length is not enough!");
          }
          consume(bufferLen);
        }
      } catch (final Exception e) {
        ((Buffer) readBuffer).rewind();
        readBuffer.get(0);
        return;
      }
      // Bytes with no HTTP status line in front go to readStream unchanged.
      if (readBuffer.remaining() > 0) {
        consume(readBuffer.remaining());
      }
    }
  }

  /**
   * Runs when writeStream holds data or the buffer still has bytes a partial write left behind.
   * compact keeps those unsent bytes at the front, the free space is topped up from writeStream,
   * and flip restores read mode before a single channel.write, which may send only part of the
   * buffer.
   */
  private void writeChannel(SocketChannel channel, boolean weakNetworkMode, boolean httpMode)
      throws Exception {
    if (writeStream.available() > 0 || (httpMode ? httpWriteBuffer : writeBuffer).remaining() > 0) {
      int readLength = writeStream.available();
      ByteBuffer fetchBuffer;
      int remaining;
      if (!httpMode) {
        writeBuffer.compact();
        remaining = writeBuffer.remaining();
        int needToReadLength = remaining < readLength ? remaining : readLength;
        if (needToReadLength > 0) {
          int length = writeStream.getInputStream()
              .read(writeBytes, 0, needToReadLength);
          writeBuffer.put(writeBytes, 0, length);
        }
        ((Buffer) writeBuffer).flip();
        fetchBuffer = writeBuffer;
      } else {
        // http head
        httpWriteBuffer.compact();
        remaining = httpWriteBuffer.remaining();
        // 250 bytes are kept free for the POST head and the CRLF tail. For example, with 8192
        // bytes free after compact, at most 7942 payload bytes are taken.
        remaining -= 250;
        int needToReadLength = remaining < readLength ? remaining : readLength;
        if (needToReadLength > 0) {
          int inLength = writeStream.getInputStream().read(writeBytes, 0, needToReadLength);
          //http tail
          byte[] httpTail = "\r\n"
              .getBytes(Constants.CHARSET);
          // Content-Length counts the payload plus the two-byte CRLF tail, so 100 payload bytes
          // give Content-Length:102.
          byte[] httpHeader = String
              .format(TcpClient.httpPostTemplate, TcpClient.host, inLength + httpTail.length)
              .getBytes(Constants.CHARSET);
          httpWriteBuffer.put(httpHeader);
          httpWriteBuffer.put(writeBytes, 0, inLength);
          httpWriteBuffer.put(httpTail);
        }
        ((Buffer) httpWriteBuffer).flip();
        fetchBuffer = httpWriteBuffer;
      }
      channel.write(fetchBuffer);
      Logger.info("TCP writing ,  networkQualityMode : " + (
          weakNetworkMode ? "weak" : "normal") + ",protocalMode : " + (httpMode ? "http"
          : "mqtt"));
    }
  }

  /**
   * Clears sb, then appends each byte as one char up to CR, and skips the byte after CR, which is
   * taken to be LF. Running out of bytes before CR, or CR being the last byte, throws, and
   * readChannel treats that as an incomplete HTTP response.
   */
  private static String readLine(StringBuilder sb, ByteBuffer buffer) throws Exception {
    sb.delete(0, sb.length());
    byte tmp = 0;
    while (buffer.hasRemaining()) {
      tmp = buffer.get();
      if (tmp == '\r') {
        break;
      }
      sb.append((char) tmp);
    }
    if (buffer.hasRemaining() && tmp == '\r') {
      buffer.get();
    } else {
      throw new NUnexpectedDataError("http length is not enough!");
    }
    if (ConstantUtil.isLogDefaultOpen()) {
      Logger.info("TCP reading Http header:" + sb.toString());
    }
    return sb.toString();
  }

  @SuppressWarnings("WeakerAccess")
  private void deliverError(final Request<?> request, final NetworkError error) {
    request.addEvent("tcp-receive-complete");
    request.addEvent("tcp-parse-complete");
    request.respHandled();
    // Requests with command 0 are delivered on the worker delivery; all others go to the main
    // delivery.
    Delivery delivery = (request.getCommand() == 0)
        ? client.workerDelivery : client.mainDelivery;
    delivery.postError(request, error);
  }

  @SuppressWarnings("WeakerAccess")
  private void deliverResponse(final Request<?> request, final CResponse<?> response) {
    request.addEvent("tcp-receive-complete");
    request.addEvent("tcp-parse-complete");
    request.respHandled();
    Delivery delivery = (request.getCommand() == 0)
        ? client.workerDelivery : client.mainDelivery;
    delivery.deliver(request, response);
  }

  /**
   * Empties all buffers and streams for a new connection so no bytes from the old link are sent or
   * parsed. The write buffers are flipped after clear so they start in read mode with nothing
   * remaining, as in the constructor.
   */
  @SuppressWarnings("WeakerAccess")
  public final void reset() {
    ((Buffer) readBuffer).clear();
    readStream.reset();
    ((Buffer) writeBuffer).clear();
    ((Buffer) httpWriteBuffer).clear();
    writeStream.reset();
    ((Buffer) writeBuffer).flip();
    ((Buffer) httpWriteBuffer).flip();
  }

  /**
   * Error counterpart of finishResponse: the failed request and every request waiting on its cache
   * key get the same error.
   */
  public final void finishError(Request<?> request, NetworkError error) {
    pendingQueue.remove(request);
    deliverError(request, error);
    synchronized (cacheQueues) {
      String cacheKey = request.getCacheKey();
      Queue<Request<?>> waitingRequests = cacheQueues.remove(cacheKey);
      if (waitingRequests != null) {
        for (Request<?> waitingRequest : waitingRequests) {
          deliverError(waitingRequest, error);
        }
        Logger.info("Releasing %d waiting requests for cacheKey=%s.",
            waitingRequests.size(), cacheKey);
      }
    }
  }

  public final void read(SocketChannel channel) throws Exception {
    // Before the connect ack, reading happens only while an IMMEDIATE request is in flight.
    // Otherwise the calling thread sleeps 100 ms instead of spinning.
    if (client.connAcked || client.urgentPending) {
      Logger.info("TCP reading!");
      readChannel(channel, readStream.remainingCapacity());
      InputStream inStream = readStream.getInputStream();
      // One read can hold several responses. The loop decodes them until readStream is empty or
      // dataHandler reports an unsuccessful decode.
      while (inStream.available() > 0) {
        client.dataHandler.read(inStream);
        if (!client.dataHandler.isSuccess()) {
          break;
        }
        @SuppressWarnings("unchecked") CResponse<?> response = (CResponse<?>) client.dataHandler
            .getResult();
        // Requests already handled are finished. A tagged response matches only heartbeat with
        // heartbeat or conn with conn. An untagged response matches by message id and also calls
        // the connection's onResponse.
        for (Request<?> request : pendingQueue) {
          if (request.isRespHandled()) {
            request.finish("tcp-respHandled");
          } else if (!HexUtil.isEmpty(response.getTag())) {
            if (Constants.TCP_HEARTBEAT.equals(response.getTag()) && Constants.TCP_HEARTBEAT
                .equals(request.getTag()) || Constants.TCP_CONN.equals(response.getTag())
                && Constants.TCP_CONN.equals(request.getTag())) {
              finishResponse(request, response);
            }
          } else if (response.getMessageId() == request.getMessageId()) {
            finishResponse(request, response);
            client.requestQueue.getConnection().onResponse();
          }
        }
        // Every decoded response, matched or not, is also handed to a ResponseTask on the worker
        // delivery.
        client.workerDelivery.deliver(response, new ResponseTask(this, response));
      }
    } else {
      Thread.sleep(100);
    }
  }

  /**
   * Reads first so incoming data is not left waiting while requests are written. Returns true
   * while bytes remain unsent in either buffer or in writeStream.
   */
  public final boolean write(SocketChannel channel) throws Exception {
    boolean weakNetworkMode = client.weakNetwork;
    boolean httpMode = client.httpMode;
    readChannel(channel, readStream.remainingCapacity());
    while (true) {
      // peek followed by take keeps priority order. Before connAcked only IMMEDIATE requests may
      // go, and taking one sets urgentPending so read() accepts its reply. The first other request
      // stops the loop and stays queued.
      Request<?> request = newRequests.peek();
      if (request == null) {
        break;
      } else if (client.connAcked) {
        request = newRequests.take();
      } else if (Priority.IMMEDIATE == request.getPriority()) {
        request = newRequests.take();
        client.urgentPending = true;
      } else {
        break;
      }
      String invalidateKey = null;
      if (request.isCanceled()) {
        invalidateKey = "tcp-discard-cancelled";
      } else {
        byte[] pack = request.getTcpData();
        if (pack != null) {
          request.addEvent("tcp-sendingReqs-take");
          writeStream.getOutputStream().write(pack);
          request.addEvent("tcp-send-complete");
          // Requests with these tags expect no reply, so they are finished as soon as their bytes
          // are in writeStream.
          if (Constants.TCP_NOACK.equals(request.getTag())
              || Constants.TCP_MQTT_PUBLISH_NOACK.equals(request.getTag())
              || Constants.TCP_MQTT_DISCONNECT.equals(request.getTag())) {
            request.finish("tcp-send-noAck-close");
          }
          // In these modes writeChannel runs after each request instead of once after the loop.
          if (weakNetworkMode || httpMode) {
            writeChannel(channel, weakNetworkMode, httpMode);
          }
        } else {
          invalidateKey = "tcp-data-null";
        }
      }
      if (invalidateKey != null) {
        request.finish(invalidateKey);
      }
    }
    // In weak or HTTP mode the loop wrote each request; bytes a partial write left are sent here.
    if (!weakNetworkMode && !httpMode || writeBuffer.remaining() > 0
        || httpWriteBuffer.remaining() > 0) {
      writeChannel(channel, weakNetworkMode, httpMode);
    }
    return writeBuffer.remaining() > 0 || httpWriteBuffer.remaining() > 0
        || writeStream.available() > 0;
  }
}
