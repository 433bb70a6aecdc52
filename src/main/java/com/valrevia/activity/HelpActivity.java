package com.valrevia.activity;

import android.widget.TextView;

import com.andexert.library.RippleView;
import com.valrevia.base.BaseActivity;
import com.valrevia.vericard.R;

/**
 * 帮助界面
 */
public class HelpActivity extends BaseActivity {

	@Override
	public void initRoot() {
		super.initRoot();
		setContentView(R.layout.activity_statement);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.help_title);
		((TextView) findViewById(R.id.tvContent)).setText(R.string.help_content);
		((RippleView) findViewById(R.id.rvClose)).setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
			@Override
			public void onComplete(RippleView rippleView) {
				finish();
			}
		});
	}
}
