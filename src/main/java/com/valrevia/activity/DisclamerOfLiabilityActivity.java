/*
 * Reuses the help screen and only swaps the title and body string ids.
 */
package com.valrevia.activity;

import com.valrevia.vericard.R;

/**
 * 使用须知（免责声明）界面
 */
public class DisclamerOfLiabilityActivity extends HelpActivity {

	public DisclamerOfLiabilityActivity() {
		// HelpActivity's field initializers run before this body, so these assignments replace the
		// help defaults before initWidget reads them.
		titleId = R.string.disclaimer_title;
		contentId = R.string.disclaimer_content;
	}
}
