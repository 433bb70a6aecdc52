package com.tencent.teg.network.request.mqtt;

import com.tencent.android.tpush.im.protocol.wire.MqttWireMessage;
import com.tencent.teg.network.request.Request;
import com.tencent.teg.network.response.ErrorListener;
import com.tencent.teg.network.response.Listener;
import com.tencent.teg.util.ConstantUtil;

/**
 * A business packet, answered by a packet with the same message id.
 */
public final class CMqttRequest extends Request<MqttWireMessage> {

  public CMqttRequest(int msgId, byte[] data, Listener listener, ErrorListener errorListener) {
    super(msgId, data, ConstantUtil.INSTANTCE.getTcpRequestTimeout(), listener, errorListener);
  }
}
