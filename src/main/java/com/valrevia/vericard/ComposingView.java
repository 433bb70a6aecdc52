/*
 * Draws one composing string on a highlight background and sizes itself to fit it; the string
 * comes from MyDecoderService by the active index. onMeasure and set compute the same size. Height
 * is the font's top-to-bottom extent plus vertical padding. Width is the text width plus
 * horizontal padding plus a margin on each side, or zero when there is no text. set lets
 * ComposingPopupHandler get a measured size without a layout pass. onDraw lays the text out with
 * the same padding and margin.
 */
package com.valrevia.vericard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.valrevia.vericard.engine.MyDecoderService;
import com.valrevia.vericard.util.Log;

public class ComposingView extends View {
	private static final String TAG = "ComposingView";
	private static final int LEFT_RIGHT_MARGIN = 5;

	/**
	 * Chooses which composing string MyDecoderService returns; a new value only takes effect at
	 * the next measure, set or draw.
	 */
	private int mActiveIndex = 0;

	// drawable resources for hint text background
	private Drawable mHlDrawable;
	private int mStrColorHl;
	private int mFontSize;
	private Paint mPaint;
	private Paint.FontMetricsInt mFmi;

	public ComposingView(Context context, AttributeSet attrs) {
		super(context, attrs);

		Resources res = context.getResources();
		mHlDrawable = ContextCompat.getDrawable(context, R.drawable.composing_hl_bg);
		mStrColorHl = ContextCompat.getColor(context, R.color.key_text_color);
		mFontSize = res.getDimensionPixelSize(R.dimen.composing_height);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(mFontSize);
		// Font metrics are read once, after the text size is set; mFmi.top is negative, lying
		// above the baseline.
		mFmi = mPaint.getFontMetricsInt();

	}

	public void setActiveIndex(int activeIndex) {
		mActiveIndex = activeIndex;
	}

	/**
	 * Measure composing-window's size according to it's real text 
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (Log.DEBUG)
			Log.d(TAG, "onMeasure");

		String strComposing;
		float textWidth = 0;

		int heightPadding = getPaddingTop() + getPaddingBottom();
		// Height does not depend on the text, so an empty string still gets a full-height view.
		int measuredHeight = mFmi.bottom - mFmi.top + heightPadding;

		strComposing = MyDecoderService.getComposingString(mActiveIndex);
		if ((null != strComposing) && (0 != strComposing.length())) {
			if (Log.DEBUG)
				Log.d(TAG, "onMeasuer, composing receviced : "
						+ strComposing);

			int widthPadding = getPaddingLeft() + getPaddingRight();
			// Example: 4 px padding on each side and text measuring 100.4 px give 8 + 10 + 100.4 =
			// 118.4.
			textWidth = widthPadding + 2 * LEFT_RIGHT_MARGIN
					+ mPaint.measureText(strComposing, 0, strComposing.length());
		} else {
			if (Log.DEBUG)
				Log.d(TAG, "onMeasure, no composing to draw");
			textWidth = 0;
		}

		// Adding 0.5 before the int cast rounds to the nearest pixel: 118.4 becomes 118, and 118.6
		// becomes 119. The measure specs passed in are not consulted.
		setMeasuredDimension((int) (textWidth + 0.5f), measuredHeight);
	}

	/**
	 * Repeats the onMeasure computation so a caller can fix the measured size without a layout
	 * pass; the result comes only from the composing string, padding and font.
	 */
	public void set(int width, int height) {
		float textWidth = 0;
		
		int heightPadding = getPaddingTop() + getPaddingBottom();
		int measuredHeight = mFmi.bottom - mFmi.top + heightPadding;
				
		String strComposing = MyDecoderService.getComposingString(mActiveIndex);
		if ((null != strComposing) && (0 != strComposing.length())) {
			if (Log.DEBUG)
				Log.d(TAG, "onMeasuer, composing receviced : "
						+ strComposing);

			int widthPadding = getPaddingLeft() + getPaddingRight();
			textWidth = widthPadding + 2 * LEFT_RIGHT_MARGIN
					+ mPaint.measureText(strComposing, 0, strComposing.length());
		} else {
			if (Log.DEBUG)
				Log.d(TAG, "onMeasure, no composing to draw");
			textWidth = 0;
		}

		setMeasuredDimension((int) (textWidth + 0.5f), measuredHeight);

	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		if (Log.DEBUG)
			Log.d(TAG, "onDraw");

		float top = getPaddingTop();
		float x = getPaddingLeft() + LEFT_RIGHT_MARGIN;
		// Subtracting the negative mFmi.top puts the tallest glyph's top at the padding edge; with
		// paddingTop 2 and top -30, the baseline is at 32.
		float y = top - mFmi.top;

		mPaint.setColor(mStrColorHl);
		// The background fills the area inside the padding and is drawn first, so the text sits on
		// top of it.
		mHlDrawable.setBounds(getPaddingLeft(), getPaddingTop(), getWidth()
				- getPaddingRight(), getHeight() - getPaddingBottom());
		mHlDrawable.draw(canvas);

		String strToDraw = MyDecoderService.getComposingString(mActiveIndex);

		if (Log.DEBUG)
			Log.d(TAG, "to draw text ( " + strToDraw + ")");
		// strToDraw must not be null here, since calling length() on null throws
		// NullPointerException.
		canvas.drawText(strToDraw, 0, strToDraw.length(), x, y, mPaint);

	}
}
