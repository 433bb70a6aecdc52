/*
 * Hosts the symbol picker: a row of tab buttons above a SymbolFullWCLView grid. Each tab loads a
 * backtick-separated symbol string into the grid. Picking a symbol records it as a favourite,
 * commits it through OnCandInfoActionListener and closes the picker; the close button also closes
 * it. init must run after the child views exist and before the other methods, since it finds every
 * child and stores the listener. initCandidateText opens the picker on the favourites followed by
 * English punctuation.
 */
package com.valrevia.wcl.symbol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valrevia.vericard.Listener.CandidateClickListener;
import com.valrevia.vericard.Listener.OnCandInfoActionListener;
import com.valrevia.vericard.MySettings;
import com.valrevia.vericard.R;

public class SymbolContainer extends LinearLayout implements View.OnClickListener ,CandidateClickListener{
	private LinearLayout mButtonContainer;//符号按钮
	private SymbolFullWCLView mSymbolFullWCL;//符号表
	private RadioButton mPunctBt, mPunctBtEng, mFaceBt, mMathBt, mNetBt;
	private Button mCloseBt;
	private RadioGroup mRadioGroup;
	private ImageView symbButtonContainerBg;
	
	/**
	 * Set by init; a close or symbol tap must not reach this view before then.
	 */
	private OnCandInfoActionListener mListener;
	// 英文标点
	private String mPunctAry = ".`,`?`!`:`/`@`···`“`”`;`'`~`(`)`<`>`*`&`["
				+ "`]`\\`#`$`%`^`_`+`-`=`{`}`|";
	// 中文标点
	private String mPunctAryChinese = "。`，`？`！`：`、`@`……`“”`；`‘’`~`.`-`_`（）`《》`<>`*`&`[]`【】`——`#`￥`%`·`+`=`｛｝`/`\\";
	/**
	 * Entries are split on the backtick, since setCandidateText passes "`" as the split pattern.
	 */
	private String mFaceAry = ":-)`:-(`^_^`-_-#`:-D`:-P`;-)`=-O`:-*`:O`B-)`:-$`:-!`:-["
				+ "`O:-)`:-\\`:'(`,-)`:-C`:-|`:-O`>:-<";
	private String mMathAry = "+`-`×`÷`±`·`∶`∴`∵`∷`⊙`∫`∮`∝`∞`∧`∨`º`¹`²`³`½`¾`¼`≠`≤`≥`≈`≡`≒`∥`＝`≦`≧`≌`∽`≮`≯`∑`∏`∪`∩`∈`⊿`⌒`√`∟`㏒`㏑`∠`⊥`％`‰`℅`°`℃`℉`′`″`〒`¤`○`µ`㎎`㎏`㎜`㎝`㎞`㎡`㏄`㏎`㏑`㏒`m`l`o`＄`￥`㏕`♂`♀";
	private String mNetAry = "www.`.com`.net`.org`wap.`:`_`.`/`@`https://`http://";

	public SymbolContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SymbolFullWCLView getSymbolFullWCL() {
		return this.mSymbolFullWCL;
	}
	
	public LinearLayout getButtonContainer() {
		return this.mButtonContainer;
	}
	
	/**
	 * Finds the children by ID, so the layout must already be inflated; grid taps and every tab
	 * and close button are routed back to this object.
	 */
	public void init(OnCandInfoActionListener l) {
		mListener = l;
		symbButtonContainerBg = (ImageView)findViewById(R.id.symbButtonContainerBg);
		mButtonContainer = (LinearLayout)findViewById(R.id.symbButtonContainer);
		// The background follows the encrypt setting here, and refresh sets it again.
		if (MySettings.isEncrypt(this.getContext())) {
			symbButtonContainerBg.setBackgroundResource(R.mipmap.symbol_bg_encrypt);
		} else {
			symbButtonContainerBg.setBackgroundResource(R.mipmap.symbol_bg);
		}
		mSymbolFullWCL = (SymbolFullWCLView) findViewById(R.id.symbol_fullwcl);
		mSymbolFullWCL.setOnItemClickListener(this);
		mPunctBt = (RadioButton) findViewById(R.id.symbol_Punct);
		mPunctBt.setOnClickListener(this);
		
		mPunctBtEng = (RadioButton) findViewById(R.id.symbol_Punct_eng);
		mPunctBtEng.setOnClickListener(this);
		
		mFaceBt = (RadioButton) findViewById(R.id.symbol_Face);
		mFaceBt.setOnClickListener(this);
		
		mMathBt = (RadioButton) findViewById(R.id.symbol_Math);
		mMathBt.setOnClickListener(this);
		
		mNetBt = (RadioButton) findViewById(R.id.symbol_Net);
		mNetBt.setOnClickListener(this);
		
		mCloseBt = (Button) findViewById(R.id.symbol_close);
		mCloseBt.setOnClickListener(this);
		
		mRadioGroup = (RadioGroup) findViewById(R.id.symbol_radio_group);
	}
	
	/**
	 * 刷新符号表
	 */
	public void refresh() {
		int color = 0;
		// Background and text colour both follow the encrypt setting, and the colour goes to all
		// six buttons, so one call restyles the whole tab row.
		if (MySettings.isEncrypt(this.getContext())) {
			symbButtonContainerBg.setBackgroundResource(R.mipmap.symbol_bg_encrypt);
			color = this.getContext().getResources().getColor(R.color.key_encrypt_text_color);
		} else {
			symbButtonContainerBg.setBackgroundResource(R.mipmap.symbol_bg);
			color = this.getContext().getResources().getColor(R.color.key_text_color);
		}
		this.mPunctBtEng.setTextColor(color);
		this.mPunctBt.setTextColor(color);
		this.mFaceBt.setTextColor(color);
		this.mMathBt.setTextColor(color);
		this.mNetBt.setTextColor(color);
		this.mCloseBt.setTextColor(color);
	}
	

	/**
	 * 符号表隐藏显示事件
	 */
	@Override
	public void onClick(View v) {
		// Each tab replaces the grid contents with its own set at page 0; the Chinese tab loads
		// the Chinese punctuation and the English tab the English one.
		if (v == mPunctBt) {
			setCandidateText(mPunctAryChinese, 0);
		} else if (v == mPunctBtEng) {
			setCandidateText(mPunctAry, 0);
		} else if (v == mFaceBt) {
			setCandidateText(mFaceAry, 0);
		} else if (v == mMathBt) {
			setCandidateText(mMathAry, 0);
		} else if (v == mNetBt) {
			setCandidateText(mNetAry, 0);
		} else if (v == mCloseBt) {
			mListener.doSymbolWCLClose();
		}
	}

	/**
	 * 符号项点击事件
	 */
	@Override
	public void onItemClick(String data) {
		//记载最近使用
		MySettings.addFavoritePunct(data);
		// The favourite is recorded before the commit, and the picker closes only after the text
		// has been sent.
		mListener.doCommitText(data);
		//收起符号表
		mListener.doSymbolWCLClose();
	}

	/**
	 * 显示符号表
	 * @param str 符号表字符串
	 * @param page 页面索引
	 */
	private void setCandidateText(String str, int page) {
		// The row count comes from a dimension resource read as whole pixels, and it is set on the
		// grid before the new text.
		int rows = this.getContext().getResources().getDimensionPixelSize(R.dimen.SYMBOL_IV_WCL_ROWS);
		mSymbolFullWCL.setVisibleLineCount(rows, page);
		mSymbolFullWCL.setCandidateText(str, "`");
	}
	
	/**
	 * 初始化符号表（显示最近使用数据）
	 * @param page 页面索引
	 */
	public void initCandidateText(int page) {
		// getFavoritePunct must not return null, since its length is read at once; favourites go
		// in front of the English punctuation so they appear first.
		String data = MySettings.getFavoritePunct();
		if (data.length() != 0) {
			setCandidateText(data + mPunctAry, page);
		} else {
			setCandidateText(mPunctAry, page);
		}
		// The tab of the current input method is checked without reloading the list loaded above
		// ("en" in its name checks the English tab). Only with no favourites does the Chinese tab
		// load its own set through onClick.
		mRadioGroup.clearCheck();
		if (MySettings.getCurrentSwitchIM().contains("en")) {
			mPunctBtEng.setChecked(true);
		} else if (data.length() != 0) {
			mPunctBt.setChecked(true);
		} else {
			mPunctBt.performClick();
		}
	}

	/**
	 * Taps by index are ignored here; symbols arrive as strings through onItemClick(String).
	 */
	@Override
	public void onItemClick(int position) {
	}
}
