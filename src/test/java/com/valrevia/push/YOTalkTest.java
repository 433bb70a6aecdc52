package com.valrevia.push;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.tencent.android.talk.IMMessage;
import com.tencent.android.tpush.im.protocol.wire.MqttConnect;
import com.tencent.android.tpush.im.protocol.wire.MqttPubAck;
import com.tencent.android.tpush.im.protocol.wire.MqttPublish;
import com.tencent.android.tpush.im.protocol.wire.MqttWireMessage;
import com.tencent.teg.util.AndroidUtil;
import com.tencent.teg.util.ConstantUtil;
import com.valrevia.imutils.StringUtils;
import com.valrevia.stubs.ImServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.channels.SelectionKey;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** IM login with heartbeat, send with ack or timeout, pushed text to the app. */
@RunWith(RobolectricTestRunner.class)
public class YOTalkTest {

  private Application app;
  private ImServer server;
  private final List<Message> results = new CopyOnWriteArrayList<>();
  private Handler handler;

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    handler = new Handler(getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        // Copied with Message.obtain because the framework recycles the original after
        // handleMessage returns, which would reset its what and arg1.
        results.add(Message.obtain(msg));
      }
    };
    server = new ImServer();
    // the server address and the switch of the ping probe, in the SDK's settings
    AndroidUtil.context = app;
    ConstantUtil.setLogDefaultOpen(0);
    // The config key is built from the SDK's current tcp environment so the override replaces the
    // entry for that environment; the port is passed as a string.
    ConstantUtil.INSTANTCE.applyServerConfig("teg_" + ConstantUtil.INSTANTCE.getCurrentEnv("tcp") + "tcp",
        new JSONObject().put("domain", "127.0.0.1").put("port", String.valueOf(server.getPort())));
  }

  @After
  public void tearDown() throws Exception {
    // The queue is static; stopping and nulling it leaves nothing connected to this test's server
    // for the next test, which has a new server on another port.
    AndroidUtil.requestQueue.stop();
    AndroidUtil.requestQueue = null;
    server.close();
  }

  @Test
  public void loginKeepsTheLinkWithHeartbeatsAndFailsWithoutServer() throws Exception {
    YOTalk.login(app, "alice", 1, handler);
    assertEquals(1, result(1).arg1);

    // the heartbeat alarm fires, the PINGREQ is answered and the link stays up
    ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    // The heartbeat is scheduled as an AlarmManager alarm, and firing the next one by hand
    // replaces waiting out the interval.
    alarms.fireAlarm(alarms.peekNextScheduledAlarm());
    // Done only when the server has counted exactly one PINGREQ and the SDK's pending queue is
    // empty.
    await(() -> server.pings.get() == 1 && AndroidUtil.requestQueue.getPendingQueue().isEmpty());
    assertTrue(AndroidUtil.requestQueue.getConnection().isConnected());

    // a network change reconnects: the old link is closed and a new one comes up
    SelectionKey oldKey = AndroidUtil.requestQueue.getConnection().getSelectionKey();
    // checkTcpChannel reconnects; the old SelectionKey's channel must be closed, so a reconnect
    // that left the old socket open fails here.
    AndroidUtil.checkTcpChannel();
    assertFalse(oldKey.channel().isOpen());
    await(() -> AndroidUtil.requestQueue.getConnection().isConnected()
        && AndroidUtil.requestQueue.getPendingQueue().isEmpty());

    // a second login: only its connection is left for the heartbeat alarm
    YOTalk.login(app, "alice", 2, handler);
    assertEquals(1, result(2).arg1);
    // Exactly one heartbeat receiver must remain after the second login; one left over from the
    // first connection would make this two.
    assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("com.tencent.android.teg.tcp.heartbeatIntent")).size());

    server.close();
    await(() -> !AndroidUtil.requestQueue.getConnection().isConnected());
    YOTalk.login(app, "alice", 3, handler);
    shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
    // With the server closed the third login cannot connect, and a minute of looper time lets it
    // report 0 instead of hanging.
    assertEquals(0, result(3).arg1);
  }

  @Test
  public void sendReachesSecondClientAndTimesOutWithoutAck() throws Exception {
    // Try-with-resources closes bob's socket even when an assertion fails.
    try (Peer bob = new Peer("bob")) {
      YOTalk.login(app, "alice", 1, handler);
      assertEquals(1, result(1).arg1);
      YOTalk.sendMessage(app, "bob", "你好，鲍勃", 2, handler);
      assertEquals(1, result(2).arg1);
      // receive also sends the PUBACK, so the server sees the delivery confirmed.
      MqttPublish got = bob.receive();
      // useId carries the sender's name, here alice, not the recipient's.
      assertEquals("alice", got.useId);
      assertEquals("你好，鲍勃", new String(got.getPayload(), "UTF-8"));

      server.close();
      YOTalk.sendMessage(app, "bob", "还在吗", 3, handler);
      shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
      Message timeout = result(3);
      // With the server gone no ack can arrive; after a minute the send reports 0 and returns the
      // unsent IMMessage in obj with its original content.
      assertEquals(0, timeout.arg1);
      assertEquals("还在吗", ((IMMessage) timeout.obj).content);
    }
  }

  @Test
  public void pushedTextReachesYOTalkEventAndIsRebroadcast() throws Exception {
    List<String> texts = new CopyOnWriteArrayList<>();
    // Registered before login so no rebroadcast is missed; the pushed text arrives in the message
    // extra of this action.
    app.registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        texts.add(intent.getStringExtra("message"));
      }
    }, new IntentFilter(StringUtils.ACTION_JPUSH_RECEIVER_MSG));
    YOTalk.login(app, "bob", 1, handler);
    assertEquals(1, result(1).arg1);

    try (Peer alice = new Peer("alice")) {
      // alice's socket closes at the end of the block, before the broadcast is awaited, so
      // delivery to bob must not depend on the sender staying connected.
      alice.send("bob", "密文:abc123");
    }
    await(() -> texts.size() == 1);
    assertEquals("密文:abc123", texts.get(0));
    // bob acknowledged the relayed message with its id
    await(() -> server.unacked("bob").isEmpty());
  }

  /**
   * Returns the first message with that code; later ones with the same code are ignored, so each
   * step in a test uses its own code.
   */
  private Message result(int what) throws InterruptedException {
    await(() -> results.stream().anyMatch(m -> m.what == what));
    return results.stream().filter(m -> m.what == what).findFirst().get();
  }

  /**
   * Polls up to 2000 times every 10 ms, about 20 seconds, idling the main looper each round so
   * posts from the SDK's threads get delivered; the final assert fails the test on timeout.
   */
  private static void await(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
      Thread.sleep(10);
      shadowOf(getMainLooper()).idle();
    }
    assertTrue(done.getAsBoolean());
  }

  /** A second IM client on a plain socket. */
  private final class Peer implements AutoCloseable {
    private final String user;
    private final Socket socket;
    private final DataInputStream in;
    private final OutputStream out;

    Peer(String user) throws Exception {
      this.user = user;
      socket = new Socket(InetAddress.getLoopbackAddress(), server.getPort());
      // A five-second read timeout makes a missing reply throw SocketTimeoutException instead of
      // hanging the test.
      socket.setSoTimeout(5000);
      in = new DataInputStream(socket.getInputStream());
      out = socket.getOutputStream();
      // Connects with this peer's name as the user and reads one reply before returning, so send
      // and receive start on a connected link.
      ImServer.write(out, new MqttConnect("10001", false, 300, null, null, null, null, "1.0", user, "0"));
      ImServer.read(in);
    }

    void send(String to, String text) throws Exception {
      // Publishes to the recipient with this peer as sender, then reads and discards the one frame
      // the server answers with.
      ImServer.write(out, new MqttPublish(MqttWireMessage.getNextMessageId(), to, user, text.getBytes("UTF-8")));
      ImServer.read(in);
    }

    MqttPublish receive() throws Exception {
      MqttWireMessage msg = ImServer.read(in);
      // Acknowledges with the received message id before returning; the cast fails if the first
      // frame read is not a publish.
      ImServer.write(out, new MqttPubAck(user, msg.getMessageId(), 10001, 0, 0, (byte) 0));
      return (MqttPublish) msg;
    }

    @Override
    public void close() throws Exception {
      socket.close();
    }
  }
}
