package com.valrevia.activity;

import android.widget.TextView;

import com.andexert.library.RippleView;
import com.valrevia.base.BaseActivity;
import com.valrevia.vericard.R;

/**
 * 使用须知（免责声明）界面
 */
public class DisclamerOfLiabilityActivity extends BaseActivity {

	@Override
	public void initRoot() {
		super.initRoot();
		setContentView(R.layout.activity_statement);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.disclaimer_title);
		((TextView) findViewById(R.id.tvContent)).setText(R.string.disclaimer_content);
		((RippleView) findViewById(R.id.rvClose)).setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
			@Override
			public void onComplete(RippleView rippleView) {
				finish();
			}
		});
	}
}
