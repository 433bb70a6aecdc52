/*
 * Encodes the MQTT connect packet from the login fields and sends it as a request with message id
 * -1, the connect timeout and the TCP_CONN tag. Its ack is matched by that tag rather than by id.
 * It claims immediate priority. On reply, the base handling runs first, then the same response is
 * broadcast to the app.
 */
package com.tencent.teg.network.request.mqtt;

import com.tencent.android.tpush.im.protocol.MqttException;
import com.tencent.android.tpush.im.protocol.wire.MqttConnect;
import com.tencent.android.tpush.im.protocol.wire.MqttWireMessage;
import com.tencent.teg.network.request.Priority;
import com.tencent.teg.network.request.Request;
import com.tencent.teg.network.response.ErrorListener;
import com.tencent.teg.network.response.Listener;
import com.tencent.teg.util.AndroidUtil;
import com.tencent.teg.util.ConstantUtil;
import com.tencent.teg.util.Constants;

/**
 * The connect pack, written before anything else. Its ack goes to the listener and, as the login
 * result, to the app.
 */
final class CMqttConnRequest extends Request<MqttWireMessage> {

  CMqttConnRequest(long appId, boolean cleanSession, int keepAlive, String userName, String password,
      String willTopic, String willMessage, String version, String mid, String ip, Listener listener,
      ErrorListener errorListener) throws MqttException {
    // The app id goes out as its decimal string. Any MqttException thrown while encoding leaves
    // the constructor.
    super(-1, new MqttConnect(String.valueOf(appId), cleanSession, keepAlive, userName, password,
        willTopic, willMessage, version, mid, ip).getSendByte(),
        ConstantUtil.INSTANTCE.getTcpConnTimeout(), listener, errorListener);
    setTag(Constants.TCP_CONN);
  }

  @Override
  public Priority getPriority() {
    // Lets the connect pack go ahead of business requests.
    return Priority.IMMEDIATE;
  }

  @Override
  public void handleResponse(Object response) {
    super.handleResponse(response);
    // Runs after the base handling, so the listener has the ack before the broadcast is sent.
    AndroidUtil.postCallbackMsg(response);
  }
}
