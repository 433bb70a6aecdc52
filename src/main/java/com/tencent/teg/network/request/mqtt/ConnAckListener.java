/*
 * Turns a connection acknowledgement into a callback: return code 0 calls success on the given ack
 * handler, and any other code calls fail.
 */
package com.tencent.teg.network.request.mqtt;

import com.tencent.android.tpush.im.protocol.wire.MqttConnack;
import com.tencent.teg.network.response.Listener;
import com.tencent.teg.network.tcp.IAckHandler;

final class ConnAckListener implements Listener {
    private final IAckHandler handler;

    /**
     * The data handler argument is not stored; only the ack handler is kept.
     */
    ConnAckListener(MqttDataHandler mqttDataHandler, IAckHandler listener) {
        this.handler = listener;
    }

    @Override
    public void onResponse( Object object ) {
        MqttConnack wireMessage = (MqttConnack) object;
        if ( wireMessage.getReturnCode() == 0 ) {
            handler.success();
        } else {
            handler.fail();
        }
    }
}
