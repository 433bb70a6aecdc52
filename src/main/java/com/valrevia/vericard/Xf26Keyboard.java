/*
 * Abstract keyboard that marks keys whose text holds certain punctuation as function keys and maps
 * no physical key at all.
 */
package com.valrevia.vericard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;
import android.view.KeyEvent;

public abstract class Xf26Keyboard extends AbstractMyKeyboard {
    public Xf26Keyboard(Context context, int layoutTemplateResId, int modeId) {
    	super(context, layoutTemplateResId, modeId);
    }
    
    // 含这些标点的按键按功能键处理
    @Override
    protected Keyboard.Key createKeyFromXml(Resources res, Keyboard.Row parent, int x, int y,
            XmlResourceParser parser) {
    	// The cast relies on the superclass building MyKeyBase keys. Keys without text are
    	// returned unchanged.
    	MyKeyBase key = (MyKeyBase) super.createKeyFromXml(res, parent, x, y, parser);
    	if (key.text != null) {
    		String text = key.text.toString();
    		if (text.contains("！") || text.contains("？") || text.contains("@") || text.contains("，") || text.contains("。")) {
    			key.mIsFuncKey = true;
    		}
    	}
    	return key;
    }
    
    @Override
    public int phyKeyToMyKey(int keyCode, KeyEvent keyEvent) throws NoSuchMyKeyException, PunctPhyKeyException {
        // Every key code is rejected, so callers must handle this exception for any physical key
        // on this keyboard.
        throw new NoSuchMyKeyException("keycode : " + keyCode + " doesn't have a defined MyKey");
    }
}
