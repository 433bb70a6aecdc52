package com.valrevia.wcl;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * One entry in a candidate list: a text candidate, a divider or a button. It holds the measured
 * text size, the draw and touch rectangles, the drawable state set and the focus and press flags.
 */
public class CandidateItem {

	public static final int CAND_TYPE_STR = 0; // 表示候选项为一个单纯的字符串
	public static final int CAND_TYPE_DIVIDER = 1; // 表示候选项为一条分隔线
	public static final int CAND_TYPE_DROPDOWN_BTN = 2; // 表示候选项为&lt;显示全部候选符&gt;的按钮
	public static final int CAND_TYPE_ADDWORD_BTN = 3; // 表示候选项为<新词加入词库>的按钮
	public static final int CAND_TYPE_CLOSE_BTN = 4; // 表示候选项为<符号键盘收起>的按钮

	private String mStr = null; // 候选项的字符串，可以无，如线或按钮时
	private int mID = 0; // 候选项的ID
	private int textWidth = 0; // 此候选项文字显示的宽度（像素）
	private int textHeight = 0; // 此候选项文字显示的高度（像素）
	private boolean mVisible = false; // 此候选项是否可见
	private Rect drawRect = null; // 绘制区域矩形
	private Rect touchRect = null; // 触摸区域矩形
	private int[] stateSet = null;
	private boolean isTouchable = true;
	private int mType = CAND_TYPE_STR; // 此候选项类型（可为：候选词、线、按钮）
	private int lineInWCL = 0; // 此候选项所处于的第几行（基于0）
	private boolean isFocused = false;
	private boolean isPressed = false;
	
	public CandidateItem(String str, int id, int type) {
		mStr = str;
		this.mType = type;
		this.mID = id;
		// A divider starts visible and is never touchable. Every other type starts invisible and
		// touchable until the setters change it.
		if (this.mType == CandidateItem.CAND_TYPE_DIVIDER) {
			this.isTouchable =  false;
			this.mVisible = true;
		}
	}
	
	/**
	 * 计算候选项宽度以备使用
	 * @param p
	 */
	public void calWidth(Paint p) {
		// Measures on one line without wrapping, so the width can exceed any area. The height is
		// left unchanged.
		this.textWidth = (int)p.measureText(this.mStr);
	}
	
	/**
	 * 设置候选项计算宽度和高度以备使用
	 * @param p
	 * @param areaWidth
	 */
	public void calBounds(TextPaint p, int areaWidth) {
		// The text wraps at areaWidth, so textWidth becomes areaWidth rather than the text's own
		// width. The height grows with each wrapped line, plus 1 pixel of extra spacing per line.
		StaticLayout layout = new StaticLayout(this.mStr, p, areaWidth,	Layout.Alignment.ALIGN_NORMAL, 1, 1, true); // mSpacingMult=1, mSpacingAdd=1
		this.textWidth = layout.getWidth();
		this.textHeight = layout.getHeight();
	}
	
	/**
	 * 设置候选项的状态集
	 * @param ss
	 */
	public void setItemStateSet(int[] ss) {
		this.stateSet = ss;
	}
	
	/**
	 * 设置候选项的绘制区域
	 * @param r
	 */
	public void setDrawRect(Rect r) {
		this.drawRect = r;
	}
	
	/**
	 * 设置候选项的触摸区域
	 * @param r
	 */
	public void setTouchRect(Rect r) {
		this.touchRect = r;
	}
	
	/**
	 * 设置候选项的可见性
	 * @param isVisible
	 */
	public void setVisibility(boolean isVisible) {
		this.mVisible = isVisible;
	}
	
	/**
	 * 设置候选项的可触摸性
	 * @param isTouchable
	 */
	public void setTouchable(boolean isTouchable) {
		this.isTouchable = isTouchable;
	}
	
	/**
	 * 设置候选项的的 Focused 属性
	 * @param b
	 */
	public void setFocused(boolean b) {
		this.isFocused = b;
	}
	
	/**
	 * 设置候选项的的 Pressed 属性
	 * @param b
	 */
	public void setPressed(boolean b) {
		this.isPressed = b;
	}
	
	/**
	 * 设置候选项的的所处于的第几行
	 * @param l
	 */
	public void setLine(int l) {
		this.lineInWCL = l;
	}
	
	/**
	 * 获取候选项的字符串信息
	 * @return
	 */
	public String getStr() {
		return this.mStr;
	}
	
	/**
	 * 获取候选项的ID
	 * @return
	 */
	public int getID() {
		return this.mID;
	}
	
	/**
	 * 获取候选项的可见性
	 * @return
	 */
	public boolean isVisible() {
		return this.mVisible;
	}
	
	/**
	 * 此候选项是否被触摸到
	 * @param x
	 * @param y
	 * @return
	 */
	public boolean isTouched(int x, int y) {
		// A non-touchable item returns false without reading touchRect. A touchable item needs
		// setTouchRect called first.
		if (this.isTouchable 
			&& this.touchRect.contains(x, y)) {
				return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 获取此候选项的显示文本的测定宽度（像素，无穷大）
	 * @return
	 */
	public int getMeasureWidth() {
		return this.textWidth;
	}
	
	/**
	 * 获取此候选项的显示文本的测定高度（像素，可能由于宽度限制而超过一行的实际显示高度）
	 * @return
	 */
	public int getMeasureHeight() {
		return this.textHeight;
	}
	
	/**
	 * 获取此候选项的状态集
	 * @return
	 */
	public int[] getItemStateSet() {
		return this.stateSet;
	}
	
	/**
	 * 获取此候选项的绘制区域
	 * @return Rect
	 */
	public Rect getDrawRect() {
		return this.drawRect;
	}

	/**
	 * 取候选项的触摸区域的起始点横坐标
	 * @return int
	 */
	public int getX() {
		// These geometry getters read touchRect, not drawRect, so touchRect must be set before any
		// of them is called.
		return this.touchRect.left;
	}
	
	/**
	 * 取候选项的触摸区域的起始点纵坐标
	 * @return int
	 */
	public int getY() {
		return this.touchRect.top;
	}

	/**
	 * 取候选项的触摸区域的终点纵坐标
	 * @return int
	 */
	public int getBottom() {
		return this.touchRect.bottom;
	}
	
	/**
	 * 取候选项的触摸区域的宽度
	 * @return int
	 */
	public int getWidth() {
		return this.touchRect.right - this.touchRect.left;
	}

	/**
	 * 取候选项的触摸区域的矩形
	 * @return Rect
	 */
	public Rect getTouchRect() {
		return this.touchRect;
	}
	
	/**
	 * 取候选项的触摸区域的高度
	 * @return int
	 */
	public int getHeight() {
		return this.touchRect.bottom - this.touchRect.top;
	}

	/**
	 * 取此候选项的类型（是候选词、还是线、或按钮，是谁家的按钮）
	 * @return int
	 */
	public int getType() {
		return this.mType;
	}
	
	/**
	 * 当前候选项是否处于焦点状态
	 * @return boolean
	 */
	public boolean isFocused() {
		return this.isFocused;
	}
	
	/**
	 * 当前候选项是否处于触摸状态
	 * @return boolean
	 */
	public boolean isPressed() {
		return this.isPressed;
	}
	
	/**
	 * 当前候选项的所在行数
	 * @return int 
	 */
	public int getLine() {
		return this.lineInWCL;
	}
	
}
