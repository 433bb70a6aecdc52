/*
 * Shows the settings screen and copies its widget states into MySettings. onCreate builds the
 * screen, takes a MySettings reference before filling the widgets from it, and starts the decoder
 * engine if it is not running yet; onDestroy gives the reference back. The range, width and
 * keyboard-type widgets report changes through onPreferenceChange, which syncs values and queues a
 * summary refresh on mHandler. The remaining three check boxes are read only when onPause syncs
 * every widget and calls writeBack.
 */
package com.valrevia.vericard;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.valrevia.vericard.config.SeekBarPreference;
import com.valrevia.vericard.engine.MyDecoderService;
import com.valrevia.vericard.engine.WWMMI;
import com.valrevia.vericard.lang.InputMode;
import com.valrevia.vericard.lang.LanguageManager;
import com.valrevia.vericard.util.Log;

public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	private static String TAG = "SettingsActivity";
	
    private CheckBoxPreference mKeySoundPref;
    private CheckBoxPreference mVibratePref;
    private CheckBoxPreference mKeyAssePref;
    private ListPreference mKeyboardTypePref;
    private SeekBarPreference mHWWidthPref;
    private CheckBoxPreference mHwCnPref;
    private CheckBoxPreference mHwEnPref;
    private CheckBoxPreference mHwSymbPref;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings); 
        
        PreferenceScreen screen = this.getPreferenceScreen();
        mKeySoundPref = (CheckBoxPreference) screen.findPreference(getString(R.string.setting_sound_key));
        mVibratePref = (CheckBoxPreference) screen.findPreference(getString(R.string.setting_vibrate_key));
        mKeyAssePref = (CheckBoxPreference) screen.findPreference(getString(R.string.setting_asse_key));
        mKeyboardTypePref = (ListPreference) screen.findPreference(getString(R.string.setting_kbtype_key));
        mHWWidthPref = (SeekBarPreference) screen.findPreference(getString(R.string.setting_handwrite_width_key)); 
        mHwCnPref = (CheckBoxPreference) screen.findPreference("setting_hwrange_cn_key");
        mHwEnPref = (CheckBoxPreference) screen.findPreference("setting_hwrange_abc_key");
        mHwSymbPref = (CheckBoxPreference) screen.findPreference("setting_hwrange_symb_key");

        // Only these five widgets report changes as they happen; the other three check boxes are
        // copied across in onPause.
        mHwCnPref.setOnPreferenceChangeListener(this);
        mHwEnPref.setOnPreferenceChangeListener(this);
        mHwSymbPref.setOnPreferenceChangeListener(this);
        mHWWidthPref.setOnPreferenceChangeListener(this);
        mKeyboardTypePref.setOnPreferenceChangeListener(this);
        
        // The message is handled after onCreate returns, by which point updateWidgets has set the
        // values the summaries display.
        mHandler.sendMessage(mHandler.obtainMessage());
        
        // Must come before updateWidgets, whose MySettings getters read the preferences this call
        // stores.
        MySettings.getInstance(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()), getApplicationContext().getResources());
        updateWidgets();
        
        LanguageManager.createUserDir();
        if (!MyDecoderService.isInited()) {
	        // A failed start is only logged, and the screen still opens.
	        if (!MyDecoderService.initEngine(this, WWMMI.SL_Chinese, InputMode.Chn_PY, MySettings.getKeyboardType())) {
				if (Log.ERROR) {
					Log.e(TAG, "MyDecoderService.initEngine() failed");
				}
	        }
        }
    }
	
	@Override
	protected void onResume() {
		if (Log.DEBUG) {
			Log.d(TAG, "onResume()");
		}
		super.onResume();
	}
	
	@Override
    protected void onDestroy() {
		// Pairs with the getInstance call in onCreate so the reference count returns to its
		// earlier value.
		MySettings.releaseInstance();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (Log.DEBUG) {
			Log.d(TAG, "onPause()");
		}
		super.onPause();
		// With null arguments, every check box is taken as it currently stands, and writeBack then
		// commits the values that only memory held.
		updateSettingValue(null, null);
		MySettings.writeBack();
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs after onPreferenceChange returns and any new value is stored, so the
			// summaries show the updated entry.
			mKeyboardTypePref.setSummary(mKeyboardTypePref.getEntry());
			mHWWidthPref.setSummary(String.valueOf(mHWWidthPref.getValue()) + "/100");
		}
	};

	/**
	 * Returning false rejects the change and leaves the widget as it was. Example: with English
	 * and symbols off, unchecking Chinese returns false, so Chinese stays checked.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (Log.DEBUG) {
			Log.d(TAG, "onPreferenceChange, preference key is " + preference.getKey() + ", new value is " + newValue);
		}
		updateSettingValue(preference, newValue);
		mHandler.sendMessage(mHandler.obtainMessage());
		// 中文是最后一个选中的识别范围时不接受取消，它保持updateSettingValue重新选中的状态
		return preference != mHwCnPref || !String.valueOf(newValue).equals("false")
				|| mHwEnPref.isChecked() || mHwSymbPref.isChecked();
	}
	
	private void updateWidgets() {
		if (Log.DEBUG) {
			Log.d(TAG, "updateWidgets");
		}
		
    	mKeySoundPref.setChecked(MySettings.getKeySound());
    	mVibratePref.setChecked(MySettings.getVibrate());
    	mKeyAssePref.setChecked(MySettings.getAsseOpen());
    	// The list stores its value as a decimal string, so the int is formatted here and parsed
    	// back in updateSettingValue.
    	mKeyboardTypePref.setValue(String.format("%d", MySettings.getKeyboardType()));
    	mHwCnPref.setChecked(MySettings.getHwRangeCn());
    	mHwEnPref.setChecked(MySettings.getHwRangeEn());
    	mHwSymbPref.setChecked(MySettings.getHwRangeSymb());
    	mHWWidthPref.setValue(MySettings.getHWWidth());
	}
	
	private void updateSettingValue(Preference preference, Object newValue) {
    	MySettings.setKeySound(mKeySoundPref.isChecked());
    	MySettings.setVibrate(mVibratePref.isChecked());
    	MySettings.setAsseOpen(mKeyAssePref.isChecked());
    	MySettings.setKeyboardType(Integer.parseInt(mKeyboardTypePref.getValue()));
    	// With null input, newval is the string "null", so the forcing branch below never fires
    	// from onPause.
    	String newval = String.valueOf(newValue);
    	// 至少保留一个手写识别范围
    	if (!mHwCnPref.isChecked() || (preference == mHwCnPref && newval.equals("false"))) {
    		if (!mHwEnPref.isChecked() || (preference == mHwEnPref && newval.equals("false"))) {
    			if (!mHwSymbPref.isChecked() || (preference == mHwSymbPref && newval.equals("false"))) {
    				if (newval.equals("false")) {
    					mHwCnPref.setChecked(true);
    					Toast.makeText(this, "最少选择一个识别范围！", Toast.LENGTH_LONG).show();
    				}
    			}
    		}
    	}
    	// These write the boxes' current states. A box changed by the event being handled still
    	// reports its old state here, and onPause later copies the final one.
    	MySettings.setHwRangeCn(mHwCnPref.isChecked());
    	MySettings.setHwRangeEn(mHwEnPref.isChecked());
    	MySettings.setHwRangeSymb(mHwSymbPref.isChecked());
    	MySettings.setHWWidth(mHWWidthPref.getValue());
    }
}
