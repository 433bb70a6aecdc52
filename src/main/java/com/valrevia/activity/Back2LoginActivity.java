/*
 * Shown when the session must go back to login. On creation it posts a theme switch with login set
 * to 1 on the default EventBus and clears the stored login state. The button or the back key then
 * leads to LoginActivity.
 */
package com.valrevia.activity;

import android.app.Activity;
import android.view.KeyEvent;

import com.andexert.library.RippleView;
import com.valrevia.base.BaseActivity;
import com.valrevia.vericard.R;
import com.valrevia.vericard.XFMIme;
import com.valrevia.view.RippleButton;

import de.greenrobot.event.EventBus;

public class Back2LoginActivity extends BaseActivity {
    private RippleButton rvNext;

    @Override
    public void initRoot() {
        super.initRoot();
        setContentView(R.layout.activity_back2login);
        XFMIme.SwitchTheme switchTheme = new XFMIme.SwitchTheme();
        switchTheme.login = 1;
        EventBus.getDefault().post(switchTheme);
        com.valrevia.base.Runtime.clearLoginState();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        rvNext = (RippleButton) findViewById(R.id.rvNext);
        rvNext.setBgRed();
        rvNext.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                clear();
                startActivity(LoginActivity.class);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does more than close this screen: every activity in the inherited activities list
        // is finished before LoginActivity starts. Returning true stops the default back handling
        // from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            for (Activity activity : activities) {
                activity.finish();
            }
            startActivity(LoginActivity.class);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
