/*
 * Fills the inherited titleId and contentId fields with the privacy title and privacy text string
 * resources.
 */
package com.valrevia.activity;

import com.valrevia.vericard.R;

/**
 * 隐私声明界面
 */
public class PrivacyStatementActivity extends HelpActivity {

	public PrivacyStatementActivity() {
		titleId = R.string.privacy_title;
		contentId = R.string.privacy_content;
	}
}
