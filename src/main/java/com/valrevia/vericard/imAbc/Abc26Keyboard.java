/*
 * Builds the 26-key English letter keyboard from the eng_abc_26 layout or from its safety variant,
 * always with four rows. While parsing, it flags the 123, MM, symbol and enter keys as function
 * keys and copies XML text into the output text. Key widths are set by code, and physical keys are
 * not mapped.
 */
package com.valrevia.vericard.imAbc;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.view.KeyEvent;

import com.valrevia.vericard.AbstractMyKeyboard;
import com.valrevia.vericard.NoSuchMyKeyException;
import com.valrevia.vericard.PunctPhyKeyException;
import com.valrevia.vericard.R;
import com.valrevia.vericard.engine.MyKey;

public class Abc26Keyboard extends AbstractMyKeyboard {

	public Abc26Keyboard(Context context) {
		super(context, R.xml.eng_abc_26,26);
	}

	 /**
	  * isSecurity is not read. This constructor only selects the safety layout.
	  */
	 public Abc26Keyboard(Context context, boolean isSecurity) {
			super(context,R.xml.eng_abc_26_safety,26);
		}

	@Override
	protected Key createKeyFromXml(Resources res, Row parent, int x, int y,
			XmlResourceParser parser) {
		// The cast requires the superclass to return a MyKeyBase.
		MyKeyBase key = (MyKeyBase) super.createKeyFromXml(res, parent, x, y,
				parser);
		 // function keys
		 if(key.codes[0]==MyKey.KEY_MY26_HTC_123
		 || key.codes[0]==MyKey.KEY_MY26_HTC_MM
		 || key.codes[0]==MyKey.KEY_MY26_HTC_SYMB
		 || key.codes[0]==MyKey.KEY_ENTER){
			key.mIsFuncKey = true;
		 }
		if (key.text != null) {
			key.setOutputText(key.text.toString());
		}
		return key;
	}

	/**
	 * With a default width of 40, the listed codes get 60, code 0 gets 20 and 4116 gets 80.
	 * Other codes use the superclass width.
	 */
	@Override
	protected int getKeyWidth(Resources resources, MyKeyBase key,
			int defaultWidth) {
		int code = key.codes[0];
		if(MyKey.KEY_ENTER==code || MyKey.KEY_BACK==code || MyKey.KEY_CAP==code || MyKey.KEY_MY26_HTC_SYMB==code){
			// Half widths truncate: a default of 41 gives 41 + 20 = 61 for the wider keys and 20
			// for code 0.
			return defaultWidth+defaultWidth/2;
		}else if(MyKey.KEY_MY26_HTC_123==code || MyKey.KEY_MY26_HTC_MM==code){
			return defaultWidth+defaultWidth/2;
		}else if(MyKey.KEY_ENCRYPT==code){
			return defaultWidth+defaultWidth/2;
		}else if(0==code){
			return defaultWidth/2;
		}else if(MyKey.KEY_SPACE==code){
			return defaultWidth*2;
		}
		return super.getKeyWidth(resources, key, defaultWidth);
	}

	@Override
	public int phyKeyToMyKey(int keycode, KeyEvent event)
			throws NoSuchMyKeyException, PunctPhyKeyException {
		// Each call throws, so no physical key code gets a key here.
		throw new NoSuchMyKeyException("keycode : " + keycode
				+ " doesn't have a defined MyKey");
	}

	@Override
	protected int getRowCount(Resources res) {
		return 4;
	}
}
