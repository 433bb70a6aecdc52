/*
 * Generic server reply with code, reason and a typed result; it has getters only.
 */
package com.valrevia.entity;

/**
 * 服务器应答：code、reason、result
 */
public class ResponseEntity<T> {

    private String code;
    private String reason;
    private T result;

    public String getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }

    public T getResult() {
        return result;
    }
}
