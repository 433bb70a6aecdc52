/*
 * Robolectric tests of media upload. The first test runs ImageUploader against a local
 * UploadServer, with a shadowed ConnectivityManager choosing the network type and so the slice
 * size. Each upload goes through a helper that clears results, starts the upload, and polls while
 * moving the main looper clock. It then expects exactly one callback. The test then checks the
 * server's counters and files and the last message in the static MessageStore. The second test
 * checks config handling in the ConstantUtil and CloudConfig singletons, whose state lasts across
 * calls in the process.
 */
package com.tencent.android.talk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.tencent.android.talk.data.MessageStore;
import com.tencent.android.talk.net.ImageUploader;
import com.tencent.android.tpush.im.protocol.wire.MqttPublish;
import com.tencent.android.tpush.im.protocol.wire.MqttWireMessage;
import com.tencent.teg.module.cloud.CloudConfig;
import com.tencent.teg.util.AndroidUtil;
import com.tencent.teg.util.ConstantUtil;
import com.valrevia.stubs.UploadServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/** Image and voice upload in slices, reported through MediaUploadCallback. */
@RunWith(RobolectricTestRunner.class)
public class MediaUploadTest {

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * The callback can add a result from an upload thread while the polling loop reads the list.
   */
  private final List<Object[]> results = new CopyOnWriteArrayList<>();
  /**
   * The callback hands this object back as its data, and the test checks that it is the same
   * instance.
   */
  private final MqttPublish publish = new MqttPublish(MqttWireMessage.getNextMessageId(), "bob", "alice", new byte[0]);

  @Test
  public void imageAndVoiceGoUpInSlicesAndAWrongUrlFails() throws Exception {
    try (UploadServer server = new UploadServer()) {
      AndroidUtil.context = app;
      setUploadUrl(server.getUrl());
      // a 2G phone, as Android reports it (type name and all)
      NetworkInfo edge = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
          ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED);
      ReflectionHelpers.setField(edge, "mTypeName", "MOBILE");
      shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(edge);
      // A fixed seed gives the same pixels and voice bytes on every run.
      Random random = new Random(7);
      int[] pixels = new int[300 * 300];
      for (int i = 0; i < pixels.length; i++) {
        // Each pixel is opaque with random colour. The noise makes the JPEG too big for one 16 KB
        // slice, and the fragments check below relies on that.
        pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
      }
      File image = new File(app.getFilesDir(), "photo.png");
      try (FileOutputStream out = new FileOutputStream(image)) {
        Bitmap.createBitmap(pixels, 300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
      }

      // the image is sent as a compressed JPEG, in 16 KB slices on this network
      upload(0, null, image);
      // Each result holds a tag, the data and the code.
      assertEquals("ok", results.get(0)[0]);
      assertSame(publish, results.get(0)[1]);
      assertTrue(server.fragments.get() > 1);
      byte[] jpeg = server.files.values().iterator().next();
      // The stored bytes decode as an image of full width, so the image was not scaled down.
      assertEquals(300, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
      ImageMessage sentImage = (ImageMessage) last();
      assertEquals(IMMessage.SENT_STATUS_SUCCEED, sentImage.sentFlag);
      assertEquals(image.getPath(), sentImage.localPath);
      assertEquals(server.ackTime, sentImage.utime);

      // a voice file arrives whole
      byte[] voice = new byte[40000];
      random.nextBytes(voice);
      File voiceFile = new File(app.getFilesDir(), "voice.amr");
      Files.write(voiceFile.toPath(), voice);
      // The counter keeps its total across uploads, so only the difference counts.
      int fragments = server.fragments.get();
      upload(2, new VoiceResult(voiceFile.getPath(), 7), voiceFile);
      assertEquals("ok", results.get(0)[0]);
      // 40000 bytes in 16384-byte slices: two full slices make 32768, and the remaining 7232 bytes
      // make a third.
      assertEquals(3, server.fragments.get() - fragments);
      // The voice bytes are stored unchanged, unlike the image.
      assertTrue(server.files.values().stream().anyMatch(f -> java.util.Arrays.equals(voice, f)));
      assertEquals(7, ((VoiceMessage) last()).timeLen);

      // two files in one call, on Wi-Fi (128 KB slices): one success, after both are stored
      NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
          ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
      ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
      shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
      // With 131072-byte slices, 200000 bytes need two slices and 150000 bytes need two more, so
      // there are four in all.
      byte[][] two = {new byte[200000], new byte[150000]};
      File[] twoFiles = {new File(app.getFilesDir(), "a.amr"), new File(app.getFilesDir(), "b.amr")};
      for (int i = 0; i < 2; i++) {
        random.nextBytes(two[i]);
        Files.write(twoFiles[i].toPath(), two[i]);
      }
      fragments = server.fragments.get();
      // The VoiceResult names only the first file, while both paths are uploaded.
      upload(2, new VoiceResult(twoFiles[0].getPath(), 7), twoFiles);
      assertEquals("ok", results.get(0)[0]);
      // each of the four slices goes out at most once for each of the two meta answers
      assertTrue(server.fragments.get() - fragments <= 8);
      for (byte[] file : two) {
        assertTrue(server.files.values().stream().anyMatch(f -> Arrays.equals(file, f)));
      }

      // an upload URL the server does not serve ends in onFail and a failed message
      setUploadUrl(server.getUrl().replace("/upload", "/none"));
      upload(2, new VoiceResult(voiceFile.getPath(), 7), voiceFile);
      assertEquals("fail", results.get(0)[0]);
      // A failure is reported with code -1.
      assertEquals(-1, results.get(0)[2]);
      assertEquals(IMMessage.SENT_STATUS_FAILED, last().sentFlag);
    }
  }

  @Test
  public void operatorUrlsAndEarlierConfigVersionsApply() throws Exception {
    AndroidUtil.context = app;
    NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
    shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(mobile);
    // With this SIM operator set, the "cm" URL takes the place of "domain", as the checks below
    // show.
    shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("46000");
    for (String name : new String[] {"upload", "download"}) {
      // The config name is built as "teg_" plus the current environment plus the service name.
      ConstantUtil.INSTANTCE.applyServerConfig("teg_" + ConstantUtil.INSTANTCE.getCurrentEnv(name) + name,
          new JSONObject().put("cm", "http://cm/" + name).put("domain", "http://all/" + name));
    }
    assertEquals("http://cm/upload", ConstantUtil.INSTANTCE.getUpPicUrl());
    assertEquals("http://cm/download", ConstantUtil.INSTANTCE.getDownPicUrl());

    // upload config version 11, then version 1 that this client cannot read: version 11 applies
    String env = ConstantUtil.INSTANTCE.getCurrentEnv("upload");
    CloudConfig.INSTANCE.updateConfig(0, new JSONObject().put("name", "upload").put("env", env)
        .put("version", "11").put("config", "{\"upload_4g_fragment\":8}"));
    CloudConfig.INSTANCE.updateConfig(0, new JSONObject().put("name", "upload").put("env", env)
        .put("version", "1").put("config", "{"));
    assertEquals(8, ConstantUtil.INSTANTCE.getUpload4gFragment());
    // Drops the cached upload config filled by the lines above.
    ConstantUtil.INSTANTCE.clearJsonCache("upload");

    // no optimal address stored yet for this network: the first one is saved
    assertTrue(ConstantUtil.INSTANTCE.updateOptimalAddress(new InetSocketAddress("127.0.0.1", 5000)));
    assertEquals(5000, ConstantUtil.INSTANTCE.getOptimalAddress().getPort());
  }

  /**
   * Sets only the "domain" entry, which the first test's uploads use because no SIM operator is
   * set there.
   */
  private void setUploadUrl(String url) throws Exception {
    ConstantUtil.INSTANTCE.applyServerConfig("teg_" + ConstantUtil.INSTANTCE.getCurrentEnv("upload") + "upload",
        new JSONObject().put("domain", url));
  }

  /**
   * The newest message added to the static store, which the uploader updates.
   */
  private IMMessage last() {
    return MessageStore.messages.get(MessageStore.messages.size() - 1);
  }

  private void upload(int type, VoiceResult voice, File... files) throws InterruptedException {
    // Clearing the list makes results.get(0) refer to this call only.
    results.clear();
    IMCloudCallback callback = new IMCloudCallback() {
      @Override
      public void onSuccess(Object data, int code) {
        results.add(new Object[] {"ok", data, code});
      }

      @Override
      public void onFail(Object data, int code, String error) {
        results.add(new Object[] {"fail", data, code});
      }
    };
    // The path list is copied into an ArrayList because Stream.toList returns an unmodifiable
    // list. The duration is the voice length, or 0 for an image.
    new ImageUploader(app, "vericard", "device-1", "im", "{}").upload(
        new ArrayList<>(Arrays.stream(files).map(File::getPath).toList()),
        new MediaUploadCallback(publish, app, type, files[0].getPath(), "bob", 0, 30, voice, callback, false),
        type, 30, voice == null ? 0 : voice.timeLen);
    // The loop allows up to 500 rounds, each sleeping 10 ms and moving the looper clock 10 ms, so
    // about 5 seconds of each.
    for (int i = 0; i < 500 && results.isEmpty(); i++) {
      Thread.sleep(10);
      // the clock runs too: a request finding the three requesters busy waits 1000 ms
      shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
    }
    // A second callback for one upload would fail here.
    assertEquals(1, results.size());
  }
}
