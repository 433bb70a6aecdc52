/*
 * Holds a push message with the pushing and pulling mobile numbers.
 */
package com.valrevia.entity;

public class PushEntity
{
    public String pushmessage;
    public String pushmobile;
    public String pullmobile;
}
