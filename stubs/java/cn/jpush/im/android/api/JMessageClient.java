/*
 * Stand-in for JMessage's cn.jpush.im.android.api.JMessageClient (not on Maven Central; the vendor's jar
 * needs its cloud and a native library): an in-JVM IM service with accounts, login and one mailbox per
 * user. A message sent to the logged-in user goes at once to the receivers registered with
 * registerEventReceiver, through their onEvent(MessageEvent), on the main thread; a message to anyone
 * else waits in the mailbox until that user logs in.
 */
package cn.jpush.im.android.api;

import android.os.Handler;
import android.os.Looper;

import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All state is static and guarded by the class lock, which is released before any callback or
 * receiver runs. register and login answer at once on the calling thread. A successful login, each
 * sendMessage, and each registerEventReceiver made while someone is logged in post deliver to the
 * main looper. deliver later drains the user's whole mailbox to a copy of the receivers, but only
 * if that user is still logged in and a receiver exists; otherwise the messages stay queued.
 */
public class JMessageClient {

    private static final int USER_EXIST = 898001;
    private static final int USER_NOT_EXIST = 898002;
    private static final int INVALID_PASSWORD = 898003;

    private static final Map<String, String> accounts = new HashMap<String, String>();
    private static final Map<String, List<Message>> mailboxes = new HashMap<String, List<Message>>();
    private static final List<Object> receivers = new ArrayList<Object>();
    private static String currentUser;

    public static void register(String userName, String password, BasicCallback callback) {
        boolean exists;
        synchronized (JMessageClient.class) {
            exists = accounts.containsKey(userName);
            if (!exists) {
                accounts.put(userName, password);
            }
        }
        if (exists) {
            callback.gotResult(USER_EXIST, "user exist");
        } else {
            callback.gotResult(0, "Success");
        }
    }

    public static void login(String userName, String password, BasicCallback callback) {
        String stored;
        synchronized (JMessageClient.class) {
            stored = accounts.get(userName);
            if (stored != null && stored.equals(password)) {
                currentUser = userName;
            }
        }
        if (stored == null) {
            callback.gotResult(USER_NOT_EXIST, "user not exist");
        } else if (!stored.equals(password)) {
            callback.gotResult(INVALID_PASSWORD, "invalid password");
        } else {
            callback.gotResult(0, "Success");
            deliver(userName);
        }
    }

    public static synchronized void logout() {
        currentUser = null;
    }

    public static Message createSingleTextMessage(String userName, String text) {
        return new Message(userName, ContentType.text, new TextContent(text));
    }

    public static void sendMessage(Message message) {
        synchronized (JMessageClient.class) {
            List<Message> mailbox = mailboxes.get(message.getTargetName());
            if (mailbox == null) {
                mailbox = new ArrayList<Message>();
                mailboxes.put(message.getTargetName(), mailbox);
            }
            mailbox.add(message);
        }
        deliver(message.getTargetName());
    }

    public static void registerEventReceiver(Object receiver) {
        String user;
        synchronized (JMessageClient.class) {
            receivers.add(receiver);
            user = currentUser;
        }
        if (user != null) {
            deliver(user);
        }
    }

    public static synchronized void unRegisterEventReceiver(Object receiver) {
        receivers.remove(receiver);
    }

    /** Hands the user's waiting messages to the receivers, on the main thread, if the user is still logged in then. */
    private static void deliver(final String userName) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<Message> messages;
                List<Object> targets;
                synchronized (JMessageClient.class) {
                    if (!userName.equals(currentUser) || receivers.isEmpty()) {
                        return;
                    }
                    messages = mailboxes.remove(userName);
                    targets = new ArrayList<Object>(receivers);
                }
                if (messages == null) {
                    return;
                }
                for (Message message : messages) {
                    for (Object receiver : targets) {
                        onEvent(receiver, new MessageEvent(message));
                    }
                }
            }
        });
    }

    private static void onEvent(Object receiver, MessageEvent event) {
        try {
            Method method = receiver.getClass().getMethod("onEvent", MessageEvent.class);
            method.invoke(receiver, event);
        } catch (NoSuchMethodException e) {
            // a receiver without onEvent(MessageEvent) takes no messages
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        }
    }
}
