package com.valrevia.entity;

//加密模块返回码
public enum EncryptCode
{
    /**
     * Declaration order fixes each ordinal(); append new codes at the end so any stored or
     * compared ordinals keep their meaning.
     */
    MSG_OK,//消息编码成功
    MSG_SWITCH_CONTACT_OK,//消息解码成功，且是切换好友
    CARD_OK,//名片解码成功
    ERROR,//发生错误
    NO_CONTACT,//不存在指定联系人
    NO_SESSION_KEY,//未生成sessionKey
    SYNC_BACKUP_SESSION_KEY,
    CHECK_FAIL,//签名验证失败
    INCORRECT_CONTACT,//需要切换到新的联系人
    EMPTY_MESSAGE,//消息内容为空不能加密
    FORMAT_ERROR,//格式错误
    EMPTY_CLIP,
    DECODE_FAILED,
    CONTACT_ALREAD_EXIST,//联系人已经存在
    CONTACT_NOT_ALLOW_SELF,//不支持自己给自己添加好友
    CONTACT_NOT_SEND_SELF,//不能发送名片给自己
    CONTACT_ALREAD_EXIST_NEED_CHECK,//联系人已经存在可能存在code改变
    CONTACT_ALREAD_EXIST_OLD_CARD,//推送的 联系人已经存在本地没有变这是 旧名片
    CONTACT_ALREAD_EXIST_NEW_CARD,//推送的联系人已经存在 但是本地是新名片
    ERROR_NO_LOGIN,//没有登录
    ERROR_NO_LOGIN_ADD_FRIEND//没有登录 加好友的时候 登录超时空指针异常
}
