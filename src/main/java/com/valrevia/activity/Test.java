/*
 * Shows the settings layout, setting it in onCreate instead of through the initRoot hook.
 */
package com.valrevia.activity;

import android.os.Bundle;

import com.valrevia.base.BaseActivity;
import com.valrevia.vericard.R;

public class Test extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_setting);
	}
}
