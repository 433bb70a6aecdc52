/*
 * Builds the handwriting keyboard from the handwrite XML layout, or from its safety variant, and
 * passes 26 to the superclass. It gives five rows in portrait and four otherwise, sizes keys by
 * code and orientation, flags function and punctuation keys while parsing, and maps no physical
 * key.
 */
package com.valrevia.vericard.handwrite;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.view.KeyEvent;

import com.valrevia.vericard.AbstractMyKeyboard;
import com.valrevia.vericard.NoSuchMyKeyException;
import com.valrevia.vericard.PunctPhyKeyException;
import com.valrevia.vericard.R;
import com.valrevia.vericard.engine.MyKey;

public class HwKeyboard extends AbstractMyKeyboard{

	public HwKeyboard(Context context) {
		super(context, R.xml.handwrite, 26);
	}
	
	/**
	 * The flag is not read; choosing this constructor is what selects the safety layout.
	 */
	public HwKeyboard(Context context,boolean isKbSafe) {
		super(context, R.xml.handwrite_safety, 26);
	}

	@Override
	protected int getRowCount(Resources resources) {
		switch (resources.getConfiguration().orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:  //横屏
			return 4;
		case Configuration.ORIENTATION_PORTRAIT:  //竖屏
			return 5;
		default:
			return 4;
		}
	}
	/**
	 * Portrait widths are multiples of defaultWidth, e.g. with 40, code 0 gets 340 and 4116 gets 120,
	 * and unlisted codes get 60. In landscape only 4115 is doubled and the rest get defaultWidth.
	 */
	@Override
	protected int getKeyWidth(Resources resources, MyKeyBase key, int defaultWidth){
		// Only the first code of a key decides its width.
		int code = key.codes[0];
		switch (resources.getConfiguration().orientation) {
		case Configuration.ORIENTATION_PORTRAIT:  //竖屏
			if (MyKey.KEY_ENTER == code ||
				MyKey.KEY_BACK == code) {
				// Integer math truncates here: a default width of 41 gives 61.
				return defaultWidth * 3 / 2;
			}else if(MyKey.KEY_SPACE == code) {
				return defaultWidth * 3;
			}else if (MyKey.KEY_MY26_HTC_MM123 == code) {
				return defaultWidth * 2;
			}else if(MyKey.KEY_MY26_HTC_SYMB == code) {
				return defaultWidth * 3 /2;
			}else if(MyKey.KEY_MY26_HTC_ENG == code) {
				return defaultWidth *2;
			}else if(0 == code) {
				return (int)(defaultWidth * 8.5);
			}
			return defaultWidth * 3 / 2;
		// Landscape and unknown orientations share this branch; every code except the back key
		// falls through to the default width.
		case Configuration.ORIENTATION_LANDSCAPE:  //横屏
		default:
			if (MyKey.KEY_BACK == code) {
				return defaultWidth * 2;
			}
			break;
		}
		
		return defaultWidth;
	}
	
	@Override
	protected boolean showLPreview(){
		return true;
	}
	
	@Override
	protected android.inputmethodservice.Keyboard.Key createKeyFromXml(
			Resources res, Row parent, int x, int y,
			XmlResourceParser parser) {
		 //开始创建Key
		MyKeyBase key = (MyKeyBase) super.createKeyFromXml(res, parent, x, y, parser);
		// function keys
		if(key.codes[0]==MyKey.KEY_MY26_HTC_123
				 || key.codes[0]==MyKey.KEY_MY26_HTC_ENG
			     || key.codes[0]==MyKey.KEY_MY26_HTC_MM123
			     || key.codes[0]==MyKey.KEY_MY26_HTC_SYMB
			     || key.codes[0]==MyKey.KEY_ENTER
				   ){
					 key.mIsFuncKey = true;
		}
		if(key.label!=null){
			String ts = key.label.toString();
			if(ts.contains(",") || ts.contains(".")|| ts.contains("，")|| ts.contains("。")){
				key.mIsFuncKey = true;
			}
		}
		if(key.text!=null){
			key.setOutputText(key.text.toString());
		}
		return key;
	}

	@Override
	public int phyKeyToMyKey(int keycode, KeyEvent event)
			throws NoSuchMyKeyException, PunctPhyKeyException {
		// Every physical key code is rejected, so no hardware key maps to a key here.
		throw new NoSuchMyKeyException("keycode : " + keycode
				+ " doesn't have a defined MyKey");	}

	@Override
	public void reset() {
	}

}
