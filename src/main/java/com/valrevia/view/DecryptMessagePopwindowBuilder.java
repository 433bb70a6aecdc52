/*
 * Assembles a message popup. The constructor inflates the layout, looks up its views and makes the
 * message area copy its text on a long press. The setters fill in the message, the tip title and
 * an optional extra section. The addButton overloads inflate button views into btnViews without
 * attaching them. buildAndShow lays out the buttons and opens a screen-wide CommonPopWindow
 * through its Builder, which first closes other registered popups. dismiss closes the popup this
 * builder opened.
 */
package com.valrevia.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.valrevia.vericard.MySettings;
import com.valrevia.vericard.R;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class DecryptMessagePopwindowBuilder {
    private TextView txtMessage;
    private TextView txtAdditionalMessage;
    private AutoLinearLayout llAdditionalMessage;
    private View parent;
    private View container;
    /**
     * Filled in the constructor from the parent's display, and used for both the popup width and
     * the button widths.
     */
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    private AutoLinearLayout llBtnContainer;
    private CommonPopWindow commonPopWindow;
    /**
     * Button views wait here in the order they were added until buildAndShow puts them into
     * llBtnContainer.
     */
    private List<View> btnViews = new ArrayList<>();
    private TextView tvTitle;
    private ImageView ivTriangle;

    public DecryptMessagePopwindowBuilder(View parent) {
        this.parent = parent;
        WindowManager wm = (WindowManager) parent.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // Inflated without a root, so the view is not attached anywhere until the popup window
        // takes it as its content.
        container = View.inflate(parent.getContext(), R.layout.popwindow_show_decrypt_message, null);
        txtMessage = (TextView) container.findViewById(R.id.txtMessage);
        tvTitle = (TextView) container.findViewById(R.id.tvTitle);
        ivTriangle = (ImageView) container.findViewById(R.id.ivTriangle);
        AutoLinearLayout alEncryptContainer = (AutoLinearLayout) container.findViewById(R.id.alEncryptContainer);
        alEncryptContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) v
                        .getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                clipboard.setText(txtMessage.getText().toString().trim());

                Toast.makeText(v.getContext(),v.getContext().getResources().getString(R.string.theContentsHaveBeenCopiedToTheClipboard),Toast.LENGTH_LONG).show();
                // Returning true marks the long press as handled, so no click follows it.
                return true;
            }
        });
        txtAdditionalMessage = (TextView) container.findViewById(R.id.txtAdditionalMessage);
        llAdditionalMessage = (AutoLinearLayout)container.findViewById(R.id.llAdditionalMessage);
        // Stays hidden unless setAdditionalMessage is called.
        llAdditionalMessage.setVisibility(View.GONE);
        llBtnContainer = (AutoLinearLayout) container.findViewById(R.id.llBtnContainer);
    }

    public DecryptMessagePopwindowBuilder setMessage(String message,String tipMessage){
        // Both strings are parsed by Html.fromHtml together with the wrapper, so any tags they
        // contain are rendered rather than shown. The message is coloured, and two line breaks
        // separate it from the tip.
        txtMessage.setText(Html.fromHtml("<font color=\"#f45250\">"+message + "</font><br/><br/>" + tipMessage));
        return this;
    }

    public DecryptMessagePopwindowBuilder setMessage(String message){
        // Plain text; it replaces whatever an earlier setMessage or setTipMessage put into the
        // same view.
        txtMessage.setText(message);
        return this;
    }

    public DecryptMessagePopwindowBuilder setTipMessage(String message){
        txtMessage.setText(message);
        // INVISIBLE rather than GONE, so the triangle keeps its space and the layout does not
        // shift.
        ivTriangle.setVisibility(View.INVISIBLE);
        tvTitle.setText(R.string.tip);
        return this;
    }


    public DecryptMessagePopwindowBuilder setAdditionalMessage(String message) {
        llAdditionalMessage.setVisibility(View.VISIBLE);
        txtAdditionalMessage.setText(message);
        return this;
    }

    /**
     * The button view is only stored here and appears when buildAndShow runs. The listener is set
     * on the RippleView wrapper, not on the Button.
     */
    public DecryptMessagePopwindowBuilder addButton(String btnText, RippleView.OnRippleCompleteListener onRippleCompleteListener){
        View btnView = View.inflate(container.getContext(),R.layout.view_rippleview,null);
        RippleView rvBtn = (RippleView) btnView.findViewById(R.id.rv);
        Button btnTxt = (Button) btnView.findViewById(R.id.btnText);
        btnTxt.setText(btnText);
        rvBtn.setOnRippleCompleteListener(onRippleCompleteListener);
        btnViews.add(btnView);
        return this;
    }
    /**
     * Same as the overload above, but with a plain click listener set on the RippleView wrapper.
     */
    public DecryptMessagePopwindowBuilder addButton(String btnText,View.OnClickListener onClickListener){
        View btnView = View.inflate(container.getContext(),R.layout.view_rippleview,null);
        RippleView rvBtn = (RippleView) btnView.findViewById(R.id.rv);
        Button btnTxt = (Button) btnView.findViewById(R.id.btnText);
        btnTxt.setText(btnText);
        rvBtn.setOnClickListener(onClickListener);
        btnViews.add(btnView);
        return this;
    }
    /**
     * Also sets the button's background and text colours. These ints are colour values, not
     * resource ids.
     */
    public DecryptMessagePopwindowBuilder addButton(String btnText,int txtBgColor, int txtColor,RippleView.OnRippleCompleteListener onRippleCompleteListener){
        View btnView = View.inflate(container.getContext(),R.layout.view_rippleview,null);
        RippleView rvBtn = (RippleView) btnView.findViewById(R.id.rv);
        Button btnTxt = (Button) btnView.findViewById(R.id.btnText);
        btnTxt.setBackgroundColor(txtBgColor);
        btnTxt.setText(btnText);
        btnTxt.setTextColor(txtColor);
        rvBtn.setOnRippleCompleteListener(onRippleCompleteListener);
        btnViews.add(btnView);
        return this;
    }
    public DecryptMessagePopwindowBuilder addButton(String btnText,int txtBgColor, int txtColor,View.OnClickListener onClickListener){
        View btnView = View.inflate(container.getContext(),R.layout.view_rippleview,null);
        RippleView rvBtn = (RippleView) btnView.findViewById(R.id.rv);
        Button btnTxt = (Button) btnView.findViewById(R.id.btnText);
        btnTxt.setBackgroundColor(txtBgColor);
        btnTxt.setText(btnText);
        btnTxt.setTextColor(txtColor);
        rvBtn.setOnClickListener(onClickListener);
        btnViews.add(btnView);
        return this;
    }

    public CommonPopWindow buildAndShow() {
        int btnCount = btnViews.size();
        // Two or more buttons share the screen width equally: 3 buttons on a 1080 px screen are
        // 360 px each. A single button keeps whatever default layout the container gives it. With
        // no buttons the row stays empty.
        if (btnCount - 1 > 0) {
            int btnWidth = displayMetrics.widthPixels / btnCount;
            for (int i = 0; i < btnCount; i++) {
                View view = btnViews.get(i);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(btnWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(lp);
                llBtnContainer.addView(view);
            }
        }else if (btnCount - 1 ==0){
            llBtnContainer.addView(btnViews.get(0));
        }

        // The height is the keyboard height from MySettings plus a quarter of the parent's height,
        // for example 800 + 400/4 = 900 px. This Builder call also dismisses other registered
        // popups before showing this one.
        commonPopWindow = new CommonPopWindow.Builder(container,
                parent, displayMetrics.widthPixels,
                MySettings.getKbHeightPixels(parent.getResources())+parent.getHeight()/4).buildAndShow();
        return commonPopWindow;
    }
    /**
     * Does nothing before buildAndShow has run or after the popup has already closed.
     */
    public void dismiss(){
        if(commonPopWindow!=null && commonPopWindow.isShowing()){
            commonPopWindow.dismiss();
        }
    }
}
