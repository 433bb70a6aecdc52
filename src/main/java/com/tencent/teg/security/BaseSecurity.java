package com.tencent.teg.security;

/**
 * Base of the ciphers that SecurityFactory hands out.
 */
public abstract class BaseSecurity implements ISecurity {
}
