/*
 * Stand-in for Umeng share's com.umeng.socialize.weixin.view.WXCallbackActivity (not served), the screen
 * WeChat returns to after a share. No WeChat runs on this host: a plain activity.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
