/**
 * Stands in for the upload server of the com.tencent SDK fragment (ImageUploader, UploadSender) on
 * a free loopback port, path /upload. A meta request (JSON body {"meta":[{"picMD5":...}]}) opens
 * the files it names, as one batch, and answers 10006 with the slice indexes held per file MD5, or
 * 10012 when every file of the batch is already complete. A fragment (query md5, index, sliceMd5,
 * count; body the slice) is checked against its MD5 (10001 asks for it again), unknown files answer
 * 10007, a stored slice 10000; the slice that completes the last file of its batch (each file's MD5
 * matching) answers 10012 with url = Base64 of an MQTT PUBACK carrying the server time.
 */
package com.valrevia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.android.tpush.im.protocol.wire.MqttPubAck;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class UploadServer implements Closeable {

  /** Completed files by MD5. */
  public final Map<String, byte[]> files = new ConcurrentHashMap<>();
  public final AtomicInteger fragments = new AtomicInteger();
  /** The server time put in the last PUBACK. */
  public volatile long ackTime;
  private final Map<String, Map<Integer, byte[]>> slices = new ConcurrentHashMap<>();
  /** The files named by the last meta that named each file, by MD5. */
  private final Map<String, Set<String>> batches = new ConcurrentHashMap<>();
  private final HttpServer http;

  public UploadServer() throws IOException {
    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    http.createContext("/upload", this::handle);
    http.setExecutor(Executors.newCachedThreadPool());
    http.start();
  }

  public String getUrl() {
    return "http://127.0.0.1:" + http.getAddress().getPort() + "/upload";
  }

  private void handle(HttpExchange exchange) throws IOException {
    JSONObject reply = new JSONObject();
    try {
      Map<String, String> query = new HashMap<>();
      for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
        String[] kv = pair.split("=", 2);
        query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
      }
      byte[] body = exchange.getRequestBody().readAllBytes();
      if ("meta".equals(query.get("type"))) {
        JSONArray meta = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONArray("meta");
        JSONObject held = new JSONObject();
        Set<String> batch = new HashSet<>();
        String md5 = null;
        for (int i = 0; i < meta.length(); i++) {
          md5 = meta.getJSONObject(i).getString("picMD5");
          held.put(md5, new JSONArray(slices.computeIfAbsent(md5, k -> new ConcurrentHashMap<>()).keySet()));
          batch.add(md5);
        }
        for (String name : batch) {
          batches.put(name, batch);
        }
        if (md5 != null && files.keySet().containsAll(batch)) {
          complete(reply, md5);
        } else {
          reply.put("status", 10006).put("data", held);
        }
      } else {
        fragments.incrementAndGet();
        String md5 = query.get("md5");
        int index = Integer.parseInt(query.get("index"));
        Map<Integer, byte[]> parts = slices.get(md5);
        if (parts == null) {
          reply.put("status", 10007);
        } else if (!DigestUtils.md5Hex(body).equals(query.get("sliceMd5"))) {
          reply.put("status", 10001).put("data", new JSONObject().put("md5", md5).put("index", index));
        } else {
          reply.put("status", 10000);
          synchronized (parts) {
            parts.put(index, body);
            if (parts.size() == Integer.parseInt(query.get("count")) && !files.containsKey(md5)) {
              ByteArrayOutputStream file = new ByteArrayOutputStream();
              for (byte[] part : new TreeMap<>(parts).values()) {
                file.write(part);
              }
              if (DigestUtils.md5Hex(file.toByteArray()).equals(md5)) {
                files.put(md5, file.toByteArray());
                if (files.keySet().containsAll(batches.get(md5))) {
                  complete(reply, md5);
                }
              }
            }
          }
        }
      }
    } catch (Exception e) {
      exchange.sendResponseHeaders(400, -1);
      exchange.close();
      return;
    }
    byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(200, out.length);
    try (OutputStream stream = exchange.getResponseBody()) {
      stream.write(out);
    }
  }

  private void complete(JSONObject reply, String md5) throws Exception {
    ackTime = System.currentTimeMillis();
    byte[] ack = new MqttPubAck(md5, 0, 0, ackTime, 0, (byte) 0).getSendByte();
    reply.put("status", 10012).put("url", Base64.getEncoder().encodeToString(ack));
  }

  @Override
  public void close() {
    http.stop(0);
  }
}
