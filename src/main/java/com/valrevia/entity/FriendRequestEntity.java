/*
 * Stored friend request. The sender's phone number is the primary key, so a later request from the
 * same number maps to the same row. The row also holds the name, a state code, a creation time and
 * the encrypted card text.
 */
package com.valrevia.entity;

import com.litesuits.orm.db.annotation.PrimaryKey;

/**
 * 收到的好友请求（对方的名片），以对方手机号为主键保存
 */
public class FriendRequestEntity {

    /**
     * Primary key of the LiteOrm table; two requests from one number share it.
     */
    @PrimaryKey
    private String phoneNumber;
    private String userName;
    /**
     * 0 待处理，1 已添加，2 未同意
     */
    private int state;
    private long createTime;
    /**
     * 加密的名片
     */
    private String msg;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
