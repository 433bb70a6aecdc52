/*
 * Singleton that applies server configuration commands to the settings kept by ConstantUtil.
 * updateConfig catches and logs its own failures, while the other setters throw so the caller can
 * handle the error. postUpdateConfigAck reports a result back through an MQTT report.
 */
package com.tencent.teg.module.cloud;

import com.tencent.teg.util.AndroidUtil;
import com.tencent.teg.util.ConstantUtil;
import com.tencent.teg.util.Constants;
import com.tencent.teg.util.Logger;

import org.json.JSONObject;

/**
 * Carries out the configuration commands the server sends (type-15 packets) on the stored settings.
 * JSON keys: "name" (tcp, http, upload, download), "env", "version", "config", "open" (1 or 0).
 */
public enum CloudConfig {
  INSTANCE;

  public void updateConfig(int msgId, JSONObject json) {
    try {
      // Stores the config under name, env and version, then clears the JSON cache for that name. A
      // missing key throws and is only logged.
      ConstantUtil.saveVersionConfig(json.getString("name"), json.getString("env"),
          json.getString("version"), json.getString("config"));
      ConstantUtil.INSTANTCE.clearJsonCache(json.getString("name"));
    } catch (Exception e) {
      Logger.error(e, "update config error");
    }
  }

  public boolean updateCurrentEnv(JSONObject json) throws Exception {
    // Returns ConstantUtil's result for switching the named channel to env; a missing key throws
    // to the caller.
    return ConstantUtil.INSTANTCE.setCurrentEnv(json.getString("name"), json.getString("env"));
  }

  public void updateIPs(JSONObject json) throws Exception {
    // The target key is built from the current tcp env; for example, env "test" gives
    // "teg_testtcp".
    ConstantUtil.INSTANTCE.applyServerConfig("teg_" + ConstantUtil.INSTANTCE.getCurrentEnv("tcp") + "tcp", json);
  }

  public boolean redirectIP(JSONObject json) throws Exception {
    updateIPs(json);
    // Returns true whenever updateIPs does not throw.
    return true;
  }

  public void updatePatch(int msgId, JSONObject json) {
    // Only logs the command.
    Logger.info("no patch is applied: %s", json);
  }

  public void updateLogDebugOpen(JSONObject json) throws Exception {
    // open is read as an int; a missing or non-numeric value throws to the caller.
    ConstantUtil.setLogDefaultOpen(json.getInt("open"));
  }

  public void clearReportLog(JSONObject json) {
    Logger.info("reports are not kept: %s", json);
  }

  public void updateLogReportOpen(JSONObject json) throws Exception {
    ConstantUtil.setLogReportOpen(json.getInt("open"));
  }

  public void updateHttpCacheOpen(JSONObject json) throws Exception {
    ConstantUtil.setHttpCacheOpen(json.getInt("open"));
  }

  public void updateServiceOpen(JSONObject json) throws Exception {
    ConstantUtil.setServiceOpen(json.getInt("open"));
  }

  public void postUpdateConfigAck(String ruleId, int code, String msg) {
    // Sends the rule id and code as a report of type REPORT_TYPE_UPDATE_CONFIG, with -1 and null
    // in the other slots.
    AndroidUtil.mqttReport(Constants.REPORT_TYPE_UPDATE_CONFIG, code, -1, ruleId, -1, msg, null);
  }
}
