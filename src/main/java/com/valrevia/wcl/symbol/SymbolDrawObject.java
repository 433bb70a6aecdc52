/*
 * Holds the shared paint and item background for drawing the symbol grid. getInstance creates the
 * single object on first use, and init fills it from resources. drawText and drawBorder reuse the
 * same paint, and each sets its colour from the encrypt setting and its style before drawing, so
 * they can be called in any order. release drops the shared instance, and a later getInstance
 * returns a new object that needs init again.
 */
package com.valrevia.wcl.symbol;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.valrevia.vericard.MySettings;
import com.valrevia.vericard.R;

public class SymbolDrawObject {

	private static SymbolDrawObject mInstance = null;
	/**
	 * Overwritten by init with the resource colour, and each draw call picks its colour again.
	 */
	private static int mPrimaryTextColor = Color.parseColor("#84898b");;
	private static float sPaintFontSize = 0;
	private static int mDescent = 0;
	private Context context;
	private boolean isInit = false;
	private Drawable mFullWCLItemBg = null;
	private Paint mPaint = null;

	private SymbolDrawObject() {
	}
	
	public static SymbolDrawObject getInstance() {
		if (mInstance == null) {
			mInstance = new SymbolDrawObject();
		}
		return mInstance;
	}

	public void init(Context context) {
		this.context = context;
		Resources r = context.getResources();
		this.mFullWCLItemBg = r.getDrawable(R.drawable.zzz_fullwcl_itembg_x);
		// paint 的默认字号
		this.sPaintFontSize = r.getDimension(R.dimen.SYMBOL_CV_PaintFontSize);
		this.mPrimaryTextColor = r.getColor(R.color.key_encrypt_text_color);
		// init paint
		this.mPaint = new Paint();
		this.mPaint.setColor(this.mPrimaryTextColor);
		this.mPaint.setAntiAlias(true);
		this.mPaint.setTextSize(this.sPaintFontSize);
		this.mPaint.setStrokeWidth(0);
		// Read after the text size is set, so the descent matches the size that drawText centres
		// with.
		this.mDescent = (int)this.mPaint.descent();
		this.isInit = true;
	}
	
	public void release() {
		mInstance = null;
		this.isInit = false;
	}
	
	public boolean isInit() {
		return this.isInit;
	}
	
	public Rect getCandidateViewBackgrounPadding() {
		return new Rect(0, 0, 0, 0);
	}

	public Rect getItemBackgroundPadding() {
		return new Rect(0, 0, 0, 0);
	}

	/**
	 * 
	 * @param canvas
	 * @param w
	 * @param h
	 */
	public void DrawCandidateViewBackgroung(Canvas canvas, int w, int h) {
	}

	/**
	 * 
	 * @param canvas
	 * @param w
	 * @param h
	 * @param ss
	 */
	public void DrawFullWCLItemBackground(Canvas canvas, int w, int h, int[] ss) {
		// Nothing is drawn without a state set or a background; bounds start at the origin, so the
		// canvas must already sit at the item's corner.
		if (ss == null || this.mFullWCLItemBg == null) { return; }
		this.mFullWCLItemBg.setState(ss);
		this.mFullWCLItemBg.setBounds(0, 0, w, h);
		this.mFullWCLItemBg.draw(canvas);
	}
	
	public Rect getFullWCLItemBackgroundPadding() {
		return new Rect(0, 0, 0, 0);
	}

	/**
	 * 绘制文本
	 * @param canvas
	 * @param text
	 * @param r
	 */
	public void drawText(Canvas canvas, String text, Rect r) {
		if (MySettings.isEncrypt(this.context)) {
			mPaint.setColor(this.context.getResources().getColor(R.color.key_encrypt_text_color));
		} else {
			mPaint.setColor(this.context.getResources().getColor(R.color.key_text_color));
		}
		// Centres the glyph height, size minus descent, in the rectangle: top 20, bottom 80, size
		// 30, descent 8 gives (80 + 20 + 30 - 8) / 2 = 61.
		int baseline = (r.bottom + r.top + (int)mPaint.getTextSize() - mDescent) / 2;
		// FILL is set here because drawBorder leaves the shared paint in STROKE style.
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawText(text, r.left, baseline, mPaint);
	}
	
	/**
	 * 绘制边框
	 * @param canvas
	 * @param r
	 */
	public void drawBorder(Canvas canvas, Rect r) {
		if (MySettings.isEncrypt(this.context)) {
			mPaint.setColor(this.context.getResources().getColor(R.color.key_encrypt_text_color));
		} else {
			mPaint.setColor(this.context.getResources().getColor(R.color.key_text_color));
		}
		// The stroke width was set to 0 in init, which Android draws as a one-pixel hairline.
		mPaint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(r, mPaint);
	}
	
	/**
	 * 
	 * @return
	 */
	public Paint getDefaultPaint() {
		return this.mPaint;
	}
}
