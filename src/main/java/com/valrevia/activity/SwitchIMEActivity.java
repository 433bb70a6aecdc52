/*
 * Guides the user through two steps: enabling this app's keyboard in system settings, then picking
 * it as the current input method. onResume reads both states through isSelectedImme and
 * isActivatedImme. It makes the next step red and clickable, and greys a step that is done or not
 * yet reachable. After the picker opens, a timer calls onResume once a second until the keyboard
 * is the default. When both steps are done, the screen shows a success dialog and closes if
 * NOT_COMBACK was false; otherwise it waits one second and opens the main screen or login.
 */
package com.valrevia.activity;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrevia.base.BaseActivity;
import com.valrevia.vericard.R;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 输入法切换用户指导界面
 */
public class SwitchIMEActivity extends BaseActivity implements View.OnClickListener {

   private LinearLayout llStep1;
   private LinearLayout llStep2;
   private ImageView ivStep1;
   private ImageView ivStep2;
   private Timer timer;
   public static final String NOT_COMBACK="notComback";
   
   /**
    * Defaults to true, so a plain launch leads to the main or login screen rather than the success
    * dialog.
    */
   private boolean notComback = true;

   @Override
   public void initRoot() {

      super.initRoot();

      setContentView(R.layout.activity_how_start_ime);
      
      notComback = getIntent().getBooleanExtra(NOT_COMBACK, true);
   }

   @Override
   public void initWidget() {

      super.initWidget();

      llStep1 = (LinearLayout) findViewById(R.id.llStep1);
      llStep2 = (LinearLayout) findViewById(R.id.llStep2);

      ivStep1 = (ImageView) findViewById(R.id.ivStep1);
      ivStep2 = (ImageView) findViewById(R.id.ivStep2);
   }

   @Override
   public void initData() {

      super.initData();
   }

   @Override
   public void onClick(View view) {

      switch (view.getId()) {
         case R.id.llStep1:
            // Opens the system keyboard list, where the user enables this app's keyboard; onResume
            // re-checks when they return.
            startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
            break;
         case R.id.llStep2:
            InputMethodManager imm = (InputMethodManager) getApplicationContext()
                  .getSystemService(INPUT_METHOD_SERVICE);
            // The picker is a system dialog that does not pause this activity, so the timer below
            // polls every 1000 ms, starting at once, to notice the new choice.
            imm.showInputMethodPicker();
            // An earlier timer is cancelled, so repeated taps do not stack pollers.
            if (timer != null)
               timer.cancel();
            timer = new Timer();
            timer.schedule(new TimerTask() {

               @Override
               public void run() {

                  runOnUiThread(new Runnable() {

                     @Override
                     public void run() {

                        // Posted to the UI thread because onResume changes views.
                        onResume();
                     }
                  });
               }
            }, 0, 1000);
            break;
         default:
            break;
      }
   }

   @Override
   protected void onDestroy() {

      super.onDestroy();
      // Stops the poller, so it does not call onResume after the activity is gone.
      if (timer != null)
         timer.cancel();
   }

   /*
    * 根据输入法是否已启用、是否为默认输入法刷新步骤状态
    */
   @Override
   protected void onResume() {

      super.onResume();

      if (isSelectedImme(this)) {
         llStep1.setBackgroundResource(R.drawable.bg_grey_btn_big_radius);
         ivStep1.setImageResource(R.mipmap.icon_selected);

         if (isActivatedImme(this)) {
            // Both steps are done: step two loses its listener and the poller stops.
            llStep2.setOnClickListener(null);
            llStep2.setBackgroundResource(R.drawable.bg_grey_btn_big_radius);
            ivStep2.setImageResource(R.mipmap.icon_selected);
            if(timer!=null)
				timer.cancel();
            if(!notComback){
            	final DialogPlus dialogPlus = DialogPlus.newDialog(this)
                		.setContentHolder(new ViewHolder(R.layout.dialog_switch_ime_success))
                		.setGravity(Gravity.CENTER)
                		.setOnDismissListener(
                				new OnDismissListener() {
									
									@Override
									public void onDismiss(DialogPlus dialog) {
										finish();
									}
								})
                		.create();
                Button btnOk = (Button) dialogPlus.getHolderView().findViewById(R.id.btnOk);
                btnOk.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						dialogPlus.dismiss();
					}
				});
                dialogPlus.show();
                // Returning here keeps the delayed navigation below from also running; dismissing
                // the dialog finishes the screen.
                return;
            }
            // Waits one second off the main thread, so the finished state is visible before the
            // screen leaves.
            new Thread() {
               @Override
               public void run() {
                  try {
                     Thread.sleep(1000);
                  } catch (InterruptedException e) {
                     e.printStackTrace();
                  }
                  runOnUiThread(new Runnable() {

                     @Override
                     public void run() {
						if (!com.valrevia.base.Runtime.needLogin(getBaseContext())) {
							startActivityAndFininsh(MainActivity.class);
						} else
							startActivityAndFininsh(LoginActivity.class);
                     }
                  });
               }

            }.start();
         } else {
            // Step one is done but step two is not, so only step two is clickable.
            llStep2.setOnClickListener(this);
            llStep2.setBackgroundResource(R.drawable.bg_red_btn_big_radius);
            ivStep2.setImageResource(R.mipmap.btn_more);
         }
         llStep1.setOnClickListener(null);
      } else {
         // Neither step is done: step one is the only clickable step, and step two stays grey
         // until step one is done.
         llStep1.setBackgroundResource(R.drawable.bg_red_btn_big_radius);
         ivStep1.setImageResource(R.mipmap.btn_more);
         llStep1.setOnClickListener(this);

         llStep2.setBackgroundResource(R.drawable.bg_grey_btn_big_radius);
         ivStep2.setImageResource(R.mipmap.btn_more);
         llStep2.setOnClickListener(null);
      }
   }

   /**
    * 判断用户是否选择了本系统的输入法。
    */
   public static boolean isSelectedImme(Context context) {
      // Counts as enabled when any enabled input method has this app's package name; if none does,
      // the loop ends and false is returned.
      InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
      List<InputMethodInfo> infos = imm.getEnabledInputMethodList();
      for (InputMethodInfo info : infos) {
         if (context.getPackageName().equals(info.getPackageName()))
            return true;
      }
      return false;
   }

   /**
    * 判断当前系统输入法是否为本系统的输入法。
    */
   public static boolean isActivatedImme(Context context) {
      // The secure setting holds the current default keyboard's id; it is null-checked, then
      // matched against this package name by substring.
      String defaultInputMethod = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
      return defaultInputMethod != null && defaultInputMethod.contains(context.getPackageName());
   }

}
