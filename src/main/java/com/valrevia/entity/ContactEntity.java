/*
 * Plain record for one contact; the Id annotation makes phoneNumber its database key.
 */
package com.valrevia.entity;

import org.kymjs.kjframe.database.annotate.Id;

public class ContactEntity
{
    @Id
    public String phoneNumber;
    public String userName;
    public String remark;
    public String cardtime;
    public String sessionKey;
    public String transKey;
}
