/*
 * Wraps an encoded PINGREQ as a request with message id -1, the tcp request timeout, no listeners
 * and the TCP_HEARTBEAT tag, so its PINGRESP is matched by tag.
 */
package com.tencent.teg.network.request.mqtt;

import com.tencent.android.tpush.im.protocol.MqttException;
import com.tencent.android.tpush.im.protocol.wire.MqttPingReq;
import com.tencent.android.tpush.im.protocol.wire.MqttWireMessage;
import com.tencent.teg.network.request.Request;
import com.tencent.teg.util.ConstantUtil;
import com.tencent.teg.util.Constants;

/**
 * The heartbeat pack (PINGREQ), answered by a PINGRESP.
 */
final class CMqttHeartBeatRequest extends Request<MqttWireMessage> {

  CMqttHeartBeatRequest() throws MqttException {
    // With both listeners null, no callback of this request sees the reply or error.
    super(-1, new MqttPingReq().getSendByte(), ConstantUtil.INSTANTCE.getTcpRequestTimeout(), null, null);
    setTag(Constants.TCP_HEARTBEAT);
  }
}
