package com.valrevia.vericard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.inputmethodservice.Keyboard;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrevia.Host;
import com.valrevia.Phones;
import com.valrevia.activity.FriendAddRequestActivity;
import com.valrevia.activity.MainActivity;
import com.valrevia.activity.QRScanActivity;
import com.valrevia.activity.SearchFriendActivity;
import com.valrevia.base.Runtime;
import com.valrevia.base.TestMyApplication;
import com.valrevia.contacts.CardManger;
import com.valrevia.contacts.SecurityMessageController;
import com.valrevia.database.DBData;
import com.valrevia.entity.EncryptMsgEntitiy;
import com.valrevia.entity.FriendRequestEntity;
import com.valrevia.imutils.ImageUtil;
import com.valrevia.push.JPush;
import com.valrevia.push.PushHandler;
import com.valrevia.stubs.SecMsgServer;
import com.valrevia.vericard.util.CommonUtil;
import com.valrevia.view.CommonPopWindow;
import com.valrevia.view.RippleButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.time.Duration;

/** Two users on their phones add each other as friends and exchange an encrypted message. */
@RunWith(RobolectricTestRunner.class)
public class FriendsAndMessagesTest {
    private final Phones phones = new Phones();
    private ServiceController<XFMIme> keyboard;
    private EditText field;

    @After
    public void stop() {
        CommonPopWindow.clear();
        stopKeyboard();
        phones.close();
    }

    /** The other user's phone; the keyboard on this one is put away with it. */
    private void pickUp(String user) throws IOException {
        stopKeyboard();
        phones.pickUp(user);
    }

    private void stopKeyboard() {
        if (keyboard != null) {
            keyboard.destroy();
            keyboard = null;
        }
    }

    private void startKeyboard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        field = new EditText(activity);
        activity.setContentView(field);
        stopKeyboard();
        keyboard = Host.startKeyboard(field);
    }

    private View toolbar(int id) {
        return keyboard.get().mInputView.findViewById(id);
    }

    /** A tap on a toolbar button; the clock moves on, so that the next tap is not a double tap. */
    private static void tap(View button) {
        Host.tapRipple(button);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void type(String keys) {
        KeyboardView view = keyboard.get().mInputView.getKeyboardView();
        for (char c : keys.toCharArray()) {
            for (Keyboard.Key key : view.getKeyboard().getKeys()) {
                if (key.codes[0] == c) {
                    long t = SystemClock.uptimeMillis();
                    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, key.x + key.width / 2f, key.y + key.height / 2f, 0));
                    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, key.x + key.width / 2f, key.y + key.height / 2f, 0));
                    break;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static SecMsgServer.Relation relation(String a, String b) {
        for (SecMsgServer.Relation r : TestMyApplication.secMsg.relations) {
            if (r.send.equals(a) && r.receive.equals(b)) {
                return r;
            }
        }
        return null;
    }

    /** A friend found by number, the request accepted, the key agreed, a message read on the other phone. */
    @Test
    public void friendsAgreeAKeyAndReadEachOthersMessage() throws Exception {
        String a = "13500000001", b = "13500000002";
        phones.register(b, "小白");
        phones.register(a, "小安");
        phones.login(a);

        // A finds B by phone number and sends A's own card
        FriendAddRequestActivity requests = Robolectric.buildActivity(FriendAddRequestActivity.class).setup().get();
        requests.findViewById(R.id.searchContainer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment searchDialog = (DialogFragment) requests.getSupportFragmentManager().findFragmentByTag("123");
        View title = searchDialog.getDialog().findViewById(android.R.id.title);
        assertTrue(title == null || !title.isShown());
        View search = searchDialog.getView();
        ((EditText) search.findViewById(R.id.editPhoneNumber)).setText(b);
        search.findViewById(R.id.btnSearch).performClick();
        Intent next = Host.awaitNextStarted(requests);
        for (int i = 0; i < 3; i++) { // a collection before the next screen reads what was handed on
            System.gc();
            java.lang.Runtime.getRuntime().runFinalization();
        }
        SearchFriendActivity found = Robolectric.buildActivity(SearchFriendActivity.class, next).setup().get();
        assertEquals("小白", ((TextView) found.findViewById(R.id.tvNickname)).getText().toString());
        Host.tapRipple(found.findViewById(R.id.btnAdd));
        assertEquals(found.getString(R.string.requestSuccess), ((RippleButton) found.findViewById(R.id.btnAdd)).getBtnText().getText().toString());

        // On B's phone the push service stores the request, notifies and counts it; B accepts
        pickUp(b);
        MainActivity.requestCount = 0;
        phones.login(b);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("小安请求与您加密聊天", shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, MainActivity.requestCount);
        requests = Robolectric.buildActivity(FriendAddRequestActivity.class).setup().get();
        ListView list = requests.findViewById(R.id.listRequest);
        Host.await(() -> list.getAdapter() != null && list.getChildCount() == 1);
        assertEquals("小安", ((TextView) list.getChildAt(0).findViewById(R.id.tvUserName)).getText().toString());
        Host.tapRipple(list.getChildAt(0).findViewById(R.id.btnAction));
        String accepted = requests.getString(R.string.create_atob_contact_success);
        Host.await(() -> accepted.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("notsynchronized", DBData.getContactDataInfo(RuntimeEnvironment.getApplication(), a).sessionKey);
        assertEquals(0, relation(a, b).state);

        // A's keyboard takes B's answer from the push, agrees and hands the session key over
        pickUp(a);
        startKeyboard();
        phones.login(a);
        Host.await(() -> TestMyApplication.secMsg.backups.containsKey(a + "/" + b));
        assertEquals(1, relation(a, b).state);
        assertNotNull(relation(a, b).transKey);

        // A types a message for B, who is selected, and encrypts it
        type("hello");
        tap(toolbar(R.id.rvConnectUserName));
        String cipher = field.getText().toString();
        assertTrue(cipher.startsWith("#" + new BigInteger(a).toString(36)) && cipher.endsWith("#"));
        assertEquals(new BigInteger(b).toString(36), cipher.substring(10, 17));

        // B reads it from the clipboard, fetching the session key first
        pickUp(b);
        startKeyboard();
        phones.login(b);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", cipher));
        tap(toolbar(R.id.rvDeciphering));
        Host.await(() -> CommonPopWindow.commonPopWindows.size() == 1
                && CommonPopWindow.commonPopWindows.get(0).getContentView().findViewById(R.id.txtMessage) != null);
        assertEquals("hello", shownMessage());
        Host.await(() -> TestMyApplication.secMsg.backups.containsKey(b + "/" + a));
        assertEquals("", Runtime.getClipboardData(field.getContext()));

        // and from a push, with the key now kept
        CommonPopWindow.clear();
        JPush.setMessage(JPush.createSingleTextMessage(b, "Re: " + cipher));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Re: hello", shownMessage());

        // a link on the clipboard is no message to decrypt
        CommonPopWindow.clear();
        clipboard.setPrimaryClip(ClipData.newRawUri("", Uri.parse("content://media/external/images/1")));
        tap(toolbar(R.id.rvDeciphering));
        assertEquals(field.getContext().getString(R.string.empty_message_tip), ShadowToast.getTextOfLatestToast());
    }

    private static String shownMessage() {
        TextView text = CommonPopWindow.commonPopWindows.get(0).getContentView().findViewById(R.id.txtMessage);
        return text.getText().toString();
    }

    /** The user copies the text and taps the keyboard's decrypt button. */
    private void decrypt(String text) {
        Runtime.clearClipboardData(field.getContext());
        ((ClipboardManager) field.getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
        tap(toolbar(R.id.rvDeciphering));
    }

    /** Encrypting with no contact selected (the demo key), and the messages shown for what cannot be read. */
    @Test
    public void demoKeyWithoutAContactAndTheDecryptMessages() throws Exception {
        String c = "13500000011";
        phones.register(c, "小程");
        startKeyboard();
        type("hi");
        tap(toolbar(R.id.rvConnectUserName));
        String demo = field.getText().toString();
        assertTrue(demo.startsWith("#" + new BigInteger("12345678901").toString(36)));
        decrypt(demo);
        assertEquals(field.getContext().getString(R.string.decode_failed_no_login), ShadowToast.getTextOfLatestToast());

        phones.login(c);
        decrypt(demo);
        assertEquals("hi", shownMessage());
        CommonPopWindow.clear();
        decrypt("");
        assertEquals(field.getContext().getString(R.string.empty_message_tip), ShadowToast.getTextOfLatestToast());
        decrypt("hello");
        assertEquals(field.getContext().getString(R.string.format_error), ShadowToast.getTextOfLatestToast());
        decrypt("#" + new BigInteger("13900000000").toString(36) + demo.substring(8));
        assertEquals(field.getContext().getString(R.string.check_failed), ShadowToast.getTextOfLatestToast());

        field.setText("");
        tap(toolbar(R.id.rvConnectUserName));
        assertEquals(field.getContext().getString(R.string.empty_message), ShadowToast.getTextOfLatestToast());
    }

    /** Many stored requests; the friend's number from the QR code in a picture; a picture without a code, a file that is none, a number no one has. */
    @Test
    public void searchByQrCodeFromAPicture() throws Exception {
        String a = "13500000021", b = "13500000022";
        phones.register(b, "小白");
        phones.register(a, "小安");
        phones.login(a);
        // many stored requests, some from the same moment, are listed newest first
        String times = "2100012221020021011111212112100021012220011212101220121012000122010222";
        CommonUtil.getLiteOrm().delete(FriendRequestEntity.class);
        for (int i = 0; i < times.length(); i++) {
            FriendRequestEntity request = new FriendRequestEntity();
            request.setPhoneNumber(String.valueOf(13600000000L + i));
            request.setCreateTime(times.charAt(i) - '0');
            CommonUtil.getLiteOrm().save(request);
        }
        FriendAddRequestActivity requests = Robolectric.buildActivity(FriendAddRequestActivity.class).setup().get();
        ListView list = requests.findViewById(R.id.listRequest);
        Host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == times.length());
        assertEquals(2, ((FriendRequestEntity) list.getAdapter().getItem(0)).getCreateTime());
        requests.findViewById(R.id.ivQRScan).performClick();
        QRScanActivity scan = Robolectric.buildActivity(QRScanActivity.class, shadowOf(requests).getNextStartedActivity()).setup().get();

        pick(scan, ImageUtil.createORCodeImage(b));
        SearchFriendActivity found = Robolectric.buildActivity(SearchFriendActivity.class, Host.awaitNextStarted(scan)).setup().get();
        assertEquals(b, ((TextView) found.findViewById(R.id.tvPhoneNumber)).getText().toString());

        // a picture with no code in it, a file that is no picture, and the code of a number no one has
        pick(scan, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        Host.await(() -> scan.getString(R.string.incorrect_phonenumber).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        pick(scan, null);
        Host.await(() -> scan.getString(R.string.incorrect_phonenumber).equals(ShadowToast.getTextOfLatestToast()));
        pick(scan, ImageUtil.createORCodeImage("13500000029"));
        Host.await(() -> scan.getSupportFragmentManager().findFragmentByTag("msg") != null);
    }

    /** The user picks a picture (null: a file that is none) on the scan screen; the system's picker hands back its file. */
    private static void pick(QRScanActivity scan, Bitmap bitmap) throws IOException {
        File file = File.createTempFile("qrcode", ".png", scan.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (bitmap == null) {
                out.write("不是图片".getBytes("UTF-8"));
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        scan.findViewById(R.id.rvPhoto).performClick();
        Intent picker = shadowOf(scan).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(scan).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** One's card sent from the keyboard's contact list, the answer pulled from the server, a contact selected. */
    @Test
    public void contactListCardsFromTheKeyboardAndPulledFromTheServer() throws Exception {
        String a = "13500000031", b = "13500000032";
        Context app = RuntimeEnvironment.getApplication();
        phones.register(b, "小白");
        phones.register(a, "小安");
        phones.login(a);
        startKeyboard();
        tap(toolbar(R.id.rvFriendsList));
        View list = CommonPopWindow.commonPopWindows.get(0).getContentView();
        assertEquals(app.getString(R.string.noLinkmans), ((TextView) list.findViewById(R.id.tvLinkman)).getText().toString());
        list.findViewById(R.id.tvSendCard).performClick();
        String card = field.getText().toString();
        assertTrue(card.startsWith("#C#") && card.endsWith("#C#"));

        // B agrees to A's card from the clipboard; B's app also leaves its answer on the server
        pickUp(b);
        phones.login(b);
        startKeyboard();
        decrypt(card);
        ViewGroup buttons = CommonPopWindow.commonPopWindows.get(0).getContentView().findViewById(R.id.llBtnContainer);
        buttons.getChildAt(1).findViewById(R.id.rv).performClick();
        String accepted = app.getString(R.string.create_atob_contact_success);
        Host.await(() -> accepted.equals(ShadowToast.getTextOfLatestToast()));
        EncryptMsgEntitiy answer = SecurityMessageController.getDecryptMessage(app, true, card);
        answer.result = CardManger.getInstance().getReceivCardInfo(app, answer);
        PushHandler.pushMessage(new Handler(), answer);
        Host.await(() -> TestMyApplication.secMsg.cards.size() == 1);

        // A's keyboard was off when B's answer came by push; it pulls the card when the list opens
        pickUp(a);
        phones.login(a);
        startKeyboard();
        tap(toolbar(R.id.rvFriendsList));
        Host.await(() -> TestMyApplication.secMsg.backups.containsKey(a + "/" + b));
        Host.await(() -> TestMyApplication.secMsg.cards.get(0).consumed);
        TextView selected = (TextView) toolbar(R.id.txtSelectFriend);
        assertEquals("小白[0032]", selected.getText().toString());

        // a tap on the selected contact in the list clears the selection, another selects it again
        for (String label : new String[]{app.getString(R.string.linkman), "小白[0032]"}) {
            ((ViewGroup) toolbar(R.id.rlCurrentContact)).getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ListView contacts = CommonPopWindow.commonPopWindows.get(0).getContentView().findViewById(R.id.listLinkman);
            assertEquals(1, contacts.getAdapter().getCount());
            Host.tapOnScreen(contacts.getChildAt(0), 0.5f);
            assertEquals(label, selected.getText().toString());
        }
        assertEquals(b, Runtime.CURRENT_SESSION_PHONENUMBER);

        // an answer pulled for a contact already there: the contact is made anew with a new session key
        String backup = TestMyApplication.secMsg.backups.get(a + "/" + b);
        PushHandler.pushMessage(new Handler(), answer);
        Host.await(() -> TestMyApplication.secMsg.cards.size() == 2);
        ((ViewGroup) toolbar(R.id.rlCurrentContact)).getChildAt(0).performClick();
        Host.await(() -> TestMyApplication.secMsg.cards.get(1).consumed);
        Host.await(() -> !backup.equals(TestMyApplication.secMsg.backups.get(a + "/" + b)));
        assertEquals(TestMyApplication.secMsg.backups.get(a + "/" + b), DBData.getContactDataInfo(app, b).sessionKey);

        // no card while the server's card key is not loaded: the typed text stays
        Runtime.setServerCardKey(null);
        CommonPopWindow.clear();
        field.setText("hi");
        ((ViewGroup) toolbar(R.id.rlCurrentContact)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CommonPopWindow.commonPopWindows.get(0).getContentView().findViewById(R.id.tvSendCard).performClick();
        assertEquals("hi", field.getText().toString());
    }
}
