package com.valrevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.valrevia.Host;
import com.valrevia.base.MyApplication;
import com.valrevia.base.Runtime;
import com.valrevia.base.TestMyApplication;
import com.valrevia.database.DBData;
import com.valrevia.entity.APairKey;
import com.valrevia.entity.ContactEntity;
import com.valrevia.entity.ServerKeyEntity;
import com.valrevia.imutils.ImageUtil;
import com.valrevia.smsecurity.SecuritySM4;
import com.valrevia.stubs.SecMsgServer;
import com.valrevia.vericard.R;
import com.valrevia.view.RippleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.MessageEvent;

/** The account and contact screens against the SecMsg stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * This is a static instance taken from TestMyApplication, so what one test seeds stays there
     * for later tests unless it is removed.
     */
    private final SecMsgServer server = TestMyApplication.secMsg;

    /** A fresh process: nobody logged in, no SMS countdown running. */
    @Before
    public void freshProcess() {
        Runtime.clearLoginState();
        // 60 is the countdown's resting value, and the register test waits for it to return to 60
        // before it requests a second code.
        MyApplication.seconds = 60;
    }

    @Test
    public void registerWithTheSmsCode() throws Exception {
        String mobile = "13800000401";
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.cbUseImeNeedKnow).performClick();
        // Ticking the box starts the disclaimer screen, and building it pops that intent, so the
        // later check sees only the login screen.
        Robolectric.buildActivity(DisclamerOfLiabilityActivity.class, shadowOf(register).getNextStartedActivity()).setup();

        fillRegistration(register, mobile);
        // The code request is answered asynchronously, and the screen's mServerVerifyCode field is
        // non-null once the answer has arrived.
        Host.await(() -> ReflectionHelpers.getField(register, "mServerVerifyCode") != null);
        // Chooses a code that surely differs from the one sent: 111111 when the server sent
        // 000000, otherwise 000000.
        text(register, R.id.edit_code, "000000".equals(server.smsCodes.get(mobile)) ? "111111" : "000000");
        tap(register, R.id.btn_register);
        assertEquals(register.getString(R.string.register_failed), ShadowToast.getTextOfLatestToast());
        // A wrong code shows the failure toast and creates no user on the server.
        assertNull(server.users.get(mobile));

        text(register, R.id.edit_code, server.smsCodes.get(mobile));
        tap(register, R.id.btn_register);
        Host.await(() -> shadowOf(register).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        SecMsgServer.User user = server.users.get(mobile);
        assertEquals("新用户", user.nickname);
        // The stored private-key field decrypts to the stored public key under the key derived
        // from this mobile and "123456".
        assertEquals(user.pubKey, SecuritySM4.decrypt(user.privKey, Runtime.getNewPersonalSecurityKey(mobile, "123456")));

        // the number is taken now
        Host.await(() -> MyApplication.seconds == 60);
        // With the countdown back at 60, a second request for the same number is refused with a
        // toast.
        fillRegistration(Robolectric.buildActivity(RegisterActivity.class).setup().get(), mobile);
        Host.await(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logInSyncsContactsThenCountsAndLocksFailures() throws Exception {
        String mobile = "13800000501", friend = "13800000502";
        seedUser(mobile, "小明", "123456");
        seedUser(friend, "小红", "654321");
        // The friend's session key returned here is compared later with what the app stores
        // locally after it syncs.
        String sessionKey = seedFriend(mobile, "123456", friend);
        Inbox inbox = new Inbox();
        JMessageClient.registerEventReceiver(inbox);
        // The wait after login needs this message to reach the inbox, which is registered just
        // above.
        JMessageClient.sendMessage(JMessageClient.createSingleTextMessage(mobile, "你好"));
        // the stored server keys lack the card key: they are fetched again
        ServerKeyEntity stored = new ServerKeyEntity();
        stored.serverPubKey = "pub";
        stored.serverSignKey = "sign";
        // logIn waits until Runtime.getServerCardKey is non-null, so the login can go ahead only
        // after the missing card key has been fetched.
        DBData.updateServerKey(RuntimeEnvironment.getApplication(), stored);

        LoginActivity login = logIn(mobile, "123456");
        // Login is done only when the friend has been synced into the local database and the inbox
        // holds at least one event.
        Host.await(() -> DBData.getContactDataInfo(login, friend) != null && !inbox.events.isEmpty());
        JMessageClient.unRegisterEventReceiver(inbox);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Exactly one screen was started: MainActivity, with nothing queued after it.
        assertNull(shadowOf(login).getNextStartedActivity());
        ContactEntity contact = DBData.getContactDataInfo(login, friend);
        assertEquals("小红", contact.userName);
        // The locally stored session key is in wrapped form, and getSessionCacheKey must turn it
        // back into the key that was backed up.
        assertEquals(sessionKey, Runtime.getSessionCacheKey(friend, contact.sessionKey));

        Runtime.clearLoginState();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Six wrong passwords, one after another: each round waits for the failure count to reach
        // that round's number, so the attempts never overlap. After the sixth, the toast reports
        // the account locked for three minutes.
        for (int count = 1; count <= 6; count++) {
            typeLogin(again, mobile, "000000");
            // The counter is copied to an effectively final local so the lambda can use it.
            int expected = count;
            Host.await(() -> Runtime.getLoginFailedCount(again) == expected);
            if (count == 1) {
                assertEquals(again.getString(R.string.login_failed) + "密码错误，已失败1次", ShadowToast.getTextOfLatestToast());
            }
        }
        assertEquals(again.getString(R.string.login_failed) + "账号已锁定，请3分钟后再试", ShadowToast.getTextOfLatestToast());
        typeLogin(again, mobile, "123456");
        // Even the right password is refused now, and the lock toast is checked without any wait.
        assertEquals(again.getString(R.string.lock_account_three_minites), ShadowToast.getTextOfLatestToast());
        // The server counted all six failures.
        assertEquals(6, server.users.get(mobile).failCount);
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        String mobile = "13800000601";
        seedUser(mobile, "忘记", "111111");
        // A completed login with the old password, followed by a fresh process, comes before the
        // reset flow.
        loggedIn(mobile, "111111");
        Runtime.clearLoginState();

        RetrievePasswordActivity retrieve = Robolectric.buildActivity(RetrievePasswordActivity.class).setup().get();
        text(retrieve, R.id.txtPhoneNumber, mobile);
        tap(retrieve, R.id.rvNext);
        SMSVerificationActivity sms = (SMSVerificationActivity) next(retrieve);
        tap(sms, R.id.rvGetCode);
        Host.await(() -> ReflectionHelpers.getField(sms, "mServerVerifyCode") != null);
        // Chooses a code that surely differs from the one sent, as in the registration test, to
        // get the verification error first.
        text(sms, R.id.txtVerifyCode, "000000".equals(server.smsCodes.get(mobile)) ? "111111" : "000000");
        tap(sms, R.id.rbOK);
        assertEquals(sms.getString(R.string.verifyCodeError), ShadowToast.getTextOfLatestToast());
        text(sms, R.id.txtVerifyCode, server.smsCodes.get(mobile));
        tap(sms, R.id.rbOK);

        // Only the correct code moves on to the reset screen.
        ResetPasswordActivity reset = (ResetPasswordActivity) next(sms);
        text(reset, R.id.txtPassword, "222222");
        text(reset, R.id.txtConfirmPassword, "222222");
        tap(reset, R.id.rvNext);
        Host.await(() -> shadowOf(reset).peekNextStartedActivity() != null);
        Activity back = next(reset);
        assertEquals(Back2LoginActivity.class, back.getClass());
        tap(back, R.id.rvNext);
        assertEquals(LoginActivity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
        // Logging in with the new password proves the reset reached the server.
        loggedIn(mobile, "222222");
    }

    @Test
    public void changePasswordRewrapsThePrivateKeyAndBackups() throws Exception {
        String mobile = "13800000701", friend = "13800000702";
        seedUser(mobile, "改密", "123456");
        seedUser(friend, "朋友", "654321");
        String sessionKey = seedFriend(mobile, "123456", friend);
        LoginActivity login = loggedIn(mobile, "123456");
        Host.await(() -> DBData.getContactDataInfo(login, friend) != null);
        // one who took the user's card and has not written yet: there is no session key to re-wrap
        ContentValues pending = new ContentValues();
        pending.put("contact_phone_number", "13800000703");
        pending.put("contact_session_key", "notsynchronized");
        // This adds a contact row whose session key is the placeholder, so the password change
        // must leave that row untouched.
        DBData.updateContactDataInfo(login, pending, null);

        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        text(modify, R.id.txtOldPassword, "000000");
        text(modify, R.id.txtPassword, "888888");
        text(modify, R.id.txtConfirmPassword, "888888");
        tap(modify, R.id.rvNext);
        // A wrong old password is rejected with a toast, and the same screen is then reused with
        // the right one.
        Host.await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        text(modify, R.id.txtOldPassword, "123456");
        tap(modify, R.id.rvNext);
        Host.await(() -> shadowOf(modify).peekNextStartedActivity() != null);
        assertEquals(Back2LoginActivity.class.getName(), shadowOf(modify).getNextStartedActivity().getComponent().getClassName());

        String newKey = Runtime.getNewPersonalSecurityKey(mobile, "888888");
        SecMsgServer.User user = server.users.get(mobile);
        // After the change, the stored private-key field decrypts under the key derived from the
        // new password.
        assertEquals(user.pubKey, SecuritySM4.decrypt(user.privKey, newKey));
        // The friend's session-key backup has been re-encrypted under that same new key.
        assertEquals(sessionKey, SecuritySM4.decrypt(server.backups.get(mobile + "/" + friend), newKey));
        // The pending contact still holds its placeholder.
        assertEquals("notsynchronized", DBData.getContactDataInfo(modify, "13800000703").sessionKey);
        // Logging in again with the new password must sync the friend once more.
        LoginActivity again = loggedIn(mobile, "888888");
        Host.await(() -> DBData.getContactDataInfo(again, friend) != null);

        // the server stops answering partway through the next change: the user is told so
        server.down.add("backups/updatekey");
        try {
            ModifyPasswordActivity failing = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
            text(failing, R.id.txtOldPassword, "888888");
            text(failing, R.id.txtPassword, "999999");
            text(failing, R.id.txtConfirmPassword, "999999");
            tap(failing, R.id.rvNext);
            Host.await(() -> failing.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Cleared even when the wait fails, because the server object is shared by the tests
            // that follow.
            server.down.clear();
        }
    }

    @Test
    public void profileEditsTheNicknameShowsTheQrCodeAndLogsOut() throws Exception {
        String mobile = "13800000801";
        seedUser(mobile, "旧昵称", "123456");
        loggedIn(mobile, "123456");
        // The controller is kept so the profile screen can later be paused and resumed.
        ActivityController<PersonInformationActivity> controller = Robolectric.buildActivity(PersonInformationActivity.class).setup();
        PersonInformationActivity info = controller.get();
        assertEquals("旧昵称", ((TextView) info.findViewById(R.id.tvNickname)).getText().toString());

        tap(info, R.id.rvEditNickname);
        EditUserNameActivity edit = (EditUserNameActivity) next(info);
        text(edit, R.id.txtUserName, "新昵称");
        tap(edit, R.id.rvSave);
        Host.await(edit::isFinishing);
        // Saving sends the new nickname to the server before the edit screen finishes.
        assertEquals("新昵称", server.users.get(mobile).nickname);
        // The nickname is read again after a pause and resume of the profile screen.
        controller.pause().resume();
        assertEquals("新昵称", ((TextView) info.findViewById(R.id.tvNickname)).getText().toString());

        tap(info, R.id.rvORCode);
        DialogFragment qr = (DialogFragment) info.getSupportFragmentManager().findFragmentByTag("orcode");
        ImageView image = qr.getView().findViewById(R.id.ivORCode);
        // The QR code image decodes back to the user's mobile number.
        assertEquals(mobile, ImageUtil.scanningImage(((BitmapDrawable) image.getDrawable()).getBitmap()));
        qr.dismiss();

        tap(info, R.id.rvLoginOut);
        // The logout confirmation is found through the window's decor view, and confirming it
        // opens login, clears the phone number and makes needLogin true.
        info.getWindow().getDecorView().findViewById(R.id.llLoginOutOK).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertNull(Runtime.PERSONAL_PHONE_NUMBER);
        assertTrue(Runtime.needLogin(info));
    }

    @Test
    public void contactsListFiltersEditsRemarksAndDeletes() throws Exception {
        String mobile = "13800000901", zhang = "13800000902", li = "13800000903";
        seedUser(mobile, "我", "123456");
        seedUser(zhang, "张三", "111111");
        seedUser(li, "李四", "222222");
        seedFriend(mobile, "123456", zhang);
        seedFriend(mobile, "123456", li);
        LoginActivity login = loggedIn(mobile, "123456");
        // The list screen is opened only once both friends have been synced locally.
        Host.await(() -> DBData.getAllContactDataInfo(login).size() == 2);

        LinkmanListActivity list = Robolectric.buildActivity(LinkmanListActivity.class).setup().get();
        ListView contacts = list.findViewById(R.id.listLinkman);
        text(list, R.id.txtSearch, "李");
        // Searching for 李 leaves only 李四, and an empty search brings both contacts back.
        assertEquals(1, contacts.getAdapter().getCount());
        assertEquals(li, ((ContactEntity) contacts.getAdapter().getItem(0)).phoneNumber);
        text(list, R.id.txtSearch, "");
        assertEquals(2, contacts.getAdapter().getCount());

        // The order of the two contacts is not assumed: 张三's position is taken from the first
        // item, and 李四 is at the other position.
        int zhangAt = ((ContactEntity) contacts.getAdapter().getItem(0)).phoneNumber.equals(zhang) ? 0 : 1;
        contacts.performItemClick(null, zhangAt, zhangAt);
        EditLinkmanActivity edit = (EditLinkmanActivity) next(list);
        assertEquals("张三", ((TextView) edit.findViewById(R.id.tvNickname)).getText().toString());
        text(edit, R.id.editRemark, "老张");
        tap(edit, R.id.rvSave);
        Host.await(edit::isFinishing);
        assertEquals("老张", server.remarks.get(mobile + "/" + zhang));
        assertEquals("老张", DBData.getContactDataInfo(list, zhang).remark);

        int liAt = 1 - zhangAt;
        // The long click is invoked directly through the listener, and option 1 in the dialog list
        // deletes the contact.
        contacts.getOnItemLongClickListener().onItemLongClick(contacts, null, liAt, liAt);
        ListView options = list.getWindow().getDecorView().findViewById(R.id.dialogplus_list);
        options.performItemClick(null, 1, 1);
        Host.await(() -> contacts.getAdapter().getCount() == 1);
        assertNull(DBData.getContactDataInfo(list, li));
        // Deleting 李四 removes every relation naming them from the server as well as from the local
        // database.
        assertFalse(server.relations.stream().anyMatch(r -> r.send.equals(li) || r.receive.equals(li)));

        // the edit screen opened with no contact handed on: Save leaves it as it was
        EditLinkmanActivity none = Robolectric.buildActivity(EditLinkmanActivity.class).setup().get();
        tap(none, R.id.rvSave);
        // Saving with no contact given makes no visible change: the decor view stays fully opaque.
        assertEquals(1f, none.getWindow().getDecorView().getAlpha(), 0f);
    }

    /** What a registration leaves on the server: the app's password hash and personal keys. */
    private void seedUser(String mobile, String nickname, String password) {
        // The phone number is set only while the hash and keys are made, then cleared so that
        // nobody counts as logged in.
        Runtime.PERSONAL_PHONE_NUMBER = mobile;
        SecMsgServer.User user = new SecMsgServer.User();
        user.mobile = mobile;
        user.nickname = nickname;
        user.password = Runtime.getLoginPassword(password);
        APairKey keys = Runtime.getNewPersonalKeys(mobile, password);
        user.pubKey = keys.getPublicKey();
        user.privKey = keys.getPrivateKey();
        server.users.put(mobile, user);
        Runtime.PERSONAL_PHONE_NUMBER = null;
    }

    /** An agreed friendship and the owner's backup of its session key; answers the session key. */
    private String seedFriend(String owner, String ownerPassword, String friend) {
        SecMsgServer.Relation relation = new SecMsgServer.Relation();
        relation.send = friend;
        relation.receive = owner;
        relation.state = 1;
        server.relations.add(relation);
        String sessionKey = Runtime.getNewSessionKey();
        // Backups are keyed "owner/friend" and hold the session key encrypted under the owner's
        // personal security key, the form the password-change test reads back.
        server.backups.put(owner + "/" + friend, SecuritySM4.encrypt(sessionKey, Runtime.getNewPersonalSecurityKey(owner, ownerPassword)));
        return sessionKey;
    }

    private LoginActivity logIn(String mobile, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Typing waits until Runtime holds the server card key, which the login screen obtains
        // after setup.
        Host.await(() -> Runtime.getServerCardKey() != null);
        typeLogin(login, mobile, password);
        return login;
    }

    private LoginActivity loggedIn(String mobile, String password) throws Exception {
        LoginActivity login = logIn(mobile, password);
        // peek leaves the intent queued, so the assertion below can pop it and check its class.
        Host.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        return login;
    }

    private void typeLogin(LoginActivity login, String mobile, String password) {
        text(login, R.id.edit_login_phonenum, mobile);
        text(login, R.id.edit_login_password, password);
        tap(login, R.id.btn_login);
    }

    private void fillRegistration(RegisterActivity register, String mobile) {
        text(register, R.id.edit_user, "新用户");
        text(register, R.id.edit_phonenum, mobile);
        text(register, R.id.edit_password, "123456");
        text(register, R.id.edit_repeat_password, "123456");
        ((android.widget.CheckBox) register.findViewById(R.id.cbAgree)).setChecked(true);
        tap(register, R.id.btn_getcode);
    }

    private static void text(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The user's tap, a pause after the last one (so that it is no double tap). */
    private static void tap(Activity activity, int id) {
        // Advances the main looper's clock by 400 ms, which also runs anything posted within that
        // time before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        View view = activity.findViewById(id);
        // A RippleButton is tapped through its inner RippleView, and any other id must itself be a
        // RippleView or the cast fails.
        Host.tapRipple(view instanceof RippleButton ? ((RippleButton) view).getRippleView() : (RippleView) view);
    }

    /** The screen the activity has started, created as Android would. */
    private static Activity next(Activity from) throws InterruptedException {
        Intent intent = Host.awaitNextStarted(from);
        try {
            // asSubclass throws when the started class is not an Activity, and a class that cannot
            // be loaded becomes an unchecked error.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JMessage receiver: gets the messages of the logged-in user. */
    public static class Inbox {
        public final List<MessageEvent> events = new ArrayList<>();

        /**
         * Appends each message event delivered while this receiver is registered, and the login
         * test waits for the list to become non-empty.
         */
        public void onEvent(MessageEvent event) {
            events.add(event);
        }
    }
}
