/*
 * Plain holder for a contact's phone, name and photo bitmap. The bitmap has a setter but no
 * getter, so it can be stored but not read back through this class.
 */
package com.valrevia.entity;

import android.graphics.Bitmap;

/**
 * 手机通讯录或 SIM 卡中的联系人
 */
public class ContactsInfo {

    private String contactsPhone;
    private String contactsName;
    private Bitmap bitmap;

    public String getContactsPhone() {
        return contactsPhone;
    }

    public void setContactsPhone(String contactsPhone) {
        this.contactsPhone = contactsPhone;
    }

    public String getContactsName() {
        return contactsName;
    }

    public void setContactsName(String contactsName) {
        this.contactsName = contactsName;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
