/*
 * Base service that watches connectivity broadcasts. On creation and on every broadcast it checks
 * the active network, calling onNoNetwork when none is connected and otherwise onNetworkChange
 * with a type name such as WIFI or MOBILE. The receiver is registered in onCreate and unregistered
 * in onDestroy, and onBind returns null, so the service cannot be bound.
 */
package com.valrevia.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

/**
 * 监听网络状态：断网时调用 onNoNetwork，连上网络时调用 onNetworkChange
 */
public abstract class NetworkStateService extends Service {

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			checkNetwork();
		}
	};

	public abstract void onNoNetwork();

	public abstract void onNetworkChange(String netType);

	@Override
	public void onCreate() {
		super.onCreate();
		// 网络广播是粘性的，注册时就会收到当前状态；没有粘性广播时直接检查一次
		Intent sticky = registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		if (sticky == null) {
			checkNetwork();
		}
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void checkNetwork() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			onNoNetwork();
		} else {
			// Each broadcast triggers a check, so the same state can be reported several times in
			// a row.
			onNetworkChange(info.getTypeName());
		}
	}
}
