/*
 * Turns any error of the connect request into a fail() call on the ack handler, whatever the error
 * is.
 */
package com.tencent.teg.network.request.mqtt;

import com.tencent.teg.network.error.NetworkError;
import com.tencent.teg.network.response.ErrorListener;
import com.tencent.teg.network.tcp.IAckHandler;

final class ConnErrorListener implements ErrorListener {
    private final IAckHandler handler;

    /**
     * The data handler argument is not kept.
     */
    ConnErrorListener(MqttDataHandler mqttDataHandler, IAckHandler listener) {
        this.handler = listener;
    }

    @Override
    public void onErrorResponse(NetworkError error) {
        handler.fail();
    }
}
