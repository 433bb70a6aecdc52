/*
 * Holds an APN's proxy host with a port fixed at 80. Equality compares the host, where two nulls
 * count as equal, together with the port, and toString renders the pair as "host:port".
 */
package com.tencent.teg.util;

import android.text.TextUtils;

/**
 * Proxy host and port of an APN.
 */
public final class ApnProxy implements Cloneable {
    public final String host;
    public final int port;

    ApnProxy(String host) {
        this.host = host;
        this.port = 80;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || !(o instanceof ApnProxy)) {
            return false;
        }
        ApnProxy another = (ApnProxy) o;
        return TextUtils.equals(this.host, another.host) && this.port == another.port;
    }

    @Override
    public final String toString() {
        // String.valueOf turns a null host into "null", so the result reads "null:80".
        return new StringBuilder(String.valueOf(host)).append(":").append(port).toString();
    }
}
