/*
 * Shows the about screen: the installed version name, links to a privacy statement and a share
 * sheet, a dialog that copies a service-account identifier and opens an external app, and a
 * website link. Ripple views report through onComplete once their animation ends, while the two
 * plain text links go through onClick. initRoot has to set the layout before initWidget runs,
 * because every findViewById lookup reads that content view. isIpReachable is a separate helper
 * that probes a host and reports the result by toast.
 */
package com.valrevia.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.valrevia.base.BaseActivity;
import com.valrevia.fragment.ShareFragment;
import com.valrevia.vericard.R;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.net.InetAddress;

public class AboutActivity extends BaseActivity implements RippleView.OnRippleCompleteListener, View.OnClickListener {
    private RippleView rvClose;
    private TextView tvVersion;
    private RippleView rvPrivacyStatement;
    private RippleView rvShare;
    private TextView tvThePublic;
    private TextView tvWebsite;

    @Override
    public void initRoot() {
        super.initRoot();
        setContentView(R.layout.activity_about);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        rvClose = (RippleView) findViewById(R.id.rvClose);
        rvClose.setOnRippleCompleteListener(this);
        tvVersion = (TextView) findViewById(R.id.tvVersion);

        try {
            // Looks up this app's own package with no flags; versionName comes from the manifest,
            // so a version name of 2.1 is shown as v2.1.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = packageInfo.versionName;
            tvVersion.setText("v" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the version text keeps whatever the layout gave it.
            e.printStackTrace();
        }
        rvPrivacyStatement = (RippleView) findViewById(R.id.rvPrivacyStatement);
        rvPrivacyStatement.setOnRippleCompleteListener(this);
        rvShare = (RippleView) findViewById(R.id.rvShare);
        rvShare.setOnRippleCompleteListener(this);
        tvThePublic = (TextView) findViewById(R.id.tvThePublic);
        tvThePublic.setOnClickListener(this);
        tvWebsite = (TextView) findViewById(R.id.tvWebsite);
        tvWebsite.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvThePublic:
                // A new dialog is built on each tap, and its buttons are wired before show so they
                // work as soon as it appears.
                final DialogPlus dialogPlus = DialogPlus.newDialog(this).
                        setContentHolder(new ViewHolder(R.layout.dialog_the_public))
                        .setGravity(Gravity.CENTER)
                        .create();
                Button btnCancel = (Button) dialogPlus.getHolderView().findViewById(R.id.btnCancel);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogPlus.dismiss();
                    }
                });
                final Button btnOk = (Button) dialogPlus.getHolderView().findViewById(R.id.btnOk);
                TextView tvContent = (TextView) dialogPlus.getHolderView().findViewById(R.id.tvContent);
                // Fills the placeholder in the attentionGuomin format string with the fixed
                // service-name text.
                tvContent.setText(String.format(getResources().getString(R.string.attentionGuomin),"\u5b98\u65b9\u670d\u52a1\u53f7(vendor_svc)"));
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogPlus.dismiss();
                        //获取剪贴板对象
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // The identifier is put on the clipboard before the launch, so the user
                        // can still paste it by hand if the launch below fails.
                        cm.setText("vendor_svc");
                        Intent intent = new Intent();
                        // 打开微信
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                        intent.setComponent(cmp);
                        // Any failure, such as the target app not being installed, is swallowed;
                        // by then the dialog is dismissed and the clipboard is already set.
                        try {
                            startActivity(intent);
                        } catch (Exception ignored) {
                        }
                    }
                });
                dialogPlus.show();
                break;
            case R.id.tvWebsite:
                Intent intent = new Intent();
                intent.setData(Uri.parse("http://www.vendor.example"));//Url 就是你要打开的网址
                intent.setAction(Intent.ACTION_VIEW);
                this.startActivity(intent); //启动浏览器
                break;
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Dispatch on the view id; ids that are not listed do nothing.
        switch (rippleView.getId()) {
            case R.id.rvClose:
                finish();
                break;
            case R.id.rvPrivacyStatement:
                startActivity(PrivacyStatementActivity.class);
                break;
            case R.id.rvShare:
                // A new ShareFragment is created on each tap and shown with the tag share through
                // the support fragment manager.
                ShareFragment shareFragment = new ShareFragment();
                shareFragment.show(getSupportFragmentManager(), "share");
                break;
        }
    }

    /**
     * Resolves ip, which may be a literal address or a host name, then waits up to 3000 ms on
     * isReachable. Reachable returns true; an unreachable host or any exception, including a
     * failed lookup, returns false. Each outcome shows a long toast, and the calling thread blocks
     * for both the lookup and the probe.
     */
    public boolean isIpReachable(String ip) {
        try {
            InetAddress address = InetAddress.getByName(ip);
            if (address.isReachable(3000)) {
                Toast.makeText(getApplicationContext(), "ip: " + ip + " is reachable!",
                        Toast.LENGTH_LONG).show();
                return true;
            } else {
                Toast.makeText(getApplicationContext(), "ip: " + ip + " is not reachable!",
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "ip: " + ip + " is not reachable!",
                    Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
        return false;
    }
}
