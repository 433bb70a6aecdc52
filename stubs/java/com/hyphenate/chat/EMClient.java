/*
 * Stand-in for Hyphenate's com.hyphenate.chat.EMClient (the served SDK does not load on the JVM): an
 * in-JVM account service with the members EMPush calls. Accounts live in this process only.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;

/**
 * One shared instance keeps accounts in a map. createAccount throws for an empty or taken name,
 * and login answers on the calling thread.
 */
public class EMClient {

    private static final int INVALID_USER_NAME = 101;
    private static final int USER_AUTHENTICATION_FAILED = 202;
    private static final int USER_ALREADY_EXIST = 203;
    private static final int USER_NOT_FOUND = 204;

    private static final EMClient instance = new EMClient();

    private final Map<String, String> accounts = new HashMap<String, String>();

    public static EMClient getInstance() {
        return instance;
    }

    public synchronized void createAccount(String userName, String password) throws HyphenateException {
        if (userName == null || userName.isEmpty()) {
            throw new HyphenateException(INVALID_USER_NAME, "invalid user name");
        }
        if (accounts.containsKey(userName)) {
            throw new HyphenateException(USER_ALREADY_EXIST, "user already exist");
        }
        accounts.put(userName, password);
    }

    public void login(String userName, String password, EMCallBack callback) {
        String stored;
        synchronized (this) {
            stored = accounts.get(userName);
        }
        if (stored == null) {
            callback.onError(USER_NOT_FOUND, "user not found");
        } else if (!stored.equals(password)) {
            callback.onError(USER_AUTHENTICATION_FAILED, "invalid password");
        } else {
            callback.onSuccess();
        }
    }
}
