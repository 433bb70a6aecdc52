/**
 * Stands in for the IM server that the com.tencent SDK fragment (TcpClient, MqttDataHandler)
 * connects to. It speaks the MQTT framing of the SDK's wire classes on a free loopback port:
 * CONNECT gets a CONNACK (the device id, mid, of the CONNECT names the user of the connection),
 * PINGREQ gets PINGRESP D0 00, each PUBLISH gets a PUBACK with the same id and the server time and
 * is then relayed to the connection of its topic (the recipient) under an id of the server's.
 * A relayed message stays unacked until the recipient's PUBACK with that id; unacked messages, and
 * those for a user who was offline, go out again when that user connects.
 */
package com.valrevia.stubs;

import com.tencent.android.tpush.im.protocol.MqttException;
import com.tencent.android.tpush.im.protocol.wire.MqttConnack;
import com.tencent.android.tpush.im.protocol.wire.MqttConnect;
import com.tencent.android.tpush.im.protocol.wire.MqttPingReq;
import com.tencent.android.tpush.im.protocol.wire.MqttPingResp;
import com.tencent.android.tpush.im.protocol.wire.MqttPubAck;
import com.tencent.android.tpush.im.protocol.wire.MqttPublish;
import com.tencent.android.tpush.im.protocol.wire.MqttWireMessage;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class ImServer implements Closeable {

  public final AtomicInteger pings = new AtomicInteger();
  private final ServerSocket serverSocket;
  private final Map<String, OutputStream> online = new ConcurrentHashMap<>();
  private final Map<String, Map<Integer, MqttPublish>> unacked = new ConcurrentHashMap<>();
  private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
  private final AtomicInteger nextId = new AtomicInteger(30000);

  public ImServer() throws IOException {
    serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    Thread thread = new Thread(this::accept, "im-server");
    thread.setDaemon(true);
    thread.start();
  }

  public int getPort() {
    return serverSocket.getLocalPort();
  }

  /** The messages relayed to the user and not yet acknowledged by id. */
  public Map<Integer, MqttPublish> unacked(String user) {
    return unacked.computeIfAbsent(user, u -> new ConcurrentHashMap<>());
  }

  private void accept() {
    while (!serverSocket.isClosed()) {
      try {
        Socket socket = serverSocket.accept();
        synchronized (sockets) {
          if (serverSocket.isClosed()) {
            socket.close();
            return;
          }
          sockets.add(socket);
        }
        Thread thread = new Thread(() -> serve(socket), "im-server-connection");
        thread.setDaemon(true);
        thread.start();
      } catch (IOException e) {
        // closed
      }
    }
  }

  private void serve(Socket socket) {
    String user = null;
    OutputStream out = null;
    try {
      DataInputStream in = new DataInputStream(socket.getInputStream());
      out = socket.getOutputStream();
      while (true) {
        MqttWireMessage msg = read(in);
        if (msg instanceof MqttConnect) {
          user = ((MqttConnect) msg).mid;
          online.put(user, out);
          write(out, new MqttConnack(0));
          for (MqttPublish publish : unacked(user).values()) {
            publish.isResent = true;
            write(out, publish);
          }
        } else if (msg instanceof MqttPingReq) {
          pings.incrementAndGet();
          write(out, new MqttPingResp());
        } else if (msg instanceof MqttPublish) {
          MqttPublish publish = (MqttPublish) msg;
          write(out, new MqttPubAck(publish.topicName, publish.getMessageId(), 0,
              System.currentTimeMillis(), 0, (byte) 0));
          relay(publish);
        } else if (msg instanceof MqttPubAck && user != null) {
          unacked(user).remove(msg.getMessageId());
        }
      }
    } catch (IOException | MqttException e) {
      // the connection ended
    } finally {
      if (user != null) {
        online.remove(user, out);
      }
      sockets.remove(socket);
      try {
        socket.close();
      } catch (IOException e) {
        // already closed
      }
    }
  }

  private void relay(MqttPublish publish) throws MqttException {
    MqttPublish copy = new MqttPublish(nextId.getAndIncrement(), publish.topicName, publish.useId,
        publish.getPayload());
    unacked(publish.topicName).put(copy.getMessageId(), copy);
    OutputStream to = online.get(publish.topicName);
    if (to != null) {
      try {
        write(to, copy);
      } catch (IOException e) {
        // sent again when the user connects
      }
    }
  }

  /** Reads one frame: header, remaining length, body. */
  public static MqttWireMessage read(DataInputStream in) throws IOException, MqttException {
    ByteArrayOutputStream frame = new ByteArrayOutputStream();
    frame.write(in.readUnsignedByte());
    int length = 0;
    int multiplier = 1;
    int digit;
    do {
      digit = in.readUnsignedByte();
      frame.write(digit);
      length += (digit & 0x7f) * multiplier;
      multiplier *= 128;
    } while ((digit & 0x80) != 0);
    byte[] body = new byte[length];
    in.readFully(body);
    frame.write(body);
    return MqttWireMessage.createWireMessage(frame.toByteArray());
  }

  /** Writes one frame in one write. */
  public static void write(OutputStream out, MqttWireMessage msg) throws IOException, MqttException {
    synchronized (out) {
      out.write(msg.getSendByte());
      out.flush();
    }
  }

  @Override
  public void close() throws IOException {
    synchronized (sockets) {
      serverSocket.close();
      for (Socket socket : sockets) {
        socket.close();
      }
    }
  }
}
