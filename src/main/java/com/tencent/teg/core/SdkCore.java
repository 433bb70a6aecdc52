package com.tencent.teg.core;

/**
 * Anchor of the SDK's class loader.
 */
public final class SdkCore {
}
