/*
 * Holds one shared paint and item background for drawing candidate cells. getInstance creates the
 * single object on first use, init loads the background drawable, font size and text colour from
 * resources, and the draw methods then use that state. init must run before drawText, because the
 * context and paint stay null until then. release drops the shared instance, so the next
 * getInstance builds a new object that needs init again.
 */
package com.valrevia.wcl.candidate;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.valrevia.vericard.MySettings;
import com.valrevia.vericard.R;

public class CandidateDrawObject {

	private static CandidateDrawObject mInstance = null;
	private static int mPrimaryTextColor = 0xfff3f0e9;
	private static float sPaintFontSize = 0;
	private static int mDescent = 0;
	private Context context;
	private boolean isInit = false;
	private Drawable mFullWCLItemBg = null;
	private Paint mPaint = null;

	private CandidateDrawObject() {
	}
	
	public static CandidateDrawObject getInstance() {
		if (mInstance == null) {
			mInstance = new CandidateDrawObject();
		}
		return mInstance;
	}

	public void init(Context context) {
		this.context = context;
		Resources r = context.getResources();
		this.mFullWCLItemBg = r.getDrawable(R.drawable.zzz_fullwcl_itembg_x);
		// paint 的默认字号
		this.sPaintFontSize = r.getDimension(R.dimen.ZZZ_CV_PaintFontSize);
		this.mPrimaryTextColor = r.getColor(R.color.key_encrypt_text_color);
		// init paint
		this.mPaint = new Paint();
		this.mPaint.setColor(this.mPrimaryTextColor);
		this.mPaint.setAntiAlias(true);
		this.mPaint.setTextSize(this.sPaintFontSize);
		this.mPaint.setStrokeWidth(0);
		// Cast to whole pixels once the text size is set; drawText subtracts it so the glyphs, not
		// the baseline, sit in the middle of the rectangle.
		this.mDescent = (int)this.mPaint.descent();
		this.isInit = true;
	}
	
	public void release() {
		// Only the static reference is cleared; a caller still holding this object keeps its
		// paint, but isInit now reports false.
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
		// 可在此为每个候选项的格子填充色
	}

	/**
	 * 
	 * @param canvas
	 * @param w
	 * @param h
	 * @param ss
	 */
	public void DrawFullWCLItemBackground(Canvas canvas, int w, int h, int[] ss) {
		if (ss == null || this.mFullWCLItemBg == null) { return; }
		this.mFullWCLItemBg.setState(ss);
		// Bounds start at the origin, so the canvas must already be translated to the item's
		// top-left corner.
		this.mFullWCLItemBg.setBounds(0, 0, w, h);
		this.mFullWCLItemBg.draw(canvas);
	}
	
	public Rect getFullWCLItemBackgroundPadding() {
		return new Rect(0, 0, 0, 0);
	}

	/**
	 * 
	 * @param canvas
	 * @param text
	 * @param r
	 */
	public void drawText(Canvas canvas, String text, Rect r) {
		// The colour is picked from the encrypt setting on every call, so a change of setting
		// shows on the next draw without a new init.
		if (MySettings.isEncrypt(this.context)) {
			mPaint.setColor(this.context.getResources().getColor(R.color.key_encrypt_text_color));
		} else {
			mPaint.setColor(this.context.getResources().getColor(R.color.key_text_color));
		}
		// Example: top 0, bottom 100, text size 40, descent 10 gives (100 + 0 + 40 - 10) / 2 = 65;
		// the text starts at the rectangle's left edge.
		int baseline = (r.bottom + r.top + (int)mPaint.getTextSize() - mDescent) / 2;
		canvas.drawText(text, r.left, baseline, mPaint);
	}
	
	/**
	 * 
	 * @return
	 */
	public Paint getDefaultPaint() {
		return this.mPaint;
	}
}
