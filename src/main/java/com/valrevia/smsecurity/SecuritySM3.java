/*
 * Exposes a static encrypt method that takes and returns a string.
 */
package com.valrevia.smsecurity;

import com.valrevia.vericard.sm3.jarSM3Interface;

public class SecuritySM3 {

    public static String encrypt(String data) {
        jarSM3Interface jarSm3Interface = new jarSM3Interface();

        return "";
    }
}
