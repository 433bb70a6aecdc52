/*
 * Stand-in for the SecMsg server that com.valrevia.controller.ServerData calls (POST <base>/SecMsg/<path>).
 * It does the server's work with its state in memory: it hands out its keys on server/key, wrapped with the two
 * secrets it shares with the app's SignSecurityKey; it opens every other request (Base64 of SM4 of the JSON
 * parameters, '^' for '+') and checks its MD5 sign; it keeps users (password hashes, personal keys, failed-login
 * counts and lock codes), SMS codes (returned to the app, which compares them itself), directed relations with
 * state and card time, session keys re-wrapped for the caller on session/syncs, remarks, backups and cards.
 * SM4 is BouncyCastle's SM4/ECB/PKCS7Padding. It listens on a free loopback port; baseUrl() tells where.
 */
package com.valrevia.stubs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valrevia.security.SignSecurityKey;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves one request at a time, since handle is synchronized, and replies with JSON code, reason
 * and result, where result is an empty string when there is none. A request for server/key reaches
 * answer as sent; any other is first decrypted and its sign checked, and a failed check gives code
 * 1 without reaching answer. A path listed in down gets HTTP 503 with no body before any of this.
 * Account paths other than account/register need a known mobile, or they get code 10.
 */
public class SecMsgServer {

    public static class User {
        public String mobile, nickname, password, pubKey, privKey;
        public int failCount;
        public long failTime;
    }

    /** send = A, the card owner; receive = B, who accepted the card. */
    public static class Relation {
        public String send, receive, cardTime, transKey;
        public int state;

        boolean joins(String a, String b) {
            return send.equals(a) && receive.equals(b) || send.equals(b) && receive.equals(a);
        }
    }

    public static class Card {
        public String push, pull, message;
        public boolean consumed;
    }

    private static final Provider BC = new BouncyCastleProvider();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Gson GSON = new Gson();
    private static final Type PARAMS = new TypeToken<Map<String, String>>() {}.getType();
    private static final long MINUTE = 60 * 1000L;

    public final String sm4Key = SignSecurityKey.getAESSecurityKey();
    public final String signKey = SignSecurityKey.getAESSecurityKey();
    public final String cardKey = SignSecurityKey.getAESSecurityKey();
    public final Map<String, User> users = new HashMap<>();
    public final Map<String, String> smsCodes = new HashMap<>();
    public final List<Relation> relations = new ArrayList<>();
    /** owner/other → the owner's remark for other, and the owner's backup of their session key */
    public final Map<String, String> remarks = new HashMap<>(), backups = new HashMap<>();
    public final List<Card> cards = new ArrayList<>();
    /** Paths the server does not serve for now (HTTP 503), as when it goes down partway through a job. */
    public final Set<String> down = ConcurrentHashMap.newKeySet();
    private final HttpServer http;

    private SecMsgServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/SecMsg/", this::handle);
        http.start();
    }

    public static SecMsgServer start() throws IOException {
        return new SecMsgServer();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/SecMsg/";
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv[1], UTF_8));
        }
        String path = exchange.getRequestURI().getPath().substring("/SecMsg/".length());
        if (down.contains(path)) {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
            return;
        }
        Map<String, Object> reply;
        try {
            Map<String, String> params = path.equals("server/key") ? form : open(form);
            reply = params == null ? reply(1, "签名校验失败", null) : answer(path, params);
        } catch (Exception e) {
            reply = reply(1, "请求参数错误", null);
        }
        byte[] body = GSON.toJson(reply).getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** The parameters of a request, or null when it does not decrypt or its sign is wrong. */
    private Map<String, String> open(Map<String, String> form) throws Exception {
        // Only mode 2 with a key field is accepted. The sign must be the lower-case, 32-digit hex
        // MD5 of the parameters sorted by name as k=v joined by '&', followed by '&key=' and the
        // sign key; for {b=2, a=1} the text is a=1&b=2&key= and then the key. A '.' in the data is
        // read back as '/', and the MIME decoder skips line breaks.
        if (!"2".equals(form.get("mode")) || form.get("key") == null) return null;
        byte[] data = Base64.getMimeDecoder().decode(form.get("key").replace('^', '+').replace('.', '/'));
        Map<String, String> params = GSON.fromJson(new String(sm4(Cipher.DECRYPT_MODE, sm4Key, data), UTF_8), PARAMS);
        StringJoiner text = new StringJoiner("&");
        new TreeMap<>(params).forEach((k, v) -> text.add(k + "=" + v));
        byte[] md5 = MessageDigest.getInstance("MD5").digest((text + "&key=" + signKey).getBytes(UTF_8));
        return String.format("%032x", new BigInteger(1, md5)).equals(form.get("sign")) ? params : null;
    }

    private Map<String, Object> answer(String path, Map<String, String> p) throws Exception {
        String mobile = p.get("mobile");
        User user = mobile == null ? null : users.get(mobile);
        String own = p.containsKey("ownmobile") ? p.get("ownmobile") : p.get("ownaccountmobile");
        String other = p.containsKey("othermobile") ? p.get("othermobile") : p.get("otheraccountmobile");
        String send = p.get("sendaccountmobile"), receive = p.get("receiveraccountmobile");
        Relation relation = send == null ? null : find(send, receive, true);
        if (path.startsWith("account/") && !path.equals("account/register") && user == null) {
            return reply(10, "用户不存在", null);
        }
        switch (path) {
            case "server/key":
                if (!"2".equals(p.get("mode"))) return reply(1, "不支持的加密模式", null);
                String wrap = SignSecurityKey.sm4EncryptAESServerKey();
                Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
                aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SignSecurityKey.aesEncryptSM4ServerKey().getBytes(UTF_8), "AES"));
                return ok(map("server_sm4_key", Base64.getEncoder().encodeToString(aes.doFinal(sm4Key.getBytes(UTF_8))),
                        "server_sign_key", sm4Text(signKey, wrap), "server_card_key", sm4Text(cardKey, wrap)));
            case "server/sendmsg":
            case "server/send":
                if (path.equals("server/sendmsg") == (user != null)) {
                    return reply(1, user != null ? "该手机号已注册" : "该手机号未注册", null);
                }
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                smsCodes.put(mobile, code);
                return ok(map("verifycode", code));
            case "account/register":
                if (user != null) return reply(1, "该手机号已注册", null);
                if (smsCodes.remove(mobile) == null) return reply(1, "请先获取验证码", null);
                user = new User();
                user.mobile = mobile;
                user.nickname = p.get("nickname");
                user.password = p.get("password");
                user.pubKey = p.get("personalpubkey");
                users.put(mobile, user);
                return ok(null);
            case "account/personalkey":
            case "account/updatepersonalkey":
                user.privKey = p.get("personalprivkey");
                return ok(null);
            case "account/login":
                long now = System.currentTimeMillis();
                // A user is locked for a day after the last failure once failCount reaches 10, and
                // for 3 minutes once it reaches 6; while locked, even the right password fails and
                // the count stays as it is. Example: a sixth wrong password sets failCount to 6
                // and replies code 12; two minutes later any attempt still gets 12, and after
                // three minutes the right password resets the count.
                boolean locked = user.failCount >= 10 ? now - user.failTime < 24 * 60 * MINUTE
                        : user.failCount >= 6 && now - user.failTime < 3 * MINUTE;
                if (!locked && user.password.equals(p.get("password"))) {
                    user.failCount = 0;
                    return ok(map("username", user.nickname, "personalpubkey", user.pubKey, "personalprivkey", user.privKey));
                }
                if (!locked) {
                    user.failCount++;
                    user.failTime = now;
                }
                int lock = user.failCount >= 10 ? 13 : user.failCount >= 6 ? 12 : 11;
                String reason = lock == 13 ? "账号已锁定，请1天后再试" : lock == 12 ? "账号已锁定，请3分钟后再试"
                        : "密码错误，已失败" + user.failCount + "次";
                return reply(lock, reason, map("count", user.failCount,
                        "dateline", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(user.failTime))));
            case "account/nickname":
                user.nickname = p.get("nickname");
                return ok(null);
            case "account/updatepwd":
                if (!user.password.equals(p.get("oldpassword"))) return reply(11, "原密码错误", null);
                user.password = p.get("newpassword");
                return ok(null);
            case "account/logout":
                return ok(null);
            case "account/queryone":
                return ok(map("mobile", user.mobile, "nickname", user.nickname));
            case "user/reset":
                if (user == null) return reply(10, "用户不存在", null);
                if (smsCodes.remove(mobile) == null) return reply(1, "请先获取验证码", null);
                user.password = p.get("password");
                user.pubKey = p.get("personalpubkey");
                user.failCount = 0;
                // the old backups are wrapped with the forgotten password
                backups.keySet().removeIf(k -> k.startsWith(mobile + "/"));
                return ok(null);
            case "user/remark":
                remarks.put(own + "/" + other, p.get("userremarkname"));
                return ok(null);
            case "contacts/create":
                if (send.equals(receive)) return reply(1, "不能添加自己为好友", null);
                if (!users.containsKey(send) || !users.containsKey(receive)) return reply(10, "用户不存在", null);
                relations.removeIf(r -> r.joins(send, receive));
                relation = new Relation();
                relation.send = send;
                relation.receive = receive;
                relation.cardTime = p.get("cardtime");
                relations.add(relation);
                return ok(null);
            case "contacts/query":
                if (relation == null) return reply(12, "好友关系不存在", null);
                return ok(map("state", relation.state, "cardtime", relation.cardTime));
            case "contacts/agree":
                if (relation == null) return reply(12, "好友关系不存在", null);
                relation.state = Integer.parseInt(p.get("state"));
                relation.cardTime = p.get("cardtime");
                return ok(null);
            case "session/key":
                if (relation == null) return reply(12, "好友关系不存在", null);
                relation.transKey = p.get("transsessionkey");
                return ok(null);
            case "session/syncs":
                if (relation == null) return reply(12, "好友关系不存在", null);
                if (relation.transKey == null) return reply(1, "对方尚未上传会话密钥", null);
                // Re-wraps the key the sender stored with SM4, using the receiver's stored
                // personalpubkey string as the SM4 key.
                return ok(map("transsessionkey", sm4Text(relation.transKey, users.get(receive).pubKey)));
            case "contacts/syncs":
                if (user == null) return reply(11, "用户不存在", null);
                List<Map<String, Object>> contacts = new ArrayList<>();
                for (Relation r : relations) {
                    if (!r.send.equals(mobile) && !r.receive.equals(mobile)) continue;
                    String them = r.send.equals(mobile) ? r.receive : r.send;
                    contacts.add(map("mobile", them, "username", remarks.get(mobile + "/" + them),
                            "nickname", users.get(them).nickname,
                            "pesonalsessionkey", backups.getOrDefault(mobile + "/" + them, "nk")));
                }
                return ok(contacts);
            case "contacts/single":
                if (!users.containsKey(other)) return reply(10, "用户不存在", null);
                if (!users.containsKey(own)) return reply(11, "用户不存在", null);
                relation = find(own, other, false);
                if (relation == null) return reply(12, "好友关系不存在", null);
                if (relation.state == 0) return reply(13, "等待对方同意", null);
                return ok(map("mobile", other, "username", remarks.get(own + "/" + other), "nickname", users.get(other).nickname));
            case "contacts/del":
                if (!users.containsKey(other)) return reply(10, "用户不存在", null);
                relation = find(own, other, false);
                if (relation == null) return reply(11, "好友关系不存在", null);
                relations.remove(relation);
                remarks.remove(own + "/" + other);
                backups.remove(own + "/" + other);
                return ok(null);
            case "backups/key":
            case "backups/updatekey":
                if (!users.containsKey(own)) return reply(10, "用户不存在", null);
                backups.put(own + "/" + other, p.get("pesonalsessionkey"));
                return ok(null);
            case "backups/obtain":
                String backup = backups.get(own + "/" + other);
                if (backup == null) return reply(1, "没有备份的会话密钥", null);
                return ok(map("pesonalsessionkey", backup));
            case "card/push":
                Card card = new Card();
                card.push = p.get("pushmobile");
                card.pull = p.get("pullmobile");
                card.message = p.get("pushmessage");
                cards.add(card);
                return ok(null);
            case "card/pull":
                List<Map<String, Object>> pulled = new ArrayList<>();
                for (Card c : cards) {
                    if (!c.consumed && c.pull.equals(p.get("pullmobile"))) {
                        pulled.add(map("pushmessage", c.message, "pushmobile", c.push, "pullmobile", c.pull));
                    }
                }
                return ok(pulled);
            case "card/update":
                boolean found = false;
                for (Card c : cards) {
                    if (!c.consumed && c.push.equals(p.get("pushmobile")) && c.pull.equals(p.get("pullmobile"))) {
                        c.consumed = found = true;
                    }
                }
                return found ? ok(null) : reply(1, "名片不存在", null);
            default:
                return reply(1, "接口不存在", null);
        }
    }

    /** The relation a → b, or, unless directed, b → a too. */
    private Relation find(String a, String b, boolean directed) {
        for (Relation r : relations) {
            if (directed ? r.send.equals(a) && r.receive.equals(b) : r.joins(a, b)) return r;
        }
        return null;
    }

    /** The app's SecuritySM4.encrypt: Base64 of SM4 with '^' for '+'. */
    private static String sm4Text(String text, String key) throws Exception {
        return Base64.getEncoder().encodeToString(sm4(Cipher.ENCRYPT_MODE, key, text.getBytes(UTF_8))).replace('+', '^');
    }

    private static byte[] sm4(int mode, String key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("SM4/ECB/PKCS7Padding", BC);
        cipher.init(mode, new SecretKeySpec(key.getBytes(UTF_8), "SM4"));
        return cipher.doFinal(data);
    }

    private static Map<String, Object> ok(Object result) {
        return reply(0, "成功", result);
    }

    private static Map<String, Object> reply(int code, String reason, Object result) {
        return map("code", code, "reason", reason, "result", result == null ? "" : result);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }
}
