/*
 * Shows a fixed text screen. initRoot sets the statement layout, and initWidget fills the title
 * and body from titleId and contentId and wires the close button. Subclasses change only the two
 * ids.
 */
package com.valrevia.activity;

import android.widget.TextView;

import com.andexert.library.RippleView;
import com.valrevia.base.BaseActivity;
import com.valrevia.vericard.R;

/**
 * 帮助界面
 */
public class HelpActivity extends BaseActivity {

	/** 标题和正文，声明类界面换成自己的文字 */
	protected int titleId = R.string.help_title;
	/**
	 * Must hold a string resource id, since setText(int) looks it up as a resource.
	 */
	protected int contentId = R.string.help_content;

	@Override
	public void initRoot() {
		super.initRoot();
		// The layout has to be set before initWidget's findViewById calls can find the views.
		setContentView(R.layout.activity_statement);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		((TextView) findViewById(R.id.tvTitle)).setText(titleId);
		((TextView) findViewById(R.id.tvContent)).setText(contentId);
		((RippleView) findViewById(R.id.rvClose)).setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
			@Override
			public void onComplete(RippleView rippleView) {
				// Runs once the ripple animation completes, not at the moment of the tap.
				finish();
			}
		});
	}
}
