package com.valrevia.base;

import com.valrevia.vericard.MySettings;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.security.Security;

/**
 * The JVM host's part of the application: Android opens BKS key stores itself, this host needs
 * BouncyCastle for ServerData's trust store. Robolectric uses this class in place of MyApplication.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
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
