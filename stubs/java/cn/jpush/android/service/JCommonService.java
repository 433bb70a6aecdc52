/*
 * Stand-in for JPush's cn.jpush.android.service.JCommonService, the SDK's keep-alive service that the
 * app subclasses (JPushSimService). The in-JVM IM stand-in needs no service, so it does nothing.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
