/*
 * Builds the user's own card and the reply card as JSON, encrypts each with SM4 under the server
 * card key from Runtime, and wraps the ciphertext between two CARD_SYMBOL markers. getSendCardInfo
 * adds a new transfer key and the user's phone, name and time. getReceivCardInfo echoes the
 * incoming card's transfer key, sender and time and adds the user's own phone and name. Both
 * return null when building the JSON fails or when no card key is held. A single lazily created
 * instance is shared.
 */
package com.valrevia.contacts;

import android.content.Context;

import com.valrevia.base.Runtime;
import com.valrevia.entity.EncryptMsgEntitiy;
import com.valrevia.smsecurity.SecuritySM4;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 名片：自己的名片（ab）和接受对方名片后的回复名片（ba），用服务器的名片密钥加密，
 * 格式为 #C#密文#C#，由 SecurityMessageController 解析。
 */
public class CardManger {

    private static CardManger instance;

    /**
     * Synchronized so that two threads cannot each create their own instance.
     */
    public static synchronized CardManger getInstance() {
        if (instance == null) {
            instance = new CardManger();
        }
        return instance;
    }

    /**
     * 自己的名片，带一个新的传输密钥；没有名片密钥时返回 null
     */
    public String getSendCardInfo(Context context) {
        try {
            JSONObject card = new JSONObject();
            card.put(SecurityMessageController.INTENT, SecurityMessageController.INTENT_AB);
            card.put(SecurityMessageController.TRANSK_KEY, Runtime.getNewTransKey());
            card.put(SecurityMessageController.SEND_MOBILE, Runtime.PERSONAL_PHONE_NUMBER);
            card.put(SecurityMessageController.SEND_USER_NAME, Runtime.PERSONAL_USER_NAME);
            // Formatted in the device's default time zone, to the second.
            card.put(SecurityMessageController.CARD_TIME, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            card.put(SecurityMessageController.VERSION, SecurityMessageController.NEW_VERSION);
            return wrap(card);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 接受对方名片后回给对方的名片：带回对方的传输密钥和名片时间，附上自己的号码和名字
     */
    public String getReceivCardInfo(Context context, EncryptMsgEntitiy msg) {
        try {
            JSONObject card = new JSONObject();
            card.put(SecurityMessageController.INTENT, SecurityMessageController.INTENT_BA);
            // The sender's transfer key, phone, name and card time are copied from the received
            // message, not taken from Runtime.
            card.put(SecurityMessageController.TRANSK_KEY, msg.transKey);
            card.put(SecurityMessageController.SEND_MOBILE, msg.sendPhoneNumber);
            card.put(SecurityMessageController.SEND_USER_NAME, msg.sendUserName);
            card.put(SecurityMessageController.CARD_TIME, msg.cardTime);
            card.put(SecurityMessageController.RECEI_MOBILE, Runtime.PERSONAL_PHONE_NUMBER);
            card.put(SecurityMessageController.RECEIVER_USER_NAME, Runtime.PERSONAL_USER_NAME);
            return wrap(card);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private String wrap(JSONObject card) {
        // Checked before encrypting, so a missing key gives null instead of encrypting with a null
        // key.
        String cardKey = Runtime.getServerCardKey();
        if (cardKey == null) {
            return null;
        }
        // Result has the form CARD_SYMBOL + ciphertext + CARD_SYMBOL.
        return SecurityMessageController.CARD_SYMBOL + SecuritySM4.encrypt(card.toString(), cardKey)
                + SecurityMessageController.CARD_SYMBOL;
    }
}
