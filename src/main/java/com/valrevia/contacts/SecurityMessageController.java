/*
 * Converts between plain text and the framed, encrypted strings exchanged between contacts.
 * getDecryptMessage inspects an incoming string and routes it either to card decoding (JSON inside
 * #C#...#C#) or to data-message decoding ('#'-delimited frames), while getEncryptDataMessage
 * builds such frames for outgoing text. Results travel in an EncryptMsgEntitiy; the worker methods
 * start its code at an error value and overwrite it only as steps succeed, so an early return
 * before that leaves an error code. The cipher comes from the shared Runtime.KEY_TYPE (0 for JDK
 * AES, 2 for SM4). Both directions read login state, the own phone number, the open session and
 * per-contact session keys from Runtime and DBData.
 */
package com.valrevia.contacts;

import android.content.Context;
import android.text.TextUtils;

import com.valrevia.base.Runtime;
import com.valrevia.database.DBData;
import com.valrevia.entity.ContactEntity;
import com.valrevia.entity.EncryptCode;
import com.valrevia.entity.EncryptData;
import com.valrevia.entity.EncryptMsgEntitiy;
import com.valrevia.imutils.StringUtils;
import com.valrevia.security.SecurityJDKAES;
import com.valrevia.security.SignSecurityKey;
import com.valrevia.smsecurity.SecuritySM4;
import com.valrevia.vericard.R;
import com.valrevia.vericard.util.Log;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and no instance state; the shared state it depends on lives in Runtime
 * and the contact database.
 */
public class SecurityMessageController {

    private final static String TAG = "--SecurityMessageController--";

    /**
     * Wraps the encrypted card payload at both ends; because it also contains MSG_SYMBOL,
     * getDecryptMessage must test for it before it tests for a data frame.
     */
    public static final String CARD_SYMBOL = "#C#";
    /**
     * Delimits data frames: getEncryptDataMessage emits '#' + frame + '#', and the decoder splits
     * the input on it to find the frame.
     */
    public static final String MSG_SYMBOL = "#";

    public static final String EMPTY_CLIP = "";
    public static final String NORMAL_CLIP = "";

    /**
     * 卡片
     */
    public static final String INTENT = "it";
    /**
     * Intent values in a card's 'it' field: ab makes the local user the receiver of the sender's
     * card, and ba carries an explicit receiver and must come from the local user's own number;
     * msg is set only on data-message entities.
     */
    public static final String INTENT_AB = "ab";
    public static final String INTENT_BA = "ba";
    public static final String INTENT_MSG = "msg";

    /**
     * JSON keys of a decrypted card; it, tk, sn, sm and t are required, so a card missing any of
     * them leaves the code at ERROR, while v is optional and rm and rn are read only for ba.
     */
    public static final String TRANSK_KEY = "tk";
    public static final String SEND_MOBILE = "sm";
    public static final String SEND_USER_NAME = "sn";
    public static final String RECEI_MOBILE = "rm";
    public static final String RECEIVER_USER_NAME = "rn";
    public static final String CARD_TIME = "t";
    public static final String VERSION = "v";
    /**
     * Receiver value that marks a ba card as having no receiver; such a card yields ERROR.
     */
    public static final String NO_USER = "no";
    /**
     * Only this exact v value is copied to the entity's version; any other value leaves the
     * version unchanged.
     */
    public static final String NEW_VERSION = "V2";

    public static final String OBSOLETE = "Obsolete";
    /**
     * sessionKey的备份，需要再次进行同步
     */
    public static final String SYNC_BACKUP_SESSION_KEY = "syncbackupsessionkey";
    /**
     * Session-key value treated like an empty key: both directions answer NO_SESSION_KEY for it,
     * while SYNC_BACKUP_SESSION_KEY gets its own code.
     */
    public static final String NO_SYNCH = "notsynchronized";

    /**
     * Entry point for incoming text: empty input and text with neither marker give FORMAT_ERROR.
     * Either kind of encrypted content needs Runtime.ALEARDY_LOGIN, failing with
     * ERROR_NO_LOGIN_ADD_FRIEND for cards and ERROR_NO_LOGIN for data. sendCardAnyCase matters
     * only to card handling.
     */
    public static EncryptMsgEntitiy getDecryptMessage(Context context, boolean sendCardAnyCase, String inputMessage) {
        if (inputMessage == null || inputMessage.equals("")) {
            EncryptMsgEntitiy entitiy = new EncryptMsgEntitiy();
            entitiy.code = EncryptCode.FORMAT_ERROR;
            return entitiy;
        }

        // Order matters: a card string also contains '#', so testing MSG_SYMBOL first would send
        // cards to the data decoder.
        if (inputMessage.contains(CARD_SYMBOL)) { // 发名片消息
            if (Runtime.ALEARDY_LOGIN) {
                return getDecryptCardMessage(context, sendCardAnyCase, inputMessage);
            } else {
                EncryptMsgEntitiy entitiy = new EncryptMsgEntitiy();
                entitiy.code = EncryptCode.ERROR_NO_LOGIN_ADD_FRIEND;
                return entitiy;
            }
        } else if (inputMessage.contains(MSG_SYMBOL)) { // 发消息
            if (Runtime.ALEARDY_LOGIN) {
                return getDecryptDataMessage(context, inputMessage);
            } else {
                EncryptMsgEntitiy entitiy = new EncryptMsgEntitiy();
                entitiy.code = EncryptCode.ERROR_NO_LOGIN;
                return entitiy;
            }

        } else {
            EncryptMsgEntitiy entitiy = new EncryptMsgEntitiy();
            entitiy.code = EncryptCode.FORMAT_ERROR;
            return entitiy;
        }
    }

    /**
     * Decrypts the block between the first and last #C# with the server card key and fills the
     * entity from its JSON. The code moves from ERROR to CARD_OK once the required fields parse,
     * then may be replaced by a self, existing-contact or sender code depending on the intent.
     * sendCardAnyCase true skips the existing-contact lookups.
     */
    private static EncryptMsgEntitiy getDecryptCardMessage(Context context, boolean sendCardAnyCase, String inputMessage) {
        EncryptMsgEntitiy entitiy = new EncryptMsgEntitiy();
        entitiy.code = EncryptCode.ERROR;
        entitiy.sendCardAnyCase = sendCardAnyCase;

        try {
            // 截取中间加密内容块
            int startIndex = inputMessage.indexOf(CARD_SYMBOL);
            // For 'x#C#abc#C#y' the block is 'abc'. With a single #C# both indices are equal, so
            // startIndex + 3 exceeds endIndex, substring throws, and the outer catch returns the
            // entity still at ERROR.
            int endIndex = inputMessage.lastIndexOf(CARD_SYMBOL);

            String cardData = inputMessage.substring(startIndex + CARD_SYMBOL.length(), endIndex);
            Log.e(TAG, "getDecryptCardMessage...cardData=" + cardData);

            // 解密名片内容
            String resultDecode = null;
            try {
                // KEY_TYPE 0 uses AES and 2 uses SM4; for any other value resultDecode stays null,
                // the JSON parse below cannot succeed, and the code stays ERROR.
                if (Runtime.KEY_TYPE == 0) {
                    resultDecode = SecurityJDKAES.jdkAESDecode(cardData, Runtime.getServerCardKey());

                } if (Runtime.KEY_TYPE == 2) {
                    resultDecode = SecuritySM4.decrypt(cardData, Runtime.getServerCardKey());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A cipher failure gets its own code; a JSON failure below keeps ERROR instead.
                entitiy.code = EncryptCode.DECODE_FAILED;
                return entitiy;
            }

            try {
                JSONObject jsonObject = new JSONObject(resultDecode);
                // 获取参数
                entitiy.intent = jsonObject.getString(INTENT);
                entitiy.transKey = jsonObject.getString(TRANSK_KEY);
                entitiy.sendUserName = jsonObject.getString(SEND_USER_NAME);
                entitiy.sendPhoneNumber = jsonObject.getString(SEND_MOBILE);
                entitiy.cardTime = jsonObject.getString(CARD_TIME);

                // Set only after every required field has parsed; later branches may override it,
                // and an exception thrown after this point, such as a missing rm in a ba card,
                // leaves CARD_OK in place.
                entitiy.code = EncryptCode.CARD_OK;
                String resultInfo = "";

                // 名片意图
                if (entitiy.intent.equals(INTENT_AB)) {
                    // 判断发的名片时不是自己名片
                    if (entitiy.sendPhoneNumber.equals(Runtime.PERSONAL_PHONE_NUMBER)) {
                        // 不允许发自己名片
                        entitiy.code = EncryptCode.CONTACT_NOT_ALLOW_SELF;
                        return entitiy;
                    }
                    // For ab the local user is the receiver, filled from Runtime rather than from
                    // the card.
                    entitiy.receivePhoneNumber = Runtime.PERSONAL_PHONE_NUMBER;// 自己的号码
                    entitiy.receiverUserName = Runtime.PERSONAL_USER_NAME;

                    try {
                        // v is optional; its absence is caught here so that it cannot abort the
                        // card.
                        String version = jsonObject.getString(VERSION);
                        if (version != null && version.equals(NEW_VERSION)) {
                            entitiy.version = NEW_VERSION;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }

                    // send_card_info receives the sender's name, number and card time in that
                    // order.
                    resultInfo = String.format(context.getResources().getString(R.string.send_card_info), new Object[]{
                            entitiy.sendUserName, entitiy.sendPhoneNumber, entitiy.cardTime});
                    entitiy.result = resultInfo;

                    if (!sendCardAnyCase) {// 普通发送，需要判断好友是否存在
                        // A known sender turns this into an existing-contact result decided by
                        // card time, and the method returns early; an unknown sender falls through
                        // with CARD_OK.
                        ContactEntity contactEntity = DBData.getContactDataInfo(context, entitiy.sendPhoneNumber);
                        if (contactEntity != null) {
                            entitiy.sendCardAnyCase = true;
                            // 好友已存在
                            entitiy.receivePhoneNumber = Runtime.PERSONAL_PHONE_NUMBER;
                            if (contactEntity.cardtime != null) {// 名片已存在，需要进行名片时间比较，是旧卡片还是新卡片
                                // Equal or unparsable times give NEED_CHECK, a later incoming time
                                // gives NEW_CARD, and an earlier one gives OLD_CARD.
                                int result = getCardTimeType(entitiy.cardTime,
                                        contactEntity.cardtime);
                                Log.e(TAG, "getDecryptCardMessage..entitiy.cardTime=" + entitiy.cardTime + ";\n contactEntity.cardtime=" + contactEntity.cardtime + ";\n cardTimeType="
                                        + result);
                                if (result == 0) {
                                    entitiy.code = EncryptCode.CONTACT_ALREAD_EXIST_NEED_CHECK;
                                } else if (result == 1) {
                                    entitiy.code = EncryptCode.CONTACT_ALREAD_EXIST_NEW_CARD;
                                } else if (result == 2) {
                                    entitiy.code = EncryptCode.CONTACT_ALREAD_EXIST_OLD_CARD;
                                }

                            } else {// 名片时间不存在,无需进行比较
                                entitiy.code = EncryptCode.CONTACT_ALREAD_EXIST_NEED_CHECK;
                            }
                            return entitiy;
                        }
                    }
                } else if (entitiy.intent.equals(INTENT_BA)) {
                    // For ba the receiver comes from the card; a missing rm or rn throws and is
                    // caught below.
                    entitiy.receivePhoneNumber = jsonObject.getString(RECEI_MOBILE);
                    entitiy.receiverUserName = jsonObject.getString(RECEIVER_USER_NAME);

                    if (entitiy.receivePhoneNumber == null
                            || entitiy.receivePhoneNumber.equals(NO_USER)) {
                        entitiy.code = EncryptCode.ERROR;
                        return entitiy;
                    }

                    // 判断是不是自己的号码
                    if (entitiy.receivePhoneNumber.equals(Runtime.PERSONAL_PHONE_NUMBER)) {
                        // 不允许添加自己
                        entitiy.code = EncryptCode.CONTACT_NOT_ALLOW_SELF;

                        return entitiy;
                    }

                    // A ba card is accepted only when its sender is the local user; otherwise
                    // CONTACT_NOT_SEND_SELF is returned with the receiver's name.
                    if (!entitiy.sendPhoneNumber.equals(Runtime.PERSONAL_PHONE_NUMBER)) {// 判断是不是发给自己
                        entitiy.code = EncryptCode.CONTACT_NOT_SEND_SELF;
                        entitiy.receiverUserName = jsonObject.getString(RECEIVER_USER_NAME);
                        return entitiy;
                    }

                    if (sendCardAnyCase == false) {// 普通发送，需要判断好友是否存在
                        ContactEntity contactEntity = DBData.getContactDataInfo(context, entitiy.receivePhoneNumber);
                        if (contactEntity != null) {
                            entitiy.code = EncryptCode.CONTACT_ALREAD_EXIST;
                            // Swaps the numbers so sendPhoneNumber holds the other party and
                            // receivePhoneNumber holds the local user, the same layout as ab.
                            entitiy.sendPhoneNumber = entitiy.receivePhoneNumber;
                            entitiy.receivePhoneNumber = Runtime.PERSONAL_PHONE_NUMBER;
                            return entitiy;
                        }
                    }

                    // receive_card_info takes the receiver's name, the sender's name, the
                    // receiver's number and the card time in that order.
                    resultInfo = String.format(context.getResources().getString(R.string.receive_card_info), new Object[]{
                            entitiy.receiverUserName, entitiy.sendUserName,
                            entitiy.receivePhoneNumber, entitiy.cardTime});
                }

                // For an intent other than ab or ba, resultInfo is still empty, so the result is
                // empty with CARD_OK.
                entitiy.result = resultInfo;

                Log.e(TAG, "getDecryptCardMessage...entitiy.result=" + entitiy.result + ";\n entitiy.sendUserName=" + entitiy.sendUserName + ";\n entitiy.cardtime="
                        + entitiy.cardTime + ";\n entitiy.receivUserName=" + entitiy.receiverUserName + ";\n entitiy.sendPhoneNumber=" + entitiy.sendPhoneNumber
                        + ";\n entitiy.receivePhoneNumber=" + entitiy.receivePhoneNumber);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return entitiy;
    }

    /**
     * 比较名片时间：0 相同，1 新名片，2 旧名片
     */
    private static int getCardTimeType(String newCardTime, String oldCardTime) {
        int result = 0;
        // Identical strings return 0 without parsing.
        if (oldCardTime.equals(newCardTime)) {
            return 0;
        }

        // Both times must match this pattern; a ParseException falls through to 0, so malformed
        // times count as the same card.
        SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date oldDate = oldFormat.parse(oldCardTime);
            Date newDate = newFormat.parse(newCardTime);
            // Millisecond difference: positive when the incoming card is newer (1), negative when
            // it is older (2); only 0, 1 or 2 is ever returned.
            long difference = newDate.getTime() - oldDate.getTime();
            if (difference == 0) {
                return result;
            } else if (difference > 0) {
                return 1;
            } else if (difference < 0) {
                return 2;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * 是否是加密消息
     */
    public static boolean isDecryptMessage(String msg) {
        // Splitting on '#' yields the candidate frames: 'hi #abc#' gives 'hi ' and 'abc', while
        // text with no '#' gives a single part and returns false.
        String[] array = msg.split(MSG_SYMBOL);
        if (array != null) {
            if (array.length < 2) {// 格式错误
                return false;
            } else {
                for (int i = 0; i < array.length; i++) {
                    if (array[i] != null || array[i].length() > 7) {
                        try {
                            // The first 7 characters are read as a base-36 number and accepted
                            // when its decimal form passes StringUtils.isPhoneNumber; a part that
                            // is too short or holds non-base-36 characters throws and is skipped.
                            // Seven characters hold values from 2176782336 (36^6) up to
                            // 78364164095.
                            String frameHead = array[i].substring(0, 7);
                            BigInteger phonenumber = new BigInteger(frameHead, 36);
                            String sendPhoneNumber = "" + phonenumber;
                            if (StringUtils.isPhoneNumber(sendPhoneNumber)) { // 正常的数据格式
                                return true;
                            }
                        } catch (Exception e) {
                            continue;
                        }
                    }
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * 解密数据消息
     */
    private static EncryptMsgEntitiy getDecryptDataMessage(Context context, String inputMessage) {
        // Decodes the first '#'-separated part whose 7-character head is a valid base-36 sender
        // number. The frame layout is 7 characters of sender, 2 of check, 7 of receiver, then the
        // ciphertext. The code stays ERROR until a frame is found and its decrypted text ends with
        // a matching check.
        EncryptMsgEntitiy entitiy = new EncryptMsgEntitiy();
        entitiy.code = EncryptCode.ERROR;
        entitiy.intent = INTENT_MSG;
        String message = "";
        try {
            try {
                String[] array = inputMessage.split(MSG_SYMBOL);
                if (array != null) {
                    if (array.length < 2) {// 格式错误
                        return entitiy;
                    } else {
                        // Same head test as isDecryptMessage; the first matching part becomes the
                        // frame, and any later parts are ignored.
                        for (int i = 0; i < array.length; i++) {
                            if (array[i] != null || array[i].length() > 7) {
                                try {
                                    String frameHead = array[i].substring(0, 7);
                                    BigInteger phonenumber = new BigInteger(frameHead, 36);
                                    String sendPhoneNumber = "" + phonenumber;

                                    if (StringUtils.isPhoneNumber(sendPhoneNumber)) { // 正常的数据格式
                                        message = array[i];
                                        break;
                                    }
                                } catch (Exception e) {
                                    continue;
                                }
                            }
                        }
                        // No part matched, so the entity returns at ERROR.
                        if (message == null || message.equals("")) {
                            return entitiy;
                        }
                    }
                }
            } catch (StringIndexOutOfBoundsException e) {
                entitiy.code = EncryptCode.FORMAT_ERROR;
                return entitiy;
            }

            // A matched frame has at least 7 characters but may have fewer than 16; the substrings
            // then throw, and the outer catch returns ERROR. For 'SSSSSSSccRRRRRRRbody' the pieces
            // are 'SSSSSSS', 'cc', 'RRRRRRR' and 'body'.
            String frameHead = message.substring(0, 7);
            String checkData = message.substring(7, 9);
            String receivePhoneNumberStr = message.substring(9, 16);
            String contentData = message.substring(16);

            if (frameHead == null || frameHead.equals("") || checkData == null
                    || checkData.equals("") || receivePhoneNumberStr == null
                    || receivePhoneNumberStr.equals("")) {
                // 数据格式错误
                entitiy.code = EncryptCode.CHECK_FAIL;
                return entitiy;
            }

            // 获取数据
            try {

                // 发送方电话号码
                BigInteger phonenumber = new BigInteger(frameHead, 36);
                // Both numbers are decoded from base 36 back to decimal and must pass
                // isPhoneNumber; otherwise the result is CHECK_FAIL.
                entitiy.sendPhoneNumber = "" + phonenumber;

                BigInteger receiveNumber = new BigInteger(receivePhoneNumberStr, 36);
                entitiy.receivePhoneNumber = "" + receiveNumber;

                if (!StringUtils.isPhoneNumber(entitiy.sendPhoneNumber)
                        || !StringUtils.isPhoneNumber(entitiy.receivePhoneNumber)) {
                    // 数据格式错误
                    entitiy.code = EncryptCode.CHECK_FAIL;
                    return entitiy;
                }
            } catch (Exception e) {
                // 数据格式错误
                entitiy.code = EncryptCode.CHECK_FAIL;
                return entitiy;
            }

            // 获取真正的密钥
            boolean isSwitchSendPhoneNumber = false;
            String sendSessionRealKey = "";
            // 联系人
            ContactEntity contact = null;
            // This fixed sender number uses a key written into the code instead of a contact key.
            // It matches the empty-receiver branch of getEncryptDataMessage, so frames built there
            // decrypt here without any contact.
            if (entitiy.sendPhoneNumber.equals("12345678901")) {
                sendSessionRealKey = "aqnx4hkj6bol8jsk";
            } else {
                // For a frame the local user sent, the contact is the receiver, and a switch is
                // flagged when that receiver is not the open session.
                if (entitiy.sendPhoneNumber.equals(Runtime.PERSONAL_PHONE_NUMBER)) {// 自己与别人通信
                    // 通过接收方查找通信对象
                    contact = DBData.getContactDataInfo(context, entitiy.receivePhoneNumber);
                    if (contact != null) {
                        if (Runtime.CURRENT_SESSION_PHONENUMBER == null
                                || Runtime.CURRENT_SESSION_PHONENUMBER == null
                                || !entitiy.receivePhoneNumber.equals(Runtime.CURRENT_SESSION_PHONENUMBER)) {
                            isSwitchSendPhoneNumber = true;
                            entitiy.switchToNumber = entitiy.receivePhoneNumber;
                        }
                    } else {
                        // 找不到联系人
                        entitiy.code = EncryptCode.NO_CONTACT;
                        return entitiy;
                    }
                } else {// 别人与自己进行通信
                    // 通过发送方来查找响应联系人
                    contact = DBData.getContactDataInfo(context, entitiy.sendPhoneNumber);
                    // For an incoming frame, the contact is the sender and a switch is flagged
                    // when the sender is not the open session; the receiver must be the local
                    // user, or the frame fails with CHECK_FAIL.
                    if (!entitiy.sendPhoneNumber.equals(Runtime.CURRENT_SESSION_PHONENUMBER)) {
                        isSwitchSendPhoneNumber = true;
                        entitiy.switchToNumber = entitiy.sendPhoneNumber;
                    }
                    if (!entitiy.receivePhoneNumber.equals(Runtime.PERSONAL_PHONE_NUMBER)) {
                        // 接收方不是自己的
                        entitiy.code = EncryptCode.CHECK_FAIL;
                        return entitiy;
                    }
                }
                if (contact == null) {
                    // 没有查找联系人
                    entitiy.code = EncryptCode.NO_CONTACT;
                    return entitiy;
                }

                // 联系人sessionKey
                if (contact.sessionKey == null || contact.sessionKey.equals("")
                        || contact.sessionKey.equals(NO_SYNCH)) {
                    entitiy.code = EncryptCode.NO_SESSION_KEY;
                    return entitiy;
                } else if (contact.sessionKey.equals(SYNC_BACKUP_SESSION_KEY)) {
                    entitiy.code = EncryptCode.SYNC_BACKUP_SESSION_KEY;
                    return entitiy;
                }

                // The stored sessionKey is resolved through Runtime's cache by the contact's
                // number; an empty result is reported here as ERROR_NO_LOGIN, whereas the
                // encrypting path reports NO_SESSION_KEY.
                String realSessionKey = Runtime.getSessionCacheKey(contact.phoneNumber,
                        contact.sessionKey);
                if (TextUtils.isEmpty(realSessionKey)) {
                    entitiy.code = EncryptCode.ERROR_NO_LOGIN;
                    return entitiy;
                }

                sendSessionRealKey = realSessionKey;
            }

            String resultDecode = "";
            // 消息内容解密
            if (Runtime.KEY_TYPE == 0) {
                // AES decrypts the whole body; the check characters are expected at the end of the
                // plaintext.
                resultDecode = SecurityJDKAES.jdkAESDecode(contentData, sendSessionRealKey);
            }
            if (Runtime.KEY_TYPE == 2) {

                // For SM4 the first check character is only logged and the second is passed to
                // decryptWithCheck. For a KEY_TYPE other than 0 or 2, resultDecode stays empty and
                // cannot end with the two check characters, so the frame fails with CHECK_FAIL.
                String verify = checkData.substring(0, 1);
                String check = checkData.substring(1, 2);
                Log.e(TAG, "getDecryptDataMessage..checkData=" + checkData + "; \ncheck=" + check + "; "
                        + "\nverify=" + verify + ";\ndata= " + contentData);
                resultDecode = SecuritySM4.decryptWithCheck(contentData, sendSessionRealKey, check);
            }

            // Verification means the plaintext ends with the frame's two check characters, which
            // are then cut off: plaintext 'helloXY' with checkData 'XY' yields 'hello'.
            if (resultDecode != null && resultDecode.endsWith(checkData)) {
                // 验签成功
                int resultDecodeLength = resultDecode.length();
                int checkDataLength = checkData.length();
                resultDecode = resultDecode.substring(0, resultDecodeLength - checkDataLength);
                // The frame together with its '#' marks is replaced by the plaintext within the
                // whole input, keeping surrounding text: 'hi #frame#' becomes 'hi hello'. A frame
                // without a closing '#' matches the second form; if neither form matches, the
                // result stays null.
                if (inputMessage.contains(MSG_SYMBOL + message + MSG_SYMBOL)) {
                    entitiy.result = inputMessage.replace(MSG_SYMBOL + message + MSG_SYMBOL, resultDecode);
                } else if (inputMessage.contains(MSG_SYMBOL + message)) {
                    entitiy.result = inputMessage.replace(MSG_SYMBOL + message, resultDecode);
                }
                // A flagged switch changes only the success code; switchToNumber already holds the
                // other party's number.
                if (isSwitchSendPhoneNumber) {
                    entitiy.code = EncryptCode.MSG_SWITCH_CONTACT_OK;

                } else {
                    entitiy.code = EncryptCode.MSG_OK;
                }
                entitiy.intent = INTENT_MSG;

            } else {
                // 验签失败
                entitiy.code = EncryptCode.CHECK_FAIL;
            }

            return entitiy;
        } catch (Exception e) {
            e.printStackTrace();
            return entitiy;
        }

    }

    /**
     * Builds '#' + sender + check + receiver + ciphertext + '#' from the local user's number and
     * the given receiver, the layout getDecryptDataMessage reads. Empty input gives EMPTY_MESSAGE,
     * a missing contact or key returns before encryption, and an exception thrown before the frame
     * is built leaves ERROR with no result.
     */
    public static EncryptMsgEntitiy getEncryptDataMessage(Context context, String receivePhoneNumber, String inputMessage) {
        if (inputMessage == null || inputMessage.equals("")) {
            EncryptMsgEntitiy entitiy = new EncryptMsgEntitiy();
            entitiy.code = EncryptCode.EMPTY_MESSAGE;
            return entitiy;
        }

        EncryptMsgEntitiy entitiy = new EncryptMsgEntitiy();
        entitiy.code = EncryptCode.ERROR;
        entitiy.intent = INTENT_MSG;
        // 设置接收方
        entitiy.receivePhoneNumber = receivePhoneNumber;
        // 设置发送方
        entitiy.sendPhoneNumber = Runtime.PERSONAL_PHONE_NUMBER;

        // session key
        String realSessionKey = "";

        try {

            String sendPhoneNumberStr;
            String receivePhoneNumberStr;
            String check = "";
            String resultData = "";

            // An empty receiver selects the fixed sender and receiver numbers and the built-in
            // key, producing a frame that the decoder accepts without a contact.
            if (!entitiy.receivePhoneNumber.equals("")) {
                // 查询联系人密钥
                ContactEntity contact = DBData.getContactDataInfo(context, entitiy.receivePhoneNumber);
                if (contact == null) {
                    entitiy.code = EncryptCode.NO_CONTACT;
                    return entitiy;
                }

                if (contact.sessionKey == null || contact.sessionKey.equals("")
                        || contact.sessionKey.equals(NO_SYNCH)) {
                    entitiy.code = EncryptCode.NO_SESSION_KEY;
                    return entitiy;
                } else if (contact.sessionKey.equals(SYNC_BACKUP_SESSION_KEY)) {
                    entitiy.code = EncryptCode.SYNC_BACKUP_SESSION_KEY;
                    return entitiy;
                }

                // The cache lookup uses the receiver number; an empty key ends with
                // NO_SESSION_KEY.
                realSessionKey = Runtime.getSessionCacheKey(entitiy.receivePhoneNumber, contact.sessionKey);
                if (realSessionKey == null || realSessionKey.equals("")) {
                    Log.e(TAG, "getEncryptDataMessage...real session key is null!!");
                    entitiy.code = EncryptCode.NO_SESSION_KEY;
                    return entitiy;
                }

                Log.e(TAG, "getEncryptDataMessage...entitiy.receivePhoneNumber=" + entitiy.receivePhoneNumber);

                // Numbers are written in base 36 for the decoder's fixed 7-character fields, which
                // requires values from 2176782336 to 78364164095; a non-numeric number throws and
                // leaves ERROR.
                BigInteger sendPhoneNumber = new BigInteger(entitiy.sendPhoneNumber);
                sendPhoneNumberStr = sendPhoneNumber.toString(36);

                BigInteger receiveNumber = new BigInteger(entitiy.receivePhoneNumber);
                receivePhoneNumberStr = receiveNumber.toString(36);
            } else {
                sendPhoneNumberStr = new BigInteger("12345678901").toString(36);
                receivePhoneNumberStr = new BigInteger("10987654321").toString(36);
                realSessionKey = "aqnx4hkj6bol8jsk";
            }

            // 密钥加密
            if (Runtime.KEY_TYPE == 0) {
                // For AES the value from getCheckKey(2) is appended to the plaintext and also
                // placed in the header; it must be two characters to fill the slot the decoder
                // reads and strips.
                check = SignSecurityKey.getCheckKey(2);
                String inputSource = inputMessage + check;
                resultData = SecurityJDKAES.jdkAESEncrypt(inputSource, realSessionKey);
            }
            if (Runtime.KEY_TYPE == 2) {
                // For SM4 the cipher utility returns the ciphertext with verify and check parts,
                // joined here into the header's check field, which the decoder splits back into
                // its first and second characters.
                String fullCheck = SignSecurityKey.getCheckKey(1);
                EncryptData encryptData = SecuritySM4.encryptWithCheck(inputMessage, fullCheck,
                        realSessionKey);
                check = encryptData.verify + encryptData.check;
                resultData = encryptData.data;
            }

            StringBuilder builder = new StringBuilder();
            // '+' and '/' in the ciphertext are replaced by '^' and '.', so the body holds neither
            // character.
            resultData = resultData.replace("+", "^");
            resultData = resultData.replace("/", ".");

            // Header order must match the decoder's fixed offsets: sender at 0 to 7, check at 7 to
            // 9, receiver at 9 to 16.
            builder.append(MSG_SYMBOL).append(sendPhoneNumberStr).append(check)
                    .append(receivePhoneNumberStr).append(resultData).append(MSG_SYMBOL);
            // Success is set only after the whole frame is built.
            entitiy.code = EncryptCode.MSG_OK;
            entitiy.result = builder.toString();

            Log.e(TAG, "getEncryptDataMessage.. inputMessage=" + inputMessage + "; \nsendphoneNumber=" + entitiy.sendPhoneNumber + "; \ncheck=" + check + "; \nreceivephoneNumber=" + entitiy.receivePhoneNumber
                    + "; \nencrypt data=" + resultData + "; \nsend result=" + builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entitiy;
    }
}
