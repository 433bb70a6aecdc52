/*
 * Shows the main menu after sign-in: six ripple entries each open another screen, and a badge on
 * the ivMsg view shows the static requestCount. On start, initData asks in one request for every
 * listed permission not yet granted. The EventBus subscription lives only between onResume and
 * onPause, and onResume also refreshes the badge directly so it is current even when no event has
 * arrived. Back sends the user to the home launcher instead of closing this screen, and activity
 * results are passed on to UMShareAPI.
 */
package com.valrevia.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.view.Gravity;
import android.view.KeyEvent;

import com.andexert.library.RippleView;
import com.jauker.widget.BadgeView;
import com.valrevia.base.BaseActivity;
import com.valrevia.entity.FriendRequestEntity;
import com.valrevia.vericard.R;
import com.umeng.socialize.UMShareAPI;
import com.zhy.autolayout.utils.AutoUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements RippleView.OnRippleCompleteListener {
    private RippleView rvHowToStartIme;
    private RippleView rvPersonInformationManage;
    private RippleView rvEncryptLinkmanInformationManage;
    private RippleView rvCommonSetting;
    private RippleView rvHelp;
    private RippleView rvAbout;
    private BadgeView badgeView;

    @Override
    public void initRoot() {
        super.initRoot();
        // The theme is set before setContentView so that the inflated layout uses it.
        setTheme(R.style.normal);
        setContentView(R.layout.activity_main);

    }

    @Override
    public void initWidget() {
        super.initWidget();
        rvHowToStartIme = (RippleView) findViewById(R.id.rvHowToStartIme);
        rvHowToStartIme.setOnRippleCompleteListener(this);
        rvPersonInformationManage = (RippleView) findViewById(R.id.rvPersonInformationManage);
        rvPersonInformationManage.setOnRippleCompleteListener(this);
        rvEncryptLinkmanInformationManage = (RippleView) findViewById(R.id.rvEncryptLinkmanInformationManage);
        rvEncryptLinkmanInformationManage.setOnRippleCompleteListener(this);
        rvCommonSetting = (RippleView) findViewById(R.id.rvCommonSetting);
        rvCommonSetting.setOnRippleCompleteListener(this);
        rvHelp = (RippleView) findViewById(R.id.rvHelp);
        rvHelp.setOnRippleCompleteListener(this);
        rvAbout = (RippleView) findViewById(R.id.rvAbout);
        rvAbout.setOnRippleCompleteListener(this);
        // The badge is created here but attached to ivMsg only in onEventMainThread.
        badgeView = new BadgeView(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because registration lasts only from onResume to onPause, FriendRequestEntity events
        // posted while this screen is in the background are not delivered; the direct call below
        // catches up from requestCount.
        EventBus.getDefault().register(this);
        // Called with null because the handler ignores its argument and reads only requestCount.
        onEventMainThread(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(FriendRequestEntity entity) {
        // The entity is never read; the count shown is whatever requestCount holds when the event
        // arrives or the screen resumes.
        badgeView.setTargetView(findViewById(R.id.ivMsg));
        badgeView.setBadgeGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        badgeView.setBadgeCount(requestCount);
        AutoUtils.auto(findViewById(R.id.ivMsg));
    }

    @Override
    public void initData() {
        super.initData();
        // Permissions are requested each time the screen is created, covering whatever is still
        // missing.
        permission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A request that was cancelled (empty results) is made again. A denial is not asked again
        // here; the next start of this screen asks for what is still missing.
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE && grantResults.length == 0) {
            permission();
        }
    }


    private void permission() {
        // Builds the list of permissions not yet granted, in a fixed order, so a single request
        // covers all of them.
        List<String> needCheckPermission = new ArrayList<>();
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PermissionChecker.PERMISSION_GRANTED) {
            needCheckPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PermissionChecker.PERMISSION_GRANTED) {
            needCheckPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA) != PermissionChecker.PERMISSION_GRANTED) {
            needCheckPermission.add(Manifest.permission.CAMERA);
        }
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PermissionChecker.PERMISSION_GRANTED) {
            needCheckPermission.add(Manifest.permission.RECORD_AUDIO);
        }
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PermissionChecker.PERMISSION_GRANTED) {
            needCheckPermission.add(Manifest.permission.READ_CONTACTS);
        }
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PermissionChecker.PERMISSION_GRANTED) {
            needCheckPermission.add(Manifest.permission.READ_PHONE_STATE);
        }
        // From Android 6 on, writing settings is granted only on the system's own screen, never by
        // this request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                && PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_SETTINGS) != PermissionChecker.PERMISSION_GRANTED) {
            needCheckPermission.add(Manifest.permission.WRITE_SETTINGS);
        }

        if (needCheckPermission.size() > 0) {
            // All missing permissions share WRITE_EXTERNAL_STORAGE_REQUEST_CODE, which
            // onRequestPermissionsResult checks; with nothing missing, no request is made and no
            // callback follows.
            ActivityCompat.requestPermissions(this, needCheckPermission.toArray(new String[needCheckPermission.size()]), WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        Intent intent;
        switch (rippleView.getId()) {
            case R.id.rvHowToStartIme:
                intent = new Intent(this, SwitchIMEActivity.class);
                intent.putExtra(SwitchIMEActivity.NOT_COMBACK, false);
                startActivity(intent);
                break;
            case R.id.rvPersonInformationManage:
                startActivity(PersonInformationActivity.class);
                break;
            case R.id.rvEncryptLinkmanInformationManage:
                startActivity(LinkmanListActivity.class);
                break;
            case R.id.rvCommonSetting:
                startActivity(SettingActivity.class);
                break;
            case R.id.rvHelp:
                startActivity(HelpActivity.class);
                break;
            case R.id.rvAbout:
                startActivity(AboutActivity.class);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back launches the home screen instead of closing this activity, and the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            // NEW_TASK is set because the launcher runs in its own task; this activity is not
            // finished, so the app's task stays in the background.
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UMShareAPI receives every result, whatever the request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            }
        }
    };

    /**
     * Static, so its value outlives any one MainActivity. It starts at 0, and onEventMainThread
     * reads it for the badge count.
     */
    public static int requestCount = 0;

    /**
     * Value 0 is the code permission() uses for its combined request.
     */
    public static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 0;
    public static final int ACCESS_COARSE_LOCATION_REQUEST_CODE = 1;
    public static final int READ_PHONE_STATE_REQUEST_CODE = 2;
    public static final int CAMERA_REQUEST_CODE = 3;
    public static final int RECORD_AUDIO_REQUEST_CODE = 4;
}
