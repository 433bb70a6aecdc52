/*
 * Draws a composite of up to three optional layers, stacked in the order outer, multiply, front,
 * all given the same bounds and alpha. The middle layer is drawn only while the public mIsDown
 * flag is set. It is tinted by a MULTIPLY color filter unless enableMutiplyColor(false) was
 * called. mIsDown is not derived from drawable state here, so callers must set it. Size and
 * padding come from the layers rather than from this drawable.
 */
package com.valrevia.wcl.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

public class DimDrawable extends Drawable
{
    public static final int MODE_BRIGHT_BACKGROUND = 0;
    public static final int MODE_DARK_BACKGROUND = 1;
    public static final int MODE_BRIGHT_FULL_BACKGROUND = 2;

    public boolean mInit = false;
    public boolean mIsDown = false;
    public boolean mIsMove = false;

    protected boolean bApplyMutiplyColor = true;

    private int mDrawableAlpha = 255;
    private int mDrawableDisableAlpha = 0x66;

    private Drawable mOuterDrawable;
    private Drawable mMutiplyDrawable;
    private Drawable mFrontDrawable;
    protected View mView = null;
    private int mColor ;
    private PorterDuffColorFilter mPorterDuffColorFilter;

    /**
     * A resource id of 0 leaves that layer null. Every method skips null layers, and with all
     * three null the drawable draws nothing and reports a size of 0 by 0.
     */
    public DimDrawable(Context context, int outer, int mask, int front) {
        Resources res = context.getResources();
        if (outer != 0) {
            mOuterDrawable = res.getDrawable(outer);
        }
        if (mask != 0) {
            mMutiplyDrawable = res.getDrawable(mask);
        }
        if (front != 0) {
            mFrontDrawable = res.getDrawable(front);
        }

        // Default tint; setMultiplyColor replaces both the color and the filter.
        mColor = 0xff87dc00;
        mPorterDuffColorFilter = new PorterDuffColorFilter(mColor,
                PorterDuff.Mode.MULTIPLY);
    }

    public DimDrawable(Context context, Drawable outer, Drawable mask, Drawable front) {

        mOuterDrawable = outer;
        mMutiplyDrawable = mask;
        mFrontDrawable = front;

        mColor = 0xff87dc00;
        mPorterDuffColorFilter = new PorterDuffColorFilter(mColor,
                PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void draw(Canvas canvas) {
        if (mOuterDrawable != null) {
            mOuterDrawable.draw(canvas);
        }
        if (mMutiplyDrawable != null) {
            if (mIsDown) {
            	if (bApplyMutiplyColor) {
            		mMutiplyDrawable.setColorFilter(mPorterDuffColorFilter);
            	}
                mMutiplyDrawable.draw(canvas);

            } else {
            	// While up, the layer is skipped and its filter removed, so a later press with
            	// tinting disabled draws it untinted.
            	mMutiplyDrawable.clearColorFilter();
            }
        }
        if (mFrontDrawable != null) {
            mFrontDrawable.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Stored so that setEnableAlpha can restore it after setDisableAlpha.
        mDrawableAlpha = alpha;

        if (mOuterDrawable != null) {
            mOuterDrawable.setAlpha(mDrawableAlpha);
        }
        if (mMutiplyDrawable != null) {
            mMutiplyDrawable.setAlpha(mDrawableAlpha);
        }
        if (mFrontDrawable != null) {
            mFrontDrawable.setAlpha(mDrawableAlpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if (mOuterDrawable != null) {
            mOuterDrawable.setBounds(bounds);
        }
        if (mMutiplyDrawable != null) {
            mMutiplyDrawable.setBounds(bounds);
        }
        if (mFrontDrawable != null) {
            mFrontDrawable.setBounds(bounds);
        }
    }

    @Override
    protected boolean onStateChange(int[] state) {
        return super.onStateChange(state);
    }

    @Override
    public int getIntrinsicWidth() {
        // Takes the first non-null layer in the order outer, multiply, front, so the layer drawn
        // underneath decides the size.
        if (mOuterDrawable != null) {
            return mOuterDrawable.getIntrinsicWidth();
        } else if (mMutiplyDrawable != null) {
            return mMutiplyDrawable.getIntrinsicWidth();
        } else if (mFrontDrawable != null) {
            return mFrontDrawable.getIntrinsicWidth();
        }
        return 0;
    }
    
    public void enableMutiplyColor(boolean enable) {
    	bApplyMutiplyColor = enable;
    }

    @Override
    public int getIntrinsicHeight() {
        if (mOuterDrawable != null) {
            return mOuterDrawable.getIntrinsicHeight();
        } else if (mMutiplyDrawable != null) {
            return mMutiplyDrawable.getIntrinsicHeight();
        } else if (mFrontDrawable != null) {
            return mFrontDrawable.getIntrinsicHeight();
        }
        return 0;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    Drawable getMutiplyDrawable() {
        return mMutiplyDrawable;
    }

    @Override
    public boolean getPadding (Rect padding) {

    	// Returns true whenever a front layer exists, whatever padding it reports; the outer and
    	// multiply layers never contribute padding.
    	if (mFrontDrawable != null) {
    		mFrontDrawable.getPadding(padding);
            return true;
    	}
    	return false;
    }

    void setEnableAlpha() {
        if (mOuterDrawable != null) {
            mOuterDrawable.setAlpha(mDrawableAlpha);
        }
        if (mMutiplyDrawable != null) {
            mMutiplyDrawable.setAlpha(mDrawableAlpha);
        }
        if (mFrontDrawable != null) {
            mFrontDrawable.setAlpha(mDrawableAlpha);
        }
    }

    /**
     * Applies the fixed disabled alpha without touching mDrawableAlpha, so setEnableAlpha returns
     * to the last value passed to setAlpha.
     */
    void setDisableAlpha() {
        if (mOuterDrawable != null) {
            mOuterDrawable.setAlpha(mDrawableDisableAlpha);
        }
        if (mMutiplyDrawable != null) {
            mMutiplyDrawable.setAlpha(mDrawableDisableAlpha);
        }
        if (mFrontDrawable != null) {
            mFrontDrawable.setAlpha(mDrawableDisableAlpha);
        }
    }

    /**
     * Passes the bounds straight to the layers without calling super, so this drawable's own
     * bounds are not recorded by this call and onBoundsChange does not run from it.
     */
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        if (mOuterDrawable != null) {
            mOuterDrawable.setBounds(left, top, right, bottom);
        }
        if (mMutiplyDrawable != null) {
            mMutiplyDrawable.setBounds(left, top, right, bottom);
        }
        if (mFrontDrawable != null) {
            mFrontDrawable.setBounds(left, top, right, bottom);
        }
    }

    /**
     * Builds a new filter object, which reaches the multiply layer at the next draw while mIsDown
     * is set and tinting is enabled.
     */
    public void setMultiplyColor(int color){
        mColor = color;
        mPorterDuffColorFilter = new PorterDuffColorFilter(mColor, PorterDuff.Mode.MULTIPLY);
    }
}
