/*
 * Groups compile-time defaults by use: request tags, report types, server lists, then tcp, http
 * and upload tuning. Most tuning values come in sets for Wi-Fi, mobile, 2G, 3G and 4G.
 */
package com.tencent.teg.util;

import java.util.Arrays;
import java.util.List;

/**
 * Defaults of the tcp/http/upload settings that ConstantUtil reads from the stored config. Times
 * are in milliseconds, buffer sizes in bytes, upload fragments in KB.
 */
public final class Constants {

  // request tags
  public static final String TCP_CONN = "tcp_conn";
  /**
   * Set on CMqttHeartBeatRequest. TagCancelFilter compares tags with equals, so the string value
   * is what matches.
   */
  public static final String TCP_HEARTBEAT = "tcp_heartbeat";
  public static final String TCP_NOACK = "tcp_noack";
  public static final String TCP_DIRECT_SEND = "tcp_direct_send";
  public static final String TCP_DIRECT_PUSH = "tcp_direct_push";
  public static final String TCP_MQTT_PUBLISH_NOACK = "tcp_mqtt_publish_noack";
  public static final String TCP_MQTT_DISCONNECT = "tcp_mqtt_disconnect";

  // report types
  public static final String REPORT_TYPE_TCP = "tcp";
  public static final String REPORT_TYPE_PUBLISH = "publish";
  public static final String REPORT_TYPE_UPDATE_CONFIG = "update_config";

  /**
   * Charset name for turning strings into bytes and back.
   */
  public static final String CHARSET = "UTF-8";
  /**
   * When true, a network change triggers a check of the tcp link.
   */
  public static final boolean CHECK_TCP_ON_NETWORK_CHANGE = true;
  public static final String DEFAULT_ENV = "release";
  public static final String DEFAULT_SECURITY_KEY = "teg_im_xtea_key0";
  public static final boolean DEFAULT_HTTP_CACHE_OPEN = false;

  // servers; the stored tcp/upload/download host settings take their place
  public static final String[][] DEFAULT_TCP_CM_HOSTS = {{"203.0.113.10", "80"}};
  /**
   * Each row is a {host, port} pair, both kept as strings.
   */
  public static final String[][] DEFAULT_TCP_UC_HOSTS = {{"203.0.113.10", "80"}};
  public static final String[][] DEFAULT_TCP_TC_HOSTS = {{"203.0.113.10", "80"}};
  public static final String[][] DEFAULT_TCP_CAP_HOSTS = {{"203.0.113.10", "80"}};
  public static final String[][] DEFAULT_TCP_DOMAIN_HOSTS = {{"203.0.113.10", "80"}};
  /**
   * Ports as integers, unlike the string ports in the host rows.
   */
  public static final List<Integer> DEFAULT_TCP_PORTS = Arrays.asList(80, 443);
  public static final String DEFAULT_UP_PIC_URL = "http://203.0.113.10/upload";
  public static final String DEFAULT_DOWN_PIC_URL = "http://203.0.113.10/download/";
  /**
   * 24 * 3600 * 1000 = 86,400,000 ms, one day, which still fits in an int.
   */
  public static final int DEFAULT_OPTIMAL_IP_TIMEOUT = 24 * 3600 * 1000;

  // tcp
  public static final int TCP_HEARTBEAT_INTERVAL = 240 * 1000;
  /**
   * Both heartbeat defaults are 240000 ms, which lies inside the 60000 to 600000 min/max range
   * below.
   */
  public static final int DEFAULT_TCP_WIFI_HEART = 240 * 1000;
  public static final int DEFAULT_TCP_MOBILE_HEART = 240 * 1000;
  public static final int DEFAULT_TCP_MIN_HEART = 60 * 1000;
  public static final int DEFAULT_TCP_MAX_HEART = 600 * 1000;
  /**
   * With the 10000 ms connect timeout and factor 1, two retries make three attempts in total.
   */
  public static final int DEFAULT_TCP_MAX_RETRIES = 2;
  public static final float DEFAULT_TCP_BACKOFF_FACTOR = 1f;
  public static final int DEFAULT_TCP_CONN_TIMEOUT = 10 * 1000;
  public static final int DEFAULT_TCP_MOBILE_CONN_TIMEOUT = 15 * 1000;
  /**
   * Read timeouts are longer than request timeouts: 30000 ms on Wi-Fi and 60000 ms on mobile.
   */
  public static final int DEFAULT_TCP_WIFI_READ_TIMEOUT = 30 * 1000;
  public static final int DEFAULT_TCP_MOBILE_READ_TIMEOUT = 60 * 1000;
  public static final int DEFAULT_TCP_WIFI_REQUEST_TIMEOUT = 10 * 1000;
  public static final int DEFAULT_TCP_MOBILE_REQUEST_TIMEOUT = 15 * 1000;
  /**
   * Faster generations get shorter waits: 2G 30000, 3G 20000, 4G 10000 ms.
   */
  public static final int DEFAULT_TCP_2G_REQUEST_TIMEOUT = 30 * 1000;
  public static final int DEFAULT_TCP_3G_REQUEST_TIMEOUT = 20 * 1000;
  public static final int DEFAULT_TCP_4G_REQUEST_TIMEOUT = 10 * 1000;
  public static final int DEFAULT_TCP_WIFI_THREAD_COUNT = 4;
  public static final int DEFAULT_TCP_MOBILE_THREAD_COUNT = 2;
  public static final int DEFAULT_TCP_2G_THREAD_COUNT = 1;
  public static final int DEFAULT_TCP_3G_THREAD_COUNT = 2;
  public static final int DEFAULT_TCP_4G_THREAD_COUNT = 3;
  /**
   * Each max thread count is twice its core count: Wi-Fi 4 to 8, mobile 2 to 4, 2G 1 to 2, 3G 2 to
   * 4, 4G 3 to 6.
   */
  public static final int DEFAULT_TCP_WIFI_MAX_THREAD_COUNT = 8;
  public static final int DEFAULT_TCP_MOBILE_MAX_THREAD_COUNT = 4;
  public static final int DEFAULT_TCP_2G_MAX_THREAD_COUNT = 2;
  public static final int DEFAULT_TCP_3G_MAX_THREAD_COUNT = 4;
  public static final int DEFAULT_TCP_4G_MAX_THREAD_COUNT = 6;
  /**
   * Queue length doubles on Wi-Fi: 100 against 50 on mobile.
   */
  public static final int DEFAULT_TCP_WIFI_QUEUE_COUNT = 100;
  public static final int DEFAULT_TCP_MOBILE_QUEUE_COUNT = 50;
  public static final int DEFAULT_TCP_TRAFFIC_CLASS = 0x10;
  /**
   * 64 * 1024 = 65536 bytes for each socket buffer.
   */
  public static final int DEFAULT_TCP_READ_BUFFER_SIZE = 64 * 1024;
  public static final int DEFAULT_TCP_WRITE_BUFFER_SIZE = 64 * 1024;

  // http
  public static final int DEFAULT_HTTP_MAX_RETRIES = 2;
  public static final int DEFAULT_HTTP_WIFI_THREAD_COUNT = 4;
  public static final int DEFAULT_HTTP_MOBILE_THREAD_COUNT = 2;
  public static final int DEFAULT_HTTP_2G_THREAD_COUNT = 1;
  public static final int DEFAULT_HTTP_3G_THREAD_COUNT = 2;
  public static final int DEFAULT_HTTP_4G_THREAD_COUNT = 3;

  /**
   * Priority gives the fast network 1, while retry mode below gives it 0. The two pairs are
   * swapped, so do not mix them up.
   */
  public static final int FAST_NETWORK_PRIORITY = 1;
  public static final int SLOW_NETWORK_PRIORITY = 0;
  public static final int FAST_NETWORK_RETRY_MODE = 0;
  public static final int SLOW_NETWORK_RETRY_MODE = 1;

  // upload slices in KB
  public static final int DEFAULT_UPLOAD_WIFI_FRAGMENT = 128;
  /**
   * 16 KB is 16384 bytes per slice on 2G. 3G and 4G use 32 KB, Wi-Fi 128 KB.
   */
  public static final int DEFAULT_UPLOAD_2G_FRAGMENT = 16;
  public static final int DEFAULT_UPLOAD_3G_FRAGMENT = 32;
  public static final int DEFAULT_UPLOAD_4G_FRAGMENT = 32;
}
