/*
 * Reads and stores network, upload and download settings in global preferences and keeps parsed
 * copies in memory. Named JSON configs are stored per environment and version: saveVersionConfig
 * writes a config and moves its version to the front of a comma list, and getJsonConfig parses the
 * front version, dropping versions that cannot be read until one parses or none remain. The TCP,
 * HTTP and upload getters each read one key from that JSON and, on any failure, fall back to a
 * Constants default, often picked by network type. Host lists, ports and optimal addresses are
 * stored per environment and network, and setCurrentEnv and applyServerConfig clear the caches
 * built from them.
 */
package com.tencent.teg.util;

import android.os.Build;

import com.tencent.teg.device.DeviceInfo;
import com.tencent.teg.network.error.NetworkError;
import com.tencent.teg.preference.PreferenceStore;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single-constant enum used as a singleton. The non-static getters keep their caches in instance
 * maps, while the on/off switches are static fields shared by the static accessors.
 */
public enum ConstantUtil
{
  /**
   * The one instance through which every non-static method is reached, so all cache maps below
   * live here.
   */
  INSTANTCE;

  /**
   * Cached string forms of the on/off switches. Each setter stores the value in preferences and
   * then refreshes its field, and a reader loads from preferences only while its field is empty.
   */
  private static String logDefaultOpen = null;
  private static String logReportOpen = null;
  private static String serviceOpen = null;
  private static String httpCacheOpen = null;
  /**
   * Parsed config per name. It can hold an empty JSONObject when no version is stored. Entries are
   * cleared by clearJsonCache and setCurrentEnv.
   */
  private Map<String, JSONObject> jsonCache = new ConcurrentHashMap();
  /**
   * Environment per config name, filled lazily by getCurrentEnv and emptied as a whole by
   * setCurrentEnv.
   */
  private Map<String, String> envCache = new ConcurrentHashMap();
  /**
   * Address lists keyed by the full preference key, such as the tcp prefix plus "cm".
   * getAddressList shuffles each list in place on every call.
   */
  private Map<String, List<InetSocketAddress>> addressCache = new ConcurrentHashMap();
  /**
   * Fresh optimal addresses keyed by the wifi or mobile key built in getOptimalAddress. An entry
   * is added only when its stored timestamp is still within getOptimalTimeout.
   */
  private Map<String, InetSocketAddress> optimalAddressCache = new ConcurrentHashMap();
  /**
   * Cached report JSON text. An empty value means it must be rebuilt, and clearJsonCache and
   * setCurrentEnv reset it to that.
   */
  private String reportConfigInfo = "";

  /**
   * Preferences are written first, so if putGlobal throws, the cached field keeps its old value.
   * Passing 1 stores "1", which isHttpCacheOpen treats as on, and any other int reads as off.
   */
  public static void setHttpCacheOpen(int open)
    throws Exception
  {
    AndroidUtil.getPreferenceManager(AndroidUtil.context).putGlobal("teg_http_cache_open", String.valueOf(open));
    httpCacheOpen = String.valueOf(open);
  }

  /**
   * Follows the same write-then-cache order as setHttpCacheOpen. No reader of serviceOpen appears
   * here.
   */
  public static void setServiceOpen(int open)
    throws Exception
  {
    AndroidUtil.getPreferenceManager(AndroidUtil.context).putGlobal("teg_service_open", String.valueOf(open));
    serviceOpen = String.valueOf(open);
  }

  /**
   * Returns -1 if any argument is empty or the config write fails. Otherwise it returns the 0 or
   * -1 from moveVersionToFront. Both writes run under the class lock, so readers in getJsonConfig
   * never see a config whose version is not yet listed.
   */
  public static int saveVersionConfig(String name, String env, String version, String config)
  {
    synchronized (ConstantUtil.class)
    {
      try
      {
        if ((HexUtil.isEmpty(name)) || (HexUtil.isEmpty(env)) || (HexUtil.isEmpty(version)) || (HexUtil.isEmpty(config))) {
          return -1;
        }
        // The config key orders env before name, while the version-list key orders name before
        // env. Example: name "tcp", env "prod", version "3" gives "teg_prodtcp3" for the config
        // and "teg_tcpprod" for its list.
        AndroidUtil.getPreferenceManager(AndroidUtil.context).putGlobal("teg_" + env + name + version, config);
      }
      catch (Exception localException)
      {
        Logger.warn("put env,name and version config error!", localException);
        return -1;
      }
      // Called while the lock is still held, because Java monitors are reentrant.
      return moveVersionToFront(name, env, version);
    }
  }

  /**
   * Overwrites the whole comma list for name and env and reports 0 or -1. It takes no lock itself;
   * dropVersion calls it from inside getJsonConfig's synchronized block.
   */
  private static int saveVersionList(String name, String env, String versions)
  {
    try
    {
      AndroidUtil.getPreferenceManager(AndroidUtil.context).putGlobal("teg_" + name + env, versions);
      return 0;
    }
    catch (Exception localException)
    {
      Logger.warn("put the env&name's version info error!", localException);
    }
    return -1;
  }

  /**
   * Returns the comma-separated version list, newest first, for name and env. A read failure is
   * logged and yields "".
   */
  private static String getVersionList(String name, String env)
  {
    String versions;
    synchronized (ConstantUtil.class)
    {
      try
      {
        versions = AndroidUtil.getPreferenceManager(AndroidUtil.context).getGlobal("teg_" + name + env);
      }
      catch (Exception localException)
      {
        Logger.warn("get env,name and version config error!", localException);
        versions = "";
      }
    }
    return versions;
  }

  /**
   * Returns the raw config text stored under env, name and version. A read failure is logged and
   * yields "".
   */
  private static String getVersionConfig(String name, String env, String version)
  {
    String config;
    synchronized (ConstantUtil.class)
    {
      try
      {
        config = AndroidUtil.getPreferenceManager(AndroidUtil.context).getGlobal("teg_" + env + name + version);
      }
      catch (Exception localException)
      {
        Logger.warn("get env,name and version config error!", localException);
        config = "";
      }
    }
    return config;
  }

  /**
   * Rewrites the list with version at the head and a trailing comma. Example: list "2,1," and
   * version 1 leaves "2," after the removals and stores "1,2,". An empty list with version 3
   * stores "3,". The config itself is untouched.
   */
  private static int moveVersionToFront(String name, String env, String version)
  {
    try
    {
      String versions = AndroidUtil.getPreferenceManager(AndroidUtil.context).getGlobal("teg_" + name + env);
      if (HexUtil.isEmpty(versions))
        versions = "";
      // Only whole entries equal to the version are removed, so dropping 1 leaves 11.
      String remaining = versions.replaceAll("(?<=^|,)" + Pattern.quote(version) + ",", "");
      // Removes the version when it is the last entry and has no trailing comma. Example: "2,1"
      // with version 1 becomes "2,".
      String others = remaining.replaceAll("(?<=^|,)" + Pattern.quote(version) + "$", "");
      AndroidUtil.getPreferenceManager(AndroidUtil.context).putGlobal("teg_" + name + env, new StringBuilder(String.valueOf(version)).append(",").append(others).toString());
      return 0;
    }
    catch (Exception localException)
    {
      Logger.warn("put the env&name's version info error!", localException);
    }
    return -1;
  }

  /**
   * Returns the config for name from memory. Otherwise it loads the head version of the current
   * environment's list. A config that is missing or does not parse is removed from the list, and
   * the next version is tried.
   */
  private JSONObject getJsonConfig(String name)
  {
    // This is the fast path without the lock. A hit returns the cached object, including a cached
    // empty one.
    while (this.jsonCache.containsKey(name))
    {
      try
      {
        return (JSONObject)this.jsonCache.get(name);
      }
      catch (Exception localException)
      {
        this.jsonCache.remove(name);
      }
    }
    JSONObject empty;
    // Serialises loading. The recursion through dropVersion re-enters this block on the same
    // thread.
    synchronized (ConstantUtil.class)
    {
      String env = getCurrentEnv(name);
      String versions = getVersionList(name, env);
      if (!HexUtil.isEmpty(versions))
      {
        // the first entry of the version list is the current version
        String version = versions.split(",")[0];
        // Only the head version is read. Older versions are reached only after the head is
        // dropped.
        String config = getVersionConfig(name, env, version);
        if (!HexUtil.isEmpty(config))
        {
          try
          {
            JSONObject json = new JSONObject(config);
            this.jsonCache.put(name, json);
            return json;
          }
          catch (JSONException localJSONException)
          {
            Logger.warn("new jsonobject error!", localJSONException);
            return dropVersion(name, env, versions, version);
          }
        }
        return dropVersion(name, env, versions, version);
      }
      // With no versions left, an empty object is cached so later calls skip preferences. Its
      // getInt throws JSONException, which sends every getter to its Constants default.
      empty = new JSONObject();
      this.jsonCache.put(name, empty);
    }
    return empty;
  }

  /**
   * Returns the environment stored for name, cached after the first read. Any failure returns
   * Constants.DEFAULT_ENV, which is not cached.
   */
  public final String getCurrentEnv(String name)
  {
    try
    {
      if (this.envCache.containsKey(name))
      {
        try
        {
          return (String)this.envCache.get(name);
        }
        catch (Exception localException2)
        {
          this.envCache.remove(name);
          return getCurrentEnv(name);
        }
      }
      // ConcurrentHashMap rejects null values. If the stored value is null, this put throws, and
      // the catch below returns DEFAULT_ENV.
      this.envCache.put(name, AndroidUtil.getPreferenceManager(AndroidUtil.context).getGlobal("teg_current_env" + name));
      return (String)this.envCache.get(name);
    }
    catch (Exception localException1)
    {
      return Constants.DEFAULT_ENV;
    }
  }

  // removes the given version from the version list and loads the config again
  private JSONObject dropVersion(String name, String env, String versions, String version)
  {
    // Only whole entries are removed. Example: dropping 3 from "3,2," gives "2," after the first
    // replace, and the second replace leaves it unchanged; dropping 1 from "1,11," gives "11,".
    saveVersionList(name, env, versions.replaceAll("(?<=^|,)" + Pattern.quote(version) + ",", "")
        .replaceAll("(?<=^|,)" + Pattern.quote(version) + "$", ""));
    // Re-entering getJsonConfig re-reads the environment and list, so it tries the new head. Each
    // successful save shortens the list by one, and an empty list ends with the cached empty
    // object.
    return getJsonConfig(name);
  }

  /**
   * Only the string "1" counts as open. If the field is still empty and the read throws, or
   * returns null so that equals throws, DEFAULT_HTTP_CACHE_OPEN is returned.
   */
  public static boolean isHttpCacheOpen()
  {
    boolean bool;
    try
    {
      if (HexUtil.isEmpty(httpCacheOpen))
        httpCacheOpen = AndroidUtil.getPreferenceManager(AndroidUtil.context).getGlobal("teg_http_cache_open");
      bool = httpCacheOpen.equals("1");
    }
    catch (Exception localException)
    {
      return Constants.DEFAULT_HTTP_CACHE_OPEN;
    }
    return bool;
  }

  /**
   * Returns the in-memory optimal address for key, or null. An entry is only added when the stored
   * value is younger than getOptimalTimeout. After that it is returned without rechecking its age
   * until the map is cleared.
   */
  private InetSocketAddress getCachedOptimalAddress(String key)
    throws Exception
  {
    if (!this.optimalAddressCache.containsKey(key))
    {
      String value = AndroidUtil.getPreferenceManager(AndroidUtil.context).getGlobal(key);
      if (!HexUtil.isEmpty(value))
      {
        // stored as "host,port,timestamp"
        String[] fields = value.split(",");
        long now = System.currentTimeMillis();
        // Example: stored "h,8080,1000" read at now 301000 gives an age of 300000. That is cached
        // only if the timeout exceeds 300000.
        long savedAt = Long.parseLong(fields[2]);
        if (now - savedAt < getOptimalTimeout())
          this.optimalAddressCache.put(key, new InetSocketAddress(fields[0], Integer.parseInt(fields[1])));
      }
    }
    return (InetSocketAddress)this.optimalAddressCache.get(key);
  }

  /**
   * A stored "1" gives true, and any other non-null value gives false. The cached field means
   * preferences are read only while it is empty.
   */
  public static boolean isLogDefaultOpen()
  {
    boolean bool = true;
    try
    {
      if (HexUtil.isEmpty(logDefaultOpen))
        logDefaultOpen = PreferenceStore.getInstance(AndroidUtil.context).get("teg_log_default_open");
      if (logDefaultOpen.equals("1"))
        return true;
      bool = false;
    }
    catch (Exception localException)
    {
      // a missing value counts as open
    }
    return bool;
  }

  /**
   * Persists the switch and then refreshes the cached field, so isLogDefaultOpen sees the new
   * value without another read.
   */
  public static void setLogDefaultOpen(int open)
    throws Exception
  {
    AndroidUtil.getPreferenceManager(AndroidUtil.context).putGlobal("teg_log_default_open", String.valueOf(open));
    logDefaultOpen = String.valueOf(open);
  }

  /**
   * Persists the report switch and refreshes logReportOpen, in the same order as the other
   * setters.
   */
  public static void setLogReportOpen(int open)
    throws Exception
  {
    AndroidUtil.getPreferenceManager(AndroidUtil.context).putGlobal("teg_log_report_open", String.valueOf(open));
    logReportOpen = String.valueOf(open);
  }

  /**
   * Returns the count unscaled, unlike the timeout getters.
   */
  public final int getTcpMaxRetries()
  {
    try
    {
      return getJsonConfig("tcp").getInt("tcp_default_max_retries");
    }
    catch (Exception localException)
    {
      return Constants.DEFAULT_TCP_MAX_RETRIES;
    }
  }

  /**
   * The config value is in seconds and is multiplied to milliseconds: 15 becomes 15000. The
   * fallback depends on mobile connectivity and is returned as-is.
   */
  public final int getTcpConnTimeout()
  {
    int j;
    try
    {
      j = getJsonConfig("tcp").getInt("tcp_default_conn_timeout");
    }
    catch (Exception localException)
    {
      if (NetworkUtils.isMobileConnected(AndroidUtil.context))
        return Constants.DEFAULT_TCP_MOBILE_CONN_TIMEOUT;
      return Constants.DEFAULT_TCP_CONN_TIMEOUT;
    }
    return j * 1000;
  }

  /**
   * Reads a per-network-type thread count from the "tcp" config. If the network type is -1 or the
   * key cannot be read, the catch picks the matching Constants default.
   */
  public final int getTcpThreadCount()
  {
    int j = NetworkUtils.getNetworkType(AndroidUtil.context);
    try
    {
      // Throwing here routes the -1 type into the catch, where it gets the mobile default.
      if (j == -1)
        throw new NetworkError("tcp unknow network type!");
      switch (j)
      {
      case 10:
        return getJsonConfig("tcp").getInt("tcp_default_wifi_thread_count");
      case 1:
      case 2:
        return getJsonConfig("tcp").getInt("tcp_default_mobile_thread_count");
      case 3:
        return getJsonConfig("tcp").getInt("tcp_default_2g_thread_count");
      case 4:
        return getJsonConfig("tcp").getInt("tcp_default_3g_thread_count");
      case 5:
        return getJsonConfig("tcp").getInt("tcp_default_4g_thread_count");
      default:
        // Types not handled by any case get the mobile default without reading the config.
        return Constants.DEFAULT_TCP_MOBILE_THREAD_COUNT;
      }
    }
    catch (Exception localException)
    {
      switch (j)
      {
      case 10:
        return Constants.DEFAULT_TCP_WIFI_THREAD_COUNT;
      case 3:
        return Constants.DEFAULT_TCP_2G_THREAD_COUNT;
      case 4:
        return Constants.DEFAULT_TCP_3G_THREAD_COUNT;
      case 5:
        return Constants.DEFAULT_TCP_4G_THREAD_COUNT;
      case -1:
      case 1:
      case 2:
      default:
        return Constants.DEFAULT_TCP_MOBILE_THREAD_COUNT;
      }
    }
  }

  /**
   * Wifi is checked before mobile, and the value is scaled from seconds to milliseconds. When
   * neither is connected, control falls out of the try to the mobile default.
   */
  public final int getTcpReadTimeout()
  {
    try
    {
      if (NetworkUtils.isWifiConnected(AndroidUtil.context))
      {
        int m = getJsonConfig("tcp").getInt("tcp_default_wifi_read_timeout");
        return m * 1000;
      }
      if (NetworkUtils.isMobileConnected(AndroidUtil.context))
      {
        int k = getJsonConfig("tcp").getInt("tcp_default_mobile_read_timeout");
        return k * 1000;
      }
    }
    catch (Exception localException)
    {
      if (NetworkUtils.isWifiConnected(AndroidUtil.context))
        return Constants.DEFAULT_TCP_WIFI_READ_TIMEOUT;
      if (NetworkUtils.isMobileConnected(AndroidUtil.context))
        return Constants.DEFAULT_TCP_MOBILE_READ_TIMEOUT;
    }
    return Constants.DEFAULT_TCP_MOBILE_READ_TIMEOUT;
  }

  /**
   * Uses the same wifi-then-mobile order and seconds-to-milliseconds scaling as the read timeout:
   * 240 becomes 240000. When neither is connected, the mobile default applies.
   */
  public final int getTcpHeartbeatInterval()
  {
    try
    {
      if (NetworkUtils.isWifiConnected(AndroidUtil.context))
      {
        int m = getJsonConfig("tcp").getInt("tcp_default_wifi_heart");
        return m * 1000;
      }
      if (NetworkUtils.isMobileConnected(AndroidUtil.context))
      {
        int k = getJsonConfig("tcp").getInt("tcp_default_mobile_heart");
        return k * 1000;
      }
    }
    catch (Exception localException)
    {
      if (NetworkUtils.isWifiConnected(AndroidUtil.context))
        return Constants.DEFAULT_TCP_WIFI_HEART;
      if (NetworkUtils.isMobileConnected(AndroidUtil.context))
        return Constants.DEFAULT_TCP_MOBILE_HEART;
    }
    return Constants.DEFAULT_TCP_MOBILE_HEART;
  }

  /**
   * Converts the configured seconds to milliseconds. The fallback constant is returned unscaled.
   */
  public final int getMinHeartbeatInterval()
  {
    try
    {
      return getJsonConfig("tcp").getInt("tcp_default_min_heart") * 1000;
    }
    catch (Exception localException)
    {
      return Constants.DEFAULT_TCP_MIN_HEART;
    }
  }

  /**
   * Converts the configured seconds to milliseconds. The fallback constant is returned unscaled.
   */
  public final int getMaxHeartbeatInterval()
  {
    try
    {
      return getJsonConfig("tcp").getInt("tcp_default_max_heart") * 1000;
    }
    catch (Exception localException)
    {
      return Constants.DEFAULT_TCP_MAX_HEART;
    }
  }

  /**
   * One config value covers every network. The network type is consulted only when that value
   * cannot be read.
   */
  public final int getTcpRequestTimeout()
  {
    int j;
    try
    {
      j = getJsonConfig("tcp").getInt("tcp_default_request_timeout");
    }
    catch (Exception localException)
    {
      switch (NetworkUtils.getNetworkType(AndroidUtil.context))
      {
      case 10:
        return Constants.DEFAULT_TCP_WIFI_REQUEST_TIMEOUT;
      case 3:
        return Constants.DEFAULT_TCP_2G_REQUEST_TIMEOUT;
      case 4:
        return Constants.DEFAULT_TCP_3G_REQUEST_TIMEOUT;
      case 5:
        return Constants.DEFAULT_TCP_4G_REQUEST_TIMEOUT;
      default:
        return Constants.DEFAULT_TCP_MOBILE_REQUEST_TIMEOUT;
      }
    }
    return j * 1000;
  }

  /**
   * Reads the value as a string and parses it, so text such as "1.5" works. Any failure, including
   * a missing key or a bad number, yields the default.
   */
  public final float getTcpBackoffFactor()
  {
    try
    {
      return Float.parseFloat(getJsonConfig("tcp").getString("tcp_default_backoff_factor"));
    }
    catch (Exception localException)
    {
    }
    return Constants.DEFAULT_TCP_BACKOFF_FACTOR;
  }

  /**
   * Uses the same wifi-then-mobile order as getTcpReadTimeout, but the count is not scaled. When
   * neither is connected, the mobile default is returned.
   */
  public final int getTcpQueueCount()
  {
    try
    {
      if (NetworkUtils.isWifiConnected(AndroidUtil.context))
        return getJsonConfig("tcp").getInt("tcp_default_wifi_queue_count");
      if (NetworkUtils.isMobileConnected(AndroidUtil.context))
        return getJsonConfig("tcp").getInt("tcp_default_mobile_queue_count");
    }
    catch (Exception localException)
    {
      if (NetworkUtils.isWifiConnected(AndroidUtil.context))
        return Constants.DEFAULT_TCP_WIFI_QUEUE_COUNT;
      if (NetworkUtils.isMobileConnected(AndroidUtil.context))
        return Constants.DEFAULT_TCP_MOBILE_QUEUE_COUNT;
    }
    return Constants.DEFAULT_TCP_MOBILE_QUEUE_COUNT;
  }

  /**
   * Returns the configured traffic class unchanged, or the default if it cannot be read.
   */
  public final int getTcpTrafficClass()
  {
    try
    {
      return getJsonConfig("tcp").getInt("tcp_default_traffic_class");
    }
    catch (Exception localException)
    {
      return Constants.DEFAULT_TCP_TRAFFIC_CLASS;
    }
  }

  /**
   * Mirrors getTcpThreadCount but reads the max keys, including sending type -1 to the mobile
   * default.
   */
  public final int getTcpMaxThreadCount()
  {
    int j = NetworkUtils.getNetworkType(AndroidUtil.context);
    try
    {
      if (j == -1)
        throw new NetworkError("tcp unknow network type!");
      switch (j)
      {
      case 10:
        return getJsonConfig("tcp").getInt("tcp_default_wifi_max_thread_count");
      case 1:
      case 2:
        return getJsonConfig("tcp").getInt("tcp_default_mobile_max_thread_count");
      case 3:
        return getJsonConfig("tcp").getInt("tcp_default_2g_max_thread_count");
      case 4:
        return getJsonConfig("tcp").getInt("tcp_default_3g_max_thread_count");
      case 5:
        return getJsonConfig("tcp").getInt("tcp_default_4g_max_thread_count");
      default:
        return Constants.DEFAULT_TCP_MOBILE_MAX_THREAD_COUNT;
      }
    }
    catch (Exception localException)
    {
      switch (j)
      {
      case 10:
        return Constants.DEFAULT_TCP_WIFI_MAX_THREAD_COUNT;
      case 3:
        return Constants.DEFAULT_TCP_2G_MAX_THREAD_COUNT;
      case 4:
        return Constants.DEFAULT_TCP_3G_MAX_THREAD_COUNT;
      case 5:
        return Constants.DEFAULT_TCP_4G_MAX_THREAD_COUNT;
      case -1:
      case 1:
      case 2:
      default:
        return Constants.DEFAULT_TCP_MOBILE_MAX_THREAD_COUNT;
      }
    }
  }

  /**
   * The config is in kilobytes: 16 becomes 16384 bytes. The fallback is returned unscaled.
   */
  public final int getTcpWriteBufferSize()
  {
    int j;
    try
    {
      j = getJsonConfig("tcp").getInt("tcp_default_write_buffer_size");
    }
    catch (Exception localException)
    {
      return Constants.DEFAULT_TCP_WRITE_BUFFER_SIZE;
    }
    return j * 1024;
  }

  /**
   * The config is in kilobytes and is multiplied by 1024. The fallback is returned unscaled.
   */
  public final int getTcpReadBufferSize()
  {
    int j;
    try
    {
      j = getJsonConfig("tcp").getInt("tcp_default_read_buffer_size");
    }
    catch (Exception localException)
    {
      return Constants.DEFAULT_TCP_READ_BUFFER_SIZE;
    }
    return j * 1024;
  }

  /**
   * Reads the "http" config, not "tcp", and returns the count unscaled.
   */
  public final int getHttpMaxRetries()
  {
    try
    {
      return getJsonConfig("http").getInt("http_default_max_retries");
    }
    catch (Exception localException)
    {
      return Constants.DEFAULT_HTTP_MAX_RETRIES;
    }
  }

  /**
   * Follows the same network-type dispatch as getTcpThreadCount but reads the "http" config and
   * HTTP defaults.
   */
  public final int getHttpThreadCount()
  {
    int j = NetworkUtils.getNetworkType(AndroidUtil.context);
    try
    {
      if (j == -1)
        throw new NetworkError("tcp unknow network type!");
      switch (j)
      {
      case 10:
        return getJsonConfig("http").getInt("http_default_wifi_thread_count");
      case 1:
      case 2:
        return getJsonConfig("http").getInt("http_default_mobile_thread_count");
      case 3:
        return getJsonConfig("http").getInt("http_default_2g_thread_count");
      case 4:
        return getJsonConfig("http").getInt("http_default_3g_thread_count");
      case 5:
        return getJsonConfig("http").getInt("http_default_4g_thread_count");
      default:
        return Constants.DEFAULT_HTTP_MOBILE_THREAD_COUNT;
      }
    }
    catch (Exception localException)
    {
      switch (j)
      {
      case 10:
        return Constants.DEFAULT_HTTP_WIFI_THREAD_COUNT;
      case 3:
        return Constants.DEFAULT_HTTP_2G_THREAD_COUNT;
      case 4:
        return Constants.DEFAULT_HTTP_3G_THREAD_COUNT;
      case 5:
        return Constants.DEFAULT_HTTP_4G_THREAD_COUNT;
      case -1:
      case 1:
      case 2:
      default:
        return Constants.DEFAULT_HTTP_MOBILE_THREAD_COUNT;
      }
    }
  }

  /**
   * Returns the cached address list for key. On a miss it builds one from the stored comma host
   * list crossed with ports, or from defaultHosts when nothing usable is stored.
   */
  private List<InetSocketAddress> getAddressList(String key, List<Integer> ports, String[][] defaultHosts)
  {
    List<InetSocketAddress> defaults = new ArrayList<>();
    // The defaults are built on every call, even on a cache hit. Each entry is a host and
    // port-string pair.
    for (String[] host : defaultHosts)
      defaults.add(new InetSocketAddress(host[0], Integer.parseInt(host[1])));
    if (!this.addressCache.containsKey(key))
    {
      ArrayList<InetSocketAddress> stored = null;
      try
      {
        // cached hosts are combined with every configured port
        String hosts = AndroidUtil.getPreferenceManager(AndroidUtil.context).getGlobal(key);
        if (!HexUtil.isEmpty(hosts))
        {
          stored = new ArrayList<>();
          List<String> hostList = Arrays.asList(hosts.split(","));
          // Ports form the outer loop. Example: ports [80, 443] and hosts "a,b" give a:80, b:80,
          // a:443, b:443.
          for (Integer port : ports)
          {
            int portNumber = port.intValue();
            for (String hostName : hostList)
              stored.add(new InetSocketAddress(hostName, portNumber));
          }
        }
      }
      catch (Exception localException)
      {
        Logger.warn("get cached %s InetSocketAddress error!", key, localException);
      }
      // An empty stored value or a failure before the list exists caches the defaults instead. The
      // key then stays cached until addressCache is cleared.
      if (stored != null)
        this.addressCache.put(key, stored);
      else
        this.addressCache.put(key, defaults);
    }
    // Shuffles the cached list in place and returns that same instance. Successive callers see a
    // new order, and get(0) picks a random entry.
    Collections.shuffle((List)this.addressCache.get(key));
    return (List)this.addressCache.get(key);
  }

  /**
   * Network types 10, 4 and 5 get the fast-network priority. Every other type, including -1, gets
   * the slow one.
   */
  public static int getDefaultPriority()
  {
    switch (NetworkUtils.getNetworkType(AndroidUtil.context))
    {
    case 10:
    case 4:
    case 5:
      return Constants.FAST_NETWORK_PRIORITY;
    case -1:
    case 1:
    case 2:
    case 3:
    default:
      return Constants.SLOW_NETWORK_PRIORITY;
    }
  }

  /**
   * Uses the same type split as getDefaultPriority, but for retry mode.
   */
  public static int getDefaultRetryMode()
  {
    switch (NetworkUtils.getNetworkType(AndroidUtil.context))
    {
    case 10:
    case 4:
    case 5:
      return Constants.FAST_NETWORK_RETRY_MODE;
    case -1:
    case 1:
    case 2:
    case 3:
    default:
      return Constants.SLOW_NETWORK_RETRY_MODE;
    }
  }

  /**
   * Builds the key prefix from the upload environment, for example "teg_produpload". On mobile, an
   * ISP-specific key is tried first, then the "domain" key, then the Constants default.
   */
  public final String getUpPicUrl()
  {
    String prefix = "teg_" + getCurrentEnv("upload") + "upload";
    String url = "";
    try
    {
      if (NetworkUtils.isMobileConnected(AndroidUtil.context))
      {
        // ISP types 3, 2 and 1 select the "cm", "uc" and "tc" suffixes. Other types leave url
        // empty so the domain key is used.
        switch (NetworkUtils.getIspType(AndroidUtil.context))
        {
        case 3:
          url = AndroidUtil.getPreferenceManager(AndroidUtil.context).getGlobal(prefix + "cm");
          break;
        case 2:
          url = AndroidUtil.getPreferenceManager(AndroidUtil.context).getGlobal(prefix + "uc");
          break;
        case 1:
          url = AndroidUtil.getPreferenceManager(AndroidUtil.context).getGlobal(prefix + "tc");
          break;
        default:
          break;
        }
      }
      if (HexUtil.isEmpty(url))
        url = AndroidUtil.getPreferenceManager(AndroidUtil.context).getGlobal(prefix + "domain");
    }
    catch (Exception localException)
    {
      Logger.warn("get up pic url error!", localException);
    }
    // Covers both an empty stored value and a read that threw.
    return HexUtil.isEmpty(url) ? Constants.DEFAULT_UP_PIC_URL : url;
  }

  /**
   * Follows the same lookup order as getUpPicUrl, but with the download environment and keys.
   */
  public final String getDownPicUrl()
  {
    String prefix = "teg_" + getCurrentEnv("download") + "download";
    String url = "";
    try
    {
      if (NetworkUtils.isMobileConnected(AndroidUtil.context))
      {
        switch (NetworkUtils.getIspType(AndroidUtil.context))
        {
        case 3:
          url = AndroidUtil.getPreferenceManager(AndroidUtil.context).getGlobal(prefix + "cm");
          break;
        case 2:
          url = AndroidUtil.getPreferenceManager(AndroidUtil.context).getGlobal(prefix + "uc");
          break;
        case 1:
          url = AndroidUtil.getPreferenceManager(AndroidUtil.context).getGlobal(prefix + "tc");
          break;
        default:
          break;
        }
      }
      if (HexUtil.isEmpty(url))
        url = AndroidUtil.getPreferenceManager(AndroidUtil.context).getGlobal(prefix + "domain");
    }
    catch (Exception localException)
    {
      Logger.warn("get down pic url error!", localException);
    }
    return HexUtil.isEmpty(url) ? Constants.DEFAULT_DOWN_PIC_URL : url;
  }

  /**
   * Fragment sizes are returned unscaled from the "upload" config, one key per network class, with
   * a Constants default on any failure.
   */
  public final int getUpload2gFragment()
  {
    try
    {
      return getJsonConfig("upload").getInt("upload_2g_fragment");
    }
    catch (Exception localException)
    {
      return Constants.DEFAULT_UPLOAD_2G_FRAGMENT;
    }
  }

  /**
   * Same lookup as the 2g fragment, but for the 3g key and default.
   */
  public final int getUpload3gFragment()
  {
    try
    {
      return getJsonConfig("upload").getInt("upload_3g_fragment");
    }
    catch (Exception localException)
    {
      return Constants.DEFAULT_UPLOAD_3G_FRAGMENT;
    }
  }

  /**
   * Same lookup as the 2g fragment, but for the 4g key and default.
   */
  public final int getUpload4gFragment()
  {
    try
    {
      return getJsonConfig("upload").getInt("upload_4g_fragment");
    }
    catch (Exception localException)
    {
      return Constants.DEFAULT_UPLOAD_4G_FRAGMENT;
    }
  }

  /**
   * Same lookup as the 2g fragment, but for the wifi key and default.
   */
  public final int getUploadWifiFragment()
  {
    try
    {
      return getJsonConfig("upload").getInt("upload_wifi_fragment");
    }
    catch (Exception localException)
    {
      return Constants.DEFAULT_UPLOAD_WIFI_FRAGMENT;
    }
  }

  /**
   * The value is used unscaled and compared against a millisecond age in getCachedOptimalAddress,
   * so it acts as milliseconds.
   */
  private int getOptimalTimeout()
  {
    try
    {
      return getJsonConfig("tcp").getInt("tcp_default_optip_timeout");
    }
    catch (Exception localException)
    {
      return Constants.DEFAULT_OPTIMAL_IP_TIMEOUT;
    }
  }

  /**
   * Blanks the stored optimal address under both the wifi key and the mobile key for the current
   * network, whichever is connected, then empties the memory map. Any Throwable is logged, not
   * thrown.
   */
  private void clearOptimalAddress()
  {
    try
    {
      String wifiKey = new StringBuilder(32).append("teg_").append(NetworkUtils.getDeviceAddress(AndroidUtil.context)).toString();
      AndroidUtil.getPreferenceManager(AndroidUtil.context).putGlobal(wifiKey, "");
      // The mobile key is the ISP type followed by the network type, with no prefix. ISP 2 on type
      // 4 gives "24".
      String mobileKey = new StringBuilder(32).append(NetworkUtils.getIspType(AndroidUtil.context)).append(NetworkUtils.getNetworkType(AndroidUtil.context)).toString();
      AndroidUtil.getPreferenceManager(AndroidUtil.context).putGlobal(mobileKey, "");
      this.optimalAddressCache.clear();
      return;
    }
    catch (Throwable localThrowable)
    {
      Logger.error(localThrowable, "clear optimal inetsocketaddress error");
    }
  }

  /**
   * Returns false when the address matches the current optimal host and port, or when writing
   * fails. Otherwise it stores "host,port,now" under both keys and returns true.
   */
  public final boolean updateOptimalAddress(InetSocketAddress address)
    throws Exception
  {
    try
    {
      InetSocketAddress current = getOptimalAddress();
      if ((current != null) && (current.getHostName().equals(address.getHostName())) && (current.getPort() == address.getPort()))
        return false;
      String wifiKey = new StringBuilder(32).append("teg_").append(NetworkUtils.getDeviceAddress(AndroidUtil.context)).toString();
      AndroidUtil.getPreferenceManager(AndroidUtil.context).putGlobal(wifiKey, new StringBuilder(64).append(address.getHostName()).append(",").append(address.getPort()).append(",").append(System.currentTimeMillis()).toString());
      String mobileKey = new StringBuilder(32).append(NetworkUtils.getIspType(AndroidUtil.context)).append(NetworkUtils.getNetworkType(AndroidUtil.context)).toString();
      AndroidUtil.getPreferenceManager(AndroidUtil.context).putGlobal(mobileKey, new StringBuilder(64).append(address.getHostName()).append(",").append(address.getPort()).append(",").append(System.currentTimeMillis()).toString());
      // Clearing the map makes the next getOptimalAddress re-read the new values from preferences.
      this.optimalAddressCache.clear();
      return true;
    }
    catch (Throwable localThrowable)
    {
      Logger.error(localThrowable, "clear optimal inetsocketaddress error");
    }
    return false;
  }

  /**
   * Stores a new environment for name and drops every in-memory cache so all lookups reload. It
   * returns false for an empty name or an unchanged env. Of the changes that are saved, it returns
   * true only for "tcp" or "all".
   */
  public final boolean setCurrentEnv(String name, String env)
    throws Exception
  {
    if (HexUtil.isEmpty(name))
      return false;
    if (env.equals(getCurrentEnv(name)))
      return false;
    AndroidUtil.getPreferenceManager(AndroidUtil.context).putGlobal("teg_current_env" + name, env);
    this.envCache.remove(name);
    // envCache is emptied for every name, not just this one, and the other caches are cleared
    // wholesale, so nothing built under the old environment survives.
    this.envCache.clear();
    this.reportConfigInfo = "";
    this.jsonCache.clear();
    this.addressCache.clear();
    this.optimalAddressCache.clear();
    // Only these names also blank the stored optimal addresses. For any other name the new env is
    // saved but false is returned.
    if (("tcp".equals(name)) || ("all".equals(name)))
    {
      clearOptimalAddress();
      return true;
    }
    return false;
  }

  /**
   * Chooses candidate TCP addresses for the current environment. The port list comes from the
   * stored "port" key or DEFAULT_TCP_PORTS, and the hosts depend on the connection type and ISP.
   */
  public final List<InetSocketAddress> getTcpAddressList()
  {
    String prefix = "teg_" + getCurrentEnv("tcp") + "tcp";
    List ports = Constants.DEFAULT_TCP_PORTS;
    try
    {
      // The stored port list is comma-separated, for example "80,443". A non-number makes parseInt
      // throw, so the catch falls back to the domain list.
      String portList = AndroidUtil.getPreferenceManager(AndroidUtil.context).getGlobal(prefix + "port");
      if (!HexUtil.isEmpty(portList))
      {
        ports = new ArrayList();
        String[] portFields = portList.split(",");
        for (String port : portFields)
          ports.add(Integer.valueOf(Integer.parseInt(port)));
      }
      // On wifi the result has five addresses, one random pick from each host group. A new list is
      // built on each call.
      if (NetworkUtils.isWifiConnected(AndroidUtil.context))
      {
        List<InetSocketAddress> addresses = new ArrayList<>();
        addresses.add((InetSocketAddress)getAddressList(prefix + "cm", ports, Constants.DEFAULT_TCP_CM_HOSTS).get(0));
        addresses.add((InetSocketAddress)getAddressList(prefix + "uc", ports, Constants.DEFAULT_TCP_UC_HOSTS).get(0));
        addresses.add((InetSocketAddress)getAddressList(prefix + "tc", ports, Constants.DEFAULT_TCP_TC_HOSTS).get(0));
        addresses.add((InetSocketAddress)getAddressList(prefix + "cap", ports, Constants.DEFAULT_TCP_CAP_HOSTS).get(0));
        addresses.add((InetSocketAddress)getAddressList(prefix + "domain", ports, Constants.DEFAULT_TCP_DOMAIN_HOSTS).get(0));
        return addresses;
      }
      // On mobile with a known ISP, the whole shuffled cached list for that ISP is returned, not a
      // copy.
      if (NetworkUtils.isMobileConnected(AndroidUtil.context))
      {
        switch (NetworkUtils.getIspType(AndroidUtil.context))
        {
        case 1:
          return getAddressList(prefix + "tc", ports, Constants.DEFAULT_TCP_TC_HOSTS);
        case 2:
          return getAddressList(prefix + "uc", ports, Constants.DEFAULT_TCP_UC_HOSTS);
        case 3:
          return getAddressList(prefix + "cm", ports, Constants.DEFAULT_TCP_CM_HOSTS);
        default:
          break;
        }
      }
    }
    catch (Exception localException)
    {
      Logger.warn("get cached InetSocketAddress error!", localException);
    }
    // Used when no ISP matched, when neither network is connected, or after an error.
    return getAddressList(prefix + "domain", ports, Constants.DEFAULT_TCP_DOMAIN_HOSTS);
  }

  /**
   * Drops one parsed config so the next getter re-reads it from preferences. saveVersionConfig
   * does not touch jsonCache, so a newly saved config is seen only after this or setCurrentEnv.
   * The report text is reset too, since it embeds versions.
   */
  public final void clearJsonCache(String name)
  {
    this.jsonCache.remove(name);
    this.reportConfigInfo = "";
  }

  /**
   * Wifi is checked before mobile, each with its own key. It returns null when neither is
   * connected, the entry is missing or stale, or reading throws, for example on a malformed stored
   * value.
   */
  public final InetSocketAddress getOptimalAddress()
  {
    try
    {
      if (NetworkUtils.isWifiConnected(AndroidUtil.context))
      {
        return getCachedOptimalAddress(new StringBuilder(32).append("teg_").append(NetworkUtils.getDeviceAddress(AndroidUtil.context)).toString());
      }
      if (NetworkUtils.isMobileConnected(AndroidUtil.context))
      {
        return getCachedOptimalAddress(new StringBuilder(32).append(NetworkUtils.getIspType(AndroidUtil.context)).append(NetworkUtils.getNetworkType(AndroidUtil.context)).toString());
      }
    }
    catch (Exception localException)
    {
      Logger.warn("get optimal inetSocketAddress error!", localException);
    }
    return null;
  }

  /**
   * Writes "host,port,now" for each connected type without comparing it to the current value,
   * unlike updateOptimalAddress.
   */
  public final void saveOptimalAddress(InetSocketAddress address)
    throws Exception
  {
    String key = "";
    if (NetworkUtils.isWifiConnected(AndroidUtil.context))
    {
      key = new StringBuilder(32).append("teg_").append(NetworkUtils.getDeviceAddress(AndroidUtil.context)).toString();
      AndroidUtil.getPreferenceManager(AndroidUtil.context).putGlobal(key, new StringBuilder(64).append(address.getHostName()).append(",").append(address.getPort()).append(",").append(System.currentTimeMillis()).toString());
    }
    if (NetworkUtils.isMobileConnected(AndroidUtil.context))
    {
      key = new StringBuilder(32).append(NetworkUtils.getIspType(AndroidUtil.context)).append(NetworkUtils.getNetworkType(AndroidUtil.context)).toString();
      AndroidUtil.getPreferenceManager(AndroidUtil.context).putGlobal(key, new StringBuilder(64).append(address.getHostName()).append(",").append(address.getPort()).append(",").append(System.currentTimeMillis()).toString());
    }
    // Only the entry for the last key written is removed from memory, so the next lookup for that
    // key re-reads preferences.
    this.optimalAddressCache.remove(key);
  }

  /**
   * Stores each non-empty host-group or port string under prefix plus its name. Absent or empty
   * fields keep their old stored values. Readers such as getTcpAddressList look up
   * "teg_"+env+"tcp" plus the name, so prefix must follow that form.
   */
  public final void applyServerConfig(String prefix, JSONObject json)
    throws Exception
  {
    if (json.has("cm"))
    {
      String value = json.getString("cm");
      if (!HexUtil.isEmpty(value))
        AndroidUtil.getPreferenceManager(AndroidUtil.context).putGlobal(prefix + "cm", value);
    }
    if (json.has("uc"))
    {
      String value = json.getString("uc");
      if (!HexUtil.isEmpty(value))
        AndroidUtil.getPreferenceManager(AndroidUtil.context).putGlobal(prefix + "uc", value);
    }
    if (json.has("tc"))
    {
      String value = json.getString("tc");
      if (!HexUtil.isEmpty(value))
        AndroidUtil.getPreferenceManager(AndroidUtil.context).putGlobal(prefix + "tc", value);
    }
    if (json.has("cap"))
    {
      String value = json.getString("cap");
      if (!HexUtil.isEmpty(value))
        AndroidUtil.getPreferenceManager(AndroidUtil.context).putGlobal(prefix + "cap", value);
    }
    if (json.has("domain"))
    {
      String value = json.getString("domain");
      if (!HexUtil.isEmpty(value))
        AndroidUtil.getPreferenceManager(AndroidUtil.context).putGlobal(prefix + "domain", value);
    }
    if (json.has("port"))
    {
      String value = json.getString("port");
      if (!HexUtil.isEmpty(value))
        AndroidUtil.getPreferenceManager(AndroidUtil.context).putGlobal(prefix + "port", value);
    }
    // The address cache is cleared after the host and port lists are stored, so getAddressList
    // rebuilds from them. The stored optimal addresses for the current network are blanked as well.
    this.addressCache.clear();
    clearOptimalAddress();
  }

  /**
   * Returns the cached report text, or builds it once as JSON text. Example:
   * {"imei":"…","md":"MODEL","conf":{"tcp.prod":3,…,"patch.online":1}}.
   */
  public final String getReportConfigInfo()
  {
    if (!HexUtil.isEmpty(this.reportConfigInfo))
      return this.reportConfigInfo;
    StringBuilder localStringBuilder = new StringBuilder("{").append("\"imei\":").append("\"").append(DeviceInfo.getImei(AndroidUtil.context)).append("\"");
    localStringBuilder.append(",").append("\"").append("md").append("\":").append("\"").append(Build.MODEL).append("\"");
    localStringBuilder.append(",").append("\"").append("conf").append("\":").append("{");
    appendEnvVersion(localStringBuilder, "tcp");
    appendEnvVersion(localStringBuilder, "http");
    appendEnvVersion(localStringBuilder, "upload");
    appendEnvVersion(localStringBuilder, "download");
    // Each appendEnvVersion call ends with a comma, so this fixed entry closes the conf object
    // without a trailing comma.
    localStringBuilder.append("\"patch.online\":1");
    localStringBuilder.append("}").append("}");
    this.reportConfigInfo = localStringBuilder.toString();
    return this.reportConfigInfo;
  }

  /**
   * Appends "name.env":version, using the head of the version list, followed by a comma. The
   * version is written unquoted.
   */
  private void appendEnvVersion(StringBuilder paramStringBuilder, String paramString)
  {
    String str1 = getCurrentEnv(paramString);
    String str2 = getVersionList(paramString, str1);
    // Writes "0" when no version list is stored, so the text still holds a value.
    String str3 = !HexUtil.isEmpty(str2) ? str2.split(",")[0] : "0";
    paramStringBuilder.append("\"");
    paramStringBuilder.append(paramString);
    paramStringBuilder.append(".");
    paramStringBuilder.append(str1);
    paramStringBuilder.append("\"");
    paramStringBuilder.append(":");
    paramStringBuilder.append(str3);
    paramStringBuilder.append(",");
  }
}
