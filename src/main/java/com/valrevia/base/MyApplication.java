/*
 * Sets up process-wide state at start: a static application context, the keyboard settings
 * singleton, EventBus registration and the push service. It also runs the verification-code
 * countdown. A StartTimer event starts a once-a-second tick on the main thread, and each tick
 * posts the remaining seconds as an SMSVerificationActivity.Code event.
 */
package com.valrevia.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.valrevia.activity.SMSVerificationActivity;
import com.valrevia.push.JPushEvent;
import com.valrevia.vericard.MySettings;

import de.greenrobot.event.EventBus;

public class MyApplication extends Application {

	public static Context context;

	/**
	 * 获取验证码的倒计时秒数，60 表示没有在倒计时
	 */
	public static int seconds = 60;

	/**
	 * 开始获取验证码的倒计时
	 */
	public static class StartTimer {
	}

	private final Handler handler = new Handler();

	private final Runnable countDown = new Runnable() {
		@Override
		public void run() {
			// Starting from 60, the first tick posts 59 at once. The tick that posts 0 sets the
			// counter back to 60 and schedules nothing more.
			seconds--;
			EventBus.getDefault().post(new SMSVerificationActivity.Code(seconds));
			if (seconds > 0) {
				handler.postDelayed(this, 1000);
			} else {
				seconds = 60;
			}
		}
	};

	public static Context gainContext() {
		return context;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// 键盘设置在进程内共用，设置界面的修改由键盘写回
		MySettings.getInstance(PreferenceManager.getDefaultSharedPreferences(this), getResources());
		EventBus.getDefault().register(this);
		// 接收推送
		startService(new Intent(this, JPushEvent.class));
	}

	public void onEventMainThread(StartTimer event) {
		// Pending ticks are removed first, so a repeated StartTimer cannot run two countdowns side
		// by side.
		handler.removeCallbacks(countDown);
		countDown.run();
	}
}
