package com.tencent.teg.network.tcp.b;

/**
 * The network the tcp link runs over.
 */
enum NetworkType {
  UNABLE, WIFI, GPRS
}
