package com.valrevia.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valrevia.Host;
import com.valrevia.base.Runtime;
import com.valrevia.base.TestMyApplication;
import com.valrevia.database.DBData;
import com.valrevia.database.DBHelper;
import com.valrevia.stubs.SecMsgServer;
import com.valrevia.vericard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Each server reply reaches the screens as the one message their handlers take. */
@RunWith(RobolectricTestRunner.class)
public class ServerDataTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> replies = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            replies.add(msg.what + "/" + msg.arg1 + "/" + msg.obj);
        }
    };

    @Test
    public void repliesComeOnceWithTheMessagesTheirReceiversHandle() throws Exception {
        SecMsgServer server = TestMyApplication.secMsg;
        String me = "13800001001", friend = "13800001002";
        for (String mobile : new String[]{me, friend}) {
            server.users.put(mobile, new SecMsgServer.User());
        }
        SecMsgServer.Relation relation = new SecMsgServer.Relation();
        relation.send = friend;
        relation.receive = me;
        relation.cardTime = "2024-05-01 10:00:00";
        server.relations.add(relation);
        ServerData.getServerKey(context, handler);
        assertEquals("32/0/null", next());

        // a pending card is offered again, an agreed one is "already a friend": one message each
        ServerData.checkContactExist(context, handler, friend, me);
        assertEquals("35/0/null", next());
        relation.state = 1;
        ServerData.checkContactExist(context, handler, friend, me);
        assertEquals("36/0/null", next());

        // an unknown contact is a single-contact failure (26), with the server's reason
        ServerData.getSingleContactFromServer(context, handler, me, "13800001009", null);
        assertEquals("26/0/用户不存在", next());

        // a refused backup shows the server's reason
        Runtime.PERSONAL_PHONE_NUMBER = "13800001008";
        ContentValues values = new ContentValues();
        values.put("contact_phone_number", friend);
        values.put("contact_session_key", "key");
        DBData.updateContactDataInfo(context, values, null);
        ServerData.backupSessionKeyToServer(context, handler, friend);
        assertEquals("17/0/备份会话密钥失败。服务器异常: 用户不存在", next());

        // a refused private key fails the registration once
        Runtime.PERSONAL_PUBLIC_KEY = "aqnx4hkj6bol8jsk";
        Runtime.PERSONAL_PASSWORD = "123456";
        ServerData.saveUserPrivateKey(context, handler, "13800001008");
        assertEquals("12/0/用户不存在", next());
        Runtime.clearLoginState();
    }

    @Test
    public void failuresReachTheHandlersToo() throws Exception {
        SecMsgServer server = TestMyApplication.secMsg;
        String me = "13800001011", friend = "13800001012";
        // keys refused by the server: a failure (31) that the key screens retry, not silence
        Runtime.KEY_TYPE = 1;
        try {
            ServerData.getServerKey(context, handler);
            assertEquals("31/0/不支持的加密模式", next());
        } finally {
            Runtime.KEY_TYPE = 2;
        }
        ServerData.getServerKey(context, handler);
        assertEquals("32/0/null", next());

        // the server not answering the contact sync ends the sync with its failure (14)
        server.down.add("contacts/syncs");
        try {
            ServerData.getContactsFromServer(context, handler, me);
            assertEquals("14/0/" + context.getString(R.string.server_error), next());
        } finally {
            server.down.clear();
        }

        // a refused friend request and a refused agreement are failures (40, 42)
        Runtime.PERSONAL_PHONE_NUMBER = me;
        ServerData.addFriends(friend, handler);
        assertEquals("40/0/用户不存在", next());
        ServerData.agreeAddFriends(friend, handler);
        assertEquals("42/0/好友关系不存在", next());
        Runtime.clearLoginState();

        // a row inserted in a transaction is kept
        ContentValues values = new ContentValues();
        values.put("contact_phone_number", friend);
        new DBHelper(context).InsertValuesWithTrans("contact_info_table", values);
        assertEquals(friend, DBData.getContactDataInfo(context, friend).phoneNumber);
    }

    /** The one reply to the last request: waits for it, then for anything that would follow it. */
    private String next() throws InterruptedException {
        Host.await(() -> !replies.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(replies.toString(), 1, replies.size());
        return replies.remove(0);
    }
}
