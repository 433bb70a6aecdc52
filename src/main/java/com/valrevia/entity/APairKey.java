/*
 * Holds the user's public key and the encrypted private key as strings; the class itself does no
 * cryptography.
 */
package com.valrevia.entity;

/**
 * 个人公钥和加密后的私钥
 */
public class APairKey {

    private String publicKey;
    private String privateKey;

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }
}
