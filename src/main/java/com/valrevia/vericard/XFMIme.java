package com.valrevia.vericard;

import android.inputmethodservice.InputMethodService;

/**
 * 输入法服务（键盘由键盘部分补全）；这里只有界面发给键盘的事件
 */
public class XFMIme extends InputMethodService {

	/**
	 * 切换安全主题，login 为 1 表示需要重新登录
	 */
	public static class SwitchTheme {
		public int login = -1;
	}

	/**
	 * 没有弹窗时回到选择联系人
	 */
	public static class SelectLinkman {
	}
}
