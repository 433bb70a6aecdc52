package com.valrevia.base;

import com.valrevia.stubs.SecMsgServer;
import com.valrevia.vericard.MySettings;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.io.IOException;
import java.security.Security;

/**
 * The JVM host's part of the application: Android opens BKS key stores itself, this host needs
 * BouncyCastle for ServerData's trust store; the SecMsg server is the stand-in on loopback, one for
 * this JVM, and the app's server setting points at it. Robolectric uses this class in place of MyApplication.
 */
public class TestMyApplication extends MyApplication {

    public static SecMsgServer secMsg;

    @Override
    public void onCreate() {
        if (secMsg == null) {
            try {
                secMsg = SecMsgServer.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("secmsg.server", secMsg.baseUrl());
        }
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        super.onCreate();
    }

    /** Each test's application ends here; Android's process would end with it, this JVM keeps MySettings. */
    @Override
    public void onTerminate() {
        MySettings.releaseInstance();
        super.onTerminate();
    }
}
