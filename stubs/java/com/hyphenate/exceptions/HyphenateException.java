/*
 * Stand-in for Hyphenate's com.hyphenate.exceptions.HyphenateException, thrown by the in-JVM EMClient.
 */
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {

    public HyphenateException(int errorCode, String description) {
        super(errorCode + ": " + description);
    }
}
