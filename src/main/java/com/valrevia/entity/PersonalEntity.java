/*
 * Local user's profile: phone number, name, key pair, last login and registration flag.
 */
package com.valrevia.entity;

public class PersonalEntity {
    public String personalPhoneNumber;
    public String personalUserName;
    public String personalPubKey;
    public String personalPriKey;
    public String lastLoginTime;
    public boolean isRegister;
}
