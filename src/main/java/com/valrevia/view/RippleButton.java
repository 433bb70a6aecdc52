/*
 * A compound button that inflates view_ripplebutton into itself and keeps a RippleView for touch
 * feedback and a TextView for the label and its background. When the view comes from XML, styled
 * attributes set the label's text, color, size and background. Listeners are registered on the
 * inner RippleView, which first copies this view's id, so handlers that check the clicked view's
 * id see the outer button's id. The remaining setters pass straight through to the label or the
 * ripple.
 */
package com.valrevia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.valrevia.vericard.R;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.autolayout.utils.AutoUtils;

public class RippleButton extends RelativeLayout {
    private RippleView rippleView;
    private TextView btnText;
    private AutoRelativeLayout autoParent;

    public RippleView getRippleView() {
        return rippleView;
    }

    public void setRippleView(RippleView rippleView) {
        this.rippleView = rippleView;
    }

    public TextView getBtnText() {
        return btnText;
    }

    public void setBtnText(TextView btnText) {
        this.btnText = btnText;
    }

    public RippleButton(Context context) {
        super(context);
        // The constructor without attributes passes null, so no styled values are applied and the
        // layout's own defaults stay.
        initView(context, null);
    }

    public RippleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public RippleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_ripplebutton, this);
        rippleView = (RippleView) findViewById(R.id.rv);
        btnText = (TextView) findViewById(R.id.btnText);
        autoParent = (AutoRelativeLayout) findViewById(R.id.autoParent);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RippleButton);
            String btnStr = typedArray.getString(R.styleable.RippleButton_btnText);
            int btnTxtColor = typedArray.getColor(R.styleable.RippleButton_btnTextColor, Color.WHITE);
            // The size defaults to 20 when the attribute is missing, and the dimension is
            // truncated to an int.
            int btnTxtSize = (int) typedArray.getDimension(R.styleable.RippleButton_btnTextSize, 20);
            Drawable btnTxtBgDrawable = typedArray.getDrawable(R.styleable.RippleButton_btnBackground);
            typedArray.recycle();

            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            // The scaled size is divided by scaledDensity because setTextSize(float) takes sp; for
            // example, a scaled 40 with a scaledDensity of 2.0 gives 20 sp.
            btnText.setTextSize(AutoUtils.getPercentWidthSizeBigger(btnTxtSize) / dm.scaledDensity);
            btnText.setText(btnStr);
            btnText.setTextColor(btnTxtColor);
            // A missing background attribute yields null, which clears the label's background.
            btnText.setBackgroundDrawable(btnTxtBgDrawable);
        }
    }

    public void setOnRippleCompleteListener(RippleView.OnRippleCompleteListener onRippleCompleteListener) {
        // The id is copied at the moment the listener is set, so a setId on the button afterwards
        // is not carried over to the ripple.
        rippleView.setId(getId());
        rippleView.setOnRippleCompleteListener(onRippleCompleteListener);
    }

    /**
     * Overrides the layout's own click listener, so clicks arrive through the RippleView, and the
     * RippleView is the view the handler receives.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        rippleView.setId(getId());
        rippleView.setOnClickListener(l);
    }

    public void setBgGrey() {
        btnText.setBackgroundResource(R.drawable.bg_grey_btn_radius);
    }
    public void setBgRed() {
        btnText.setBackgroundResource(R.drawable.bg_red_btn_radius);
    }
    public void setBg(int resId) {
        btnText.setBackgroundResource(resId);
    }

    public void setRippleColor(int c) {
        rippleView.setRippleColor(c);
    }

    public void setTextColor(int c) {
        btnText.setTextColor(c);
    }
    public void setText(String str) {
        btnText.setText(str);
    }
    public void setText(int res) {
        btnText.setText(getResources().getText(res));
    }

    /**
     * Takes sp directly and skips the AutoUtils scaling that XML sizes get.
     */
    public void setTextSize(float s) {
        btnText.setTextSize(s);
    }

}
