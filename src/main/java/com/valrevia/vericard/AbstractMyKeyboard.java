/*
 * Base for the on-screen keyboards. It builds every XML key as a MyKeyBase carrying extra styling
 * attributes, resizes each key so rows and columns fill the screen width and the configured
 * keyboard height, and remembers the shift and enter keys. Shift handling has two layers:
 * updateShiftState swaps the shift key icon by a numeric state, while setShifted changes letter
 * case across keys, and reset drives both from MyDecoderService. setImeOptions restyles the enter
 * key for the editor's action, and subclasses supply the physical-key mapping and the layout
 * hooks.
 */
package com.valrevia.vericard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.valrevia.vericard.engine.MyDecoderService;
import com.valrevia.vericard.engine.MyKey;
import com.valrevia.vericard.util.Log;

import java.util.List;

/**
 * 界面中键盘的抽象基类
 *
 */
public abstract class AbstractMyKeyboard extends Keyboard {

    private final static String TAG = "AbstractMyKeyboard";

    private final static String defaultPackageName = "com.valrevia.vericard";
    private int xmlLayoutResId = -1;
    private int id;
    private int mKbType;
    /**
     * A Keyboard.Key with extra per-key styling read from the layout XML in createKeyFromXml: text
     * sizes, colors, normal and disabled background and icon, an enabled flag and a function-key
     * flag.
     */
    public static class MyKeyBase extends Keyboard.Key {

        /**
         * key 输出的文字
         */
        private String outputText;

        private int mKeyTextSize = 0;    // key 文字大小
        private int mLabelTextSize = 0;// 标签文字大小
        private Drawable mKeyBackground = null;//可用按键背景
        private Drawable mKeyIcon = null;//可用按键图标
        private boolean mEnabled = true;      // 是否可用
        private Drawable mKeyDisableBackground = null;//禁用按键背景
        private Drawable mKeyDisableIcon = null;//禁用按键图标
        
        public Drawable mLongPressIcon = null;
        /**
         * Defaults to white, but createKeyFromXml always overwrites it with the XML value or with
         * black.
         */
        private int mTextColor = Color.WHITE;              // key文字颜色
        
        private int tipTextColor = Color.GRAY;

        /**
         * Defaults to false; createKeyFromXml does not set it, so only code outside this class can
         * mark a function key.
         */
        public boolean mIsFuncKey = false; // 是否为功能键

        /**
         * @return the outputText
         */
        public String getOutputText() {
            return outputText;
        }

        /**
         * @param outputText the outputText to set
         */
        public void setOutputText(String outputText) {
            this.outputText = outputText;
        }

        /**
         * The base constructor reads the standard key attributes, such as codes, label and edge
         * flags, from the parser.
         */
        public MyKeyBase(Resources res, Row parent, int x, int y,
                XmlResourceParser parser) {
            super(res, parent, x, y, parser);
        }

        /**
         * @return the mTextColor
         */
        public int getTextColor() {
            return mTextColor;
        }

        /**
         * @param textColor the mTextColor to set
         */
        public void setTextColor(int textColor) {
            mTextColor = textColor;
        }


        /**
         * @return the tipTextColor
         */
        public int getTipTextColor() {
            return tipTextColor;
        }

        /**
         * @param tipTextColor the tipTextColor to set
         */
        public void setTipTextColor(int tipTextColor) {
            this.tipTextColor = tipTextColor;
        }

        @Override
        public void onReleased(boolean inside) {
            // Flips pressed like the base method but does not toggle on for sticky keys, so the
            // shift key's on flag is left to setShifted.
            this.pressed = !this.pressed;
        }

        /**
         * @return the keyTextSize
         */
        public int getKeyTextSize() {
            return mKeyTextSize;
        }

        /**
         * @param keyTextSize the keyTextSize to set
         */
        public void setKeyTextSize(int keyTextSize) {
            this.mKeyTextSize = keyTextSize;
        }

        /**
         * @return the mLabelTextSize
         */
        public int getLabelTextSize() {
            return mLabelTextSize;
        }

        /**
         * @param labelTextSize the mLabelTextSize to set
         */
        public void setLabelTextSize(int labelTextSize) {
            this.mLabelTextSize = labelTextSize;
        }

        /**
         * @return the mKeyBackground
         */
        public Drawable getKeyBackground() {
            return mKeyBackground;
        }

        /**
         * @param keyBackground the mKeyBackground to set
         */
        public void setKeyBackground(Drawable keyBackground) {
            mKeyBackground = keyBackground;
        }

        /**
         * @return the mKeyIcon
         */
        public Drawable getKeyIcon() {
            return mKeyIcon;
        }

        /**
         * @param keyIcon the mKeyIcon to set
         */
        public void setKeyIcon(Drawable keyIcon) {
            mKeyIcon = keyIcon;
        }

        /**
         * @return the mEnabled
         */
        public boolean getEnabled() {
            return mEnabled;
        }

        /**
         * @param Enabled the mEnabled to set
         */
        public void setEnabled(boolean Enabled) {
            mEnabled = Enabled;
        }

        /**
         * @return the mKeyDisableBackground
         */
        public Drawable getKeyDisableBackground() {
            return mKeyDisableBackground;
        }

        /**
         * @param keyDisableBackground the mKeyDisableBackground to set
         */
        public void setKeyDisableBackground(Drawable keyDisableBackground) {
            mKeyDisableBackground = keyDisableBackground;
        }

        /**
         * @return the mKeyDisableIcon
         */
        public Drawable getKeyDisableIcon() {
            return mKeyDisableIcon;
        }

        /**
         * @param keyDisableIcon the mKeyDisableIcon to set
         */
        public void setKeyDisableIcon(Drawable keyDisableIcon) {
            mKeyDisableIcon = keyDisableIcon;
        }

        /**
         * @return true if mIsFuncKey
         */
        public boolean isFuncKey() {
            return mIsFuncKey;
        }
    }

    /**
     * The last key with code KEY_ENTER seen while parsing; it stays null if the layout has none,
     * which makes setImeOptions do nothing.
     */
    private Key mEnterKey;
    /**
     * Set while the Keyboard constructor parses the layout. This field and the icon and enter
     * fields without initializers keep those values; adding an initializer such as = null would
     * wipe them after parsing.
     */
    protected MyKeyBase mMyShiftKey;

    // shift键的图标
    private Drawable mOldShiftIcon;
    private Drawable mShiftOnIcon;

    /**
     * Numeric shift state from the decoder service; only the value 1 selects the shift-on icon.
     */
    private int mShiftState = 0;
    /**
     * Case state reported by isShifted; it changes only through setShifted.
     */
    private boolean mMyShifted;

    /**
     * Keyboard's constructor parses the layout and calls createKeyFromXml before this body runs.
     * So mKbType and xmlLayoutResId are not yet set while keys are built, and subclass hooks must
     * not rely on subclass fields.
     */
    public AbstractMyKeyboard(Context context, int xmlLayoutResId, int kbType) {
        super(context, xmlLayoutResId);
        mKbType = kbType;
        this.xmlLayoutResId = xmlLayoutResId;
    }

    protected boolean showPreview() {
        return true;
    }

    protected boolean showLPreview() {
        return false;
    }

    protected boolean enableSwipe() {
        return false;
    }

    /**
     * getColCount and getRowCount set the grid that createKeyFromXml divides the screen by, 10
     * columns and 5 rows by default, and both are called during construction.
     */
    protected int getColCount(Resources res) {
        return 10;
    }

    protected int getRowCount(Resources res) {
        return 5;
    }

    /**
     * The default gives every key the average column width; the right-edge remainder is still
     * computed from the average, not from this result.
     */
    protected int getKeyWidth(Resources res, MyKeyBase key, int avgKeyWidth){
        return avgKeyWidth;
    }

    protected Rect getCoincidingRect(Resources res) {
        return null;
    }

    /**
     * Returning false makes setShifted change nothing and report no change.
     */
    protected boolean canShift() {
        return true;
    }


    /**
     * Called once per key by the base parser. It styles the key from XML, resizes it to the grid
     * and records the shift and enter keys, returning early for all other keys.
     */
    @Override
    protected Key createKeyFromXml(Resources res, Row parent, int x, int y,
            XmlResourceParser parser) {
        MyKeyBase key = new MyKeyBase(res, parent, x, y, parser);

        // Sizes pass through getFloat and are cast to int, so a fraction such as "50%p", parsed as
        // 0.5, becomes 0.
        key.setKeyTextSize((int)getFloat(res, parser, "keyTextSize", 0));
        key.setLabelTextSize((int)getFloat(res, parser, "labelTextSize", 0));
        key.setKeyBackground(getDrawable(res, parser, "keyBackground", null));
        key.setTextColor(getTextColor(res, parser, "textColor", Color.BLACK));
        key.setTipTextColor(getTextColor(res, parser, "tipTextColor", Color.GRAY));
        key.setKeyIcon(getDrawable(res, parser, "keyIcon", null));
        key.setKeyDisableBackground(getDrawable(res, parser, "keyDisableBackground", null));
        key.setKeyDisableIcon(getDrawable(res, parser, "keyDisableIcon", null));

        // 补充key的间距
        int xGap = res.getDimensionPixelSize(R.dimen.keyboard_key_xgap);
        int yGap = res.getDimensionPixelSize(R.dimen.keyboard_key_ygap);
        // The gaps are written onto the shared Row for every key, each time with the same
        // dimension values.
        parent.defaultHorizontalGap = xGap;
        parent.verticalGap = yGap;

        // 补充key的宽和高及调整
        DisplayMetrics metrics = res.getDisplayMetrics();    // 取得显示的参数
        // Height: the average is the total divided by the rows, keys in the bottom-edge row also
        // take the remainder, and yGap is then subtracted. With 803 px and 5 rows, keys get 160 px
        // and bottom keys 163 px, before the gap.
        int rawHeight = MySettings.getKbHeightPixels(res);

        // 补充key的高度（高单位像素精度,宽单位按键精度）
        int avgHeght = rawHeight / getRowCount(res);         // 按键的平均高度

        // 补齐按键高度，并扣掉yGap
        parent.defaultHeight = key.height = (((parent.rowEdgeFlags & EDGE_BOTTOM) != 0) ? avgHeght
                + (rawHeight - avgHeght * getRowCount(res)) : avgHeght) - yGap;

        // 补充key的宽度（宽单位像素精度）
        int rawWidth = metrics.widthPixels;                  // 得到未调整的键盘像素宽度
        // Width follows the same rule using the screen width: 1083 px over 10 columns gives 108 px
        // keys and 111 px for a right-edge key, each less xGap. The height and width also become
        // the row defaults.
        int avgWidth = rawWidth / getColCount(res);          // 按键的平均宽度
        int keyWidth = getKeyWidth(res, key, avgWidth);

        // 补齐最右按键的宽度，并扣掉xGap
        parent.defaultWidth = key.width = (((key.edgeFlags & EDGE_RIGHT) != 0) ? keyWidth
                        + (rawWidth - avgWidth * getColCount(res)) : keyWidth) - xGap;
        
        // Only codes[0] is checked. The shift key's XML icon is replaced by cap_icon_x, which
        // becomes the off icon that updateShiftState restores.
        if (key.codes[0] == MyKey.KEY_CAP) {            // shift键
            key.setKeyIcon(res.getDrawable(R.drawable.cap_icon_x));
            mMyShiftKey = key;
            mOldShiftIcon = mMyShiftKey.getKeyIcon();
            mShiftOnIcon = res.getDrawable(R.drawable.cap_on_icon);
        } else if (key.codes[0] == MyKey.KEY_ENTER) {     // 回车键
            mEnterKey = key;
        } else {
            // Ordinary keys return here, so the preview bounds below are set only for shift and
            // enter keys.
            return key;
        }

        if (key.iconPreview != null) {
            key.iconPreview.setBounds(0, 0,
                    key.iconPreview.getIntrinsicWidth(), key.iconPreview.getIntrinsicHeight());
        }
        return key;
    }


    /**
     * Reads attrName without a namespace as a resource reference; 0 means the attribute is missing
     * or is not a reference, and then the default is returned.
     */
    public static Drawable getDrawable(Resources res, XmlResourceParser parser, String attrName,
            Drawable aDefault) {
        int resId = parser.getAttributeResourceValue(null, attrName, 0);
        if (resId == 0) {
            return aDefault;
        }else{
            return res.getDrawable(resId);
        }
    }

    public static int getTextColor(Resources res, XmlResourceParser parser, String attrName,
            int aDefault) {
        int resId = parser.getAttributeResourceValue(null, attrName, 0);
        if (resId == 0) {
            return aDefault;
        }else{
            return res.getColor(resId);
        }
    }
    
    /**
     * Same lookup as getDrawable, returning the empty string when there is no reference.
     */
    public static String getText(Resources res, XmlResourceParser parser, String attrName) {
        int resId = parser.getAttributeResourceValue(null, attrName, 0);
        if (resId == 0) {
            return "";
        }else{
            return res.getString(resId);
        }
    }

    /**
     * Resource references resolve through getDimension in pixels. Literal values parse as floats,
     * a "%p" suffix divides by 100 ("25%p" gives 0.25), and unparsable text falls back to
     * aDefault.
     */
    private float getFloat(Resources res, XmlResourceParser parser, String name, float aDefault) {
        int resId = parser.getAttributeResourceValue(null, name, 0);
        if (resId == 0) {
            String val = parser.getAttributeValue(null, name);
            if (val == null) {
                return aDefault;
            }
            float value = aDefault;
            try {
                if(val.endsWith("%p") ){
                    val = val.substring(0, val.length() - 2);
                    value = Float.parseFloat(val) / 100;
                }else{
                    value = Float.parseFloat(val);
                }
            } catch (NumberFormatException nfe) {
            }
            return value;
        }else{
            return res.getDimension(resId);
        }
    }
    
    public int getXmlLayoutResId() {
    	return xmlLayoutResId;
    }
    
    public int getKbType() {
    	return mKbType;
    }

    public int getID() {
        return id;
    }
    
    
    /**
     * Icon first, then case: updateShiftState gets the raw state, and setShifted gets true for any
     * nonzero state.
     */
    public void reset(){
        updateShiftState(MyDecoderService.getShiftState());
        setShifted(MyDecoderService.getShiftState() != 0);
    }
    
    
    @Override
    public boolean setShifted(boolean shiftState) {

        if(Log.DEBUG) Log.d(TAG, "setShifted : "+shiftState);

        if (!canShift()) {
            return false;
        }

        List<Key> keyList = this.getKeys();
        // Rewrites key.text in place with the default locale on every call, even when the state is
        // unchanged, so mixed text such as "Ab" becomes "AB" and later "ab". Labels change only
        // when they are exactly one character long, so multi-letter labels keep their case.
        for(Key key : keyList){
            if(key.text != null){
                String text = key.text.toString();
                if(shiftState){
                    key.text = text.toUpperCase();
                }else {
                    key.text = text.toLowerCase();
                }
            }
            if(key.label != null && key.label.length() == 1){
                String label = key.label.toString();
                if(shiftState){
                    key.label = label.toUpperCase();
                }else {
                    key.label = label.toLowerCase();
                }

            }
        }
        if(mMyShiftKey != null){
            // The shift key's on flag follows the case state here, since MyKeyBase.onReleased
            // never toggles it.
            mMyShiftKey.on = shiftState;
        }
        // Returns true only when the case state actually changes, although the key text above was
        // rewritten either way.
        if (mMyShifted != shiftState) {
            mMyShifted = shiftState;
            return true;
        }
        return false;
    }
    
    
    @Override
    public boolean isShifted() {
        return mMyShifted;
    }
    

    
    public int getShiftState()
    {
        return mShiftState;
    }
    
    
    public void updateShiftState(int state) {
        mShiftState = state;

        // Only 1 shows the shift-on icon; 0 and every other value restore the icon saved at parse
        // time, even though reset still sets shifted for those nonzero values.
        if (mShiftState == 1) {
            if(mMyShiftKey != null){
                mMyShiftKey.setKeyIcon(mShiftOnIcon);
            }

        }
        else {
            if(mMyShiftKey != null){
                mMyShiftKey.setKeyIcon(mOldShiftIcon);
            }

        }

    }


    public void setImeOptions(Resources res, int options) {
        if (mEnterKey == null) {
            return;
        }

        mEnterKey.popupCharacters = null;
        mEnterKey.popupResId = 0;
        
        mEnterKey.text = null;

        // Masking keeps the action bits plus IME_FLAG_NO_ENTER_ACTION, so when that flag is set
        // the value matches no case and the enter key keeps its current icon; IME_ACTION_NONE and
        // unspecified actions also fall to default.
        switch (options&(EditorInfo.IME_MASK_ACTION|EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
            case EditorInfo.IME_ACTION_GO:
                mEnterKey.iconPreview = null;
                mEnterKey.icon = res.getDrawable(R.drawable.keyboard_return_x);
                break;
            // NEXT is the only action that also clears the label.
            case EditorInfo.IME_ACTION_NEXT:
                mEnterKey.iconPreview = null;
                mEnterKey.icon = res.getDrawable(R.drawable.keyboard_return_x);
                mEnterKey.label = null;
                break;
            case EditorInfo.IME_ACTION_SEARCH:
                mEnterKey.iconPreview = null;
                mEnterKey.icon = res.getDrawable(R.drawable.keyboard_return_x);
                break;
            case EditorInfo.IME_ACTION_SEND:
                mEnterKey.iconPreview = null;
                mEnterKey.icon = res.getDrawable(R.drawable.keyboard_return_x);
                break;
            case EditorInfo.IME_ACTION_DONE:
                mEnterKey.iconPreview = null;
                mEnterKey.icon = res.getDrawable(R.drawable.keyboard_return_x);
                break;
            default:
                break;
        }

        // Every action case sets iconPreview to null, so bounds are set only on the default path,
        // when a preview was kept.
        if (mEnterKey.iconPreview != null) {
            mEnterKey.iconPreview.setBounds(0, 0,
                    mEnterKey.iconPreview.getIntrinsicWidth(), mEnterKey.iconPreview.getIntrinsicHeight());
        }
    }
    
    
    
    
    
    /**
     * 将物理按键转换为本键盘的按键码
     * @param kev
     * @return the keyCode
     */
    public abstract int phyKeyToMyKey(int keyCode, KeyEvent kev) throws NoSuchMyKeyException, PunctPhyKeyException;

}
