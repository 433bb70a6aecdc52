/*
 * Lets the user turn vibration and key sound on or off, with each toggle writing straight into
 * MySettings. The toggles are set from the stored values after their listeners are attached.
 * Changes are written back with MySettings.writeBack each time the screen pauses.
 */
package com.valrevia.activity;

import com.andexert.library.RippleView;
import com.valrevia.base.BaseActivity;
import com.valrevia.vericard.MySettings;
import com.valrevia.vericard.R;
import com.zcw.togglebutton.XZToggleButton;

public class SettingActivity extends BaseActivity{

	private RippleView rvClose;
	private XZToggleButton tbSpock;
	private XZToggleButton tbAudio;
	
	@Override
	public void initRoot() {
		super.initRoot();
		
		setContentView(R.layout.activity_setting);
	}
	
	@Override
	public void initWidget() {
		super.initWidget();

		rvClose = (RippleView)findViewById(R.id.rvClose);
		rvClose.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
			
			@Override
			public void onComplete(RippleView rippleView) {
				finish();
			}
		});
		
		tbSpock = (XZToggleButton)findViewById(R.id.tbSpock);
		tbSpock.setOnToggleChanged(new XZToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				MySettings.setVibrate(on);
			}
		});
		
		tbAudio = (XZToggleButton)findViewById(R.id.tbAudio);
		tbAudio.setOnToggleChanged(new XZToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				MySettings.setKeySound(on);
			}
		});

		if(MySettings.getKeySound()){
			tbAudio.setToggleOn();
		}
		else{
			tbAudio.setToggleOff();
		}
		
		if(MySettings.getVibrate()){
			tbSpock.setToggleOn();
		}
		else{
			tbSpock.setToggleOff();
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Writing on pause keeps the changes made here whether the screen is closed or sent to the
		// background.
		MySettings.writeBack();
	}
}
