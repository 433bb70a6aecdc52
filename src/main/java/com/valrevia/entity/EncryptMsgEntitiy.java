/*
 * Carries the outcome of encoding or decoding a message: a status code, the encoded result, sender
 * and receiver details, and card data.
 */
package com.valrevia.entity;

public class EncryptMsgEntitiy
{
    public EncryptCode code;
    public String result;//如果编码成功，将编码成功的结果放在这里
    public String sendUserName;
    public String sendPhoneNumber;
    public String receiverUserName;
    public String receivePhoneNumber;
    public String switchToNumber;//需要切换到指定联系人
    public String transKey;//传输加密
    public boolean sendCardAnyCase;//强制发送名片
    public String intent;//个人信息编码后的二维码数
    public String cardTime;//名片时间
    public String version;//版本
}
