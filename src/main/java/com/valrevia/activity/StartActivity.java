/*
 * Shows the start layout for 1.5 seconds on a background thread, then routes on the UI thread.
 * First install goes to the guide pages. If this app's keyboard is not both enabled and the
 * default, the input-method setup screen opens. Otherwise the main screen or login opens,
 * depending on Runtime.needLogin. Each route finishes this activity.
 */
package com.valrevia.activity;

import android.view.KeyEvent;

import cn.jpush.im.android.api.JMessageClient;

import com.valrevia.base.BaseActivity;
import com.valrevia.vericard.MySettings;
import com.valrevia.vericard.R;

public class StartActivity extends BaseActivity{

   @Override
   public void initRoot() {

      super.initRoot();

      setContentView(R.layout.activity_start);
   }

   @Override
   protected void onPause() {

      super.onPause();
   }

   @Override
   protected void onResume() {

      super.onResume();
   }

   @Override
   public void initData() {

      super.initData();
      
      // When a new login is needed, the messaging client is logged out first, so the later login
      // starts from a signed-out state.
      if (com.valrevia.base.Runtime.needLogin(this)) {//需要重新登录时先注销
         JMessageClient.logout();
      }

      Thread thread = new Thread() {
         @Override
         public void run() {

            try {
               // The sleep runs off the main thread, so the layout stays visible and responsive
               // during the delay.
               Thread.sleep(1500);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }

            runOnUiThread(new Runnable() {

               @Override
               public void run() {

                  // Back during the delay has closed the app: no screen opens.
                  if (isFinishing()) return;

                  if (MySettings.isFirstInstall(StartActivity.this)) {
                     startActivityAndFininsh(GuidePageActivity.class);
                     return;
                  }

                  
                  if (SwitchIMEActivity.isSelectedImme(StartActivity.this)
                        && SwitchIMEActivity.isActivatedImme(StartActivity.this)) {
                     if (!com.valrevia.base.Runtime.needLogin(getBaseContext())) {
                        startActivityAndFininsh(MainActivity.class);
                     } else
                        startActivityAndFininsh(LoginActivity.class);
                  } else
                     startActivityAndFininsh(SwitchIMEActivity.class);
               }
            });
         }
      };

      thread.start();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {

      // Back runs BaseActivity's clear() before the default handling closes this screen.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         clear();
      }

      return super.onKeyDown(keyCode, event);
   }
}
