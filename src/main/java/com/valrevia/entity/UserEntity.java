/*
 * User returned by a query; it exposes the mobile number and nickname through getters only.
 */
package com.valrevia.entity;

/**
 * account/queryone 返回的用户
 */
public class UserEntity {

    private String mobile;
    private String nickname;

    public String getMobile() {
        return mobile;
    }

    public String getNickname() {
        return nickname;
    }
}
