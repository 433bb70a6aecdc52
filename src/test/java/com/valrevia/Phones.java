package com.valrevia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import com.valrevia.activity.LoginActivity;
import com.valrevia.activity.MainActivity;
import com.valrevia.base.Runtime;
import com.valrevia.controller.ServerData;
import com.valrevia.push.JPush;
import com.valrevia.push.JPushEvent;
import com.valrevia.vericard.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Two users, each with the app on their own phone, in one process. The app keeps one user's data per phone
 * (logging in as another user wipes it), so handing over to the other phone puts that phone's data in place:
 * the app's database and login settings as that user left them, and a fresh process (no one logged in, the IM
 * client logged out). The push service the app starts is started as Android would.
 */
public final class Phones {
    public static final String PASSWORD = "123456";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, byte[]> databases = new HashMap<>();
    private final Map<String, Map<String, ?>> logins = new HashMap<>();
    private final ServiceController<JPushEvent> push;
    private String holder;

    public Phones() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(JPushEvent.class.getName(), started.getComponent().getClassName());
        push = Robolectric.buildService(JPushEvent.class, started).create();
    }

    /** Ends the push service (its receiver is registered with the IM client, which outlives the test). */
    public void close() {
        push.destroy();
        JPush.logout();
    }

    /** The user takes up their own phone; a phone not used before has the app freshly installed. */
    public void pickUp(String user) throws IOException {
        File db = app.getDatabasePath("SecureMessage.db");
        SharedPreferences login = app.getSharedPreferences("login_config", Context.MODE_PRIVATE);
        if (holder != null) {
            databases.put(holder, db.exists() ? Files.readAllBytes(db.toPath()) : null);
            logins.put(holder, new HashMap<>(login.getAll()));
        }
        holder = user;
        byte[] bytes = databases.get(user);
        if (bytes == null) {
            db.delete();
        } else {
            try (FileOutputStream out = new FileOutputStream(db)) {
                out.write(bytes);
            }
        }
        SharedPreferences.Editor editor = login.edit().clear();
        Map<String, ?> values = logins.containsKey(user) ? logins.get(user) : new HashMap<String, Object>();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            if (entry.getValue() instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) entry.getValue());
            } else {
                editor.putString(entry.getKey(), (String) entry.getValue());
            }
        }
        editor.commit();
        Runtime.clearLoginState();
        JPush.logout();
    }

    /** Registers the user from their phone the way the register screen does: SMS code, account, personal key. */
    public void register(String user, String name) throws Exception {
        pickUp(user);
        final Map<Integer, Object> replies = new HashMap<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.put(msg.what, msg.obj);
            }
        };
        ServerData.getServerKey(app, handler);
        Host.await(() -> replies.containsKey(32));
        ServerData.sendMessage(app, handler, "server/sendmsg", user);
        Host.await(() -> replies.containsKey(0));
        Runtime.clearAllData(app);
        ServerData.regiesterUserInfo(app, handler, user, name, PASSWORD);
        Host.await(() -> replies.containsKey(1));
    }

    /** Logs the user in on the login screen of their phone; the push client logs in too and takes what waits. */
    public void login(String user) throws Exception {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Host.await(() -> Runtime.getServerCardKey() != null);
        ((EditText) screen.findViewById(R.id.edit_login_phonenum)).setText(user);
        ((EditText) screen.findViewById(R.id.edit_login_password)).setText(PASSWORD);
        Host.tapRipple(screen.findViewById(R.id.btn_login));
        Intent main = Host.awaitNextStarted(screen);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Host.await(() -> Runtime.ALEARDY_LOGIN);
    }
}
