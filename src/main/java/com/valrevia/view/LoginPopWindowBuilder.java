/*
 * Builds a login popup from the popwindow_login layout. The constructor inflates it, wires the
 * on-screen digit keys and backspace buttons to the phone and password fields, and fills in a
 * stored phone number when there is one. The fluent setters attach handlers to the cancel, login
 * and register ripple views and return the same builder, so calls can be chained. bulidAndShow
 * hands the inflated view and the anchor parent to CommonPopWindow.Builder, so the setters belong
 * before it.
 */
package com.valrevia.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.andexert.library.RippleView;
import com.valrevia.vericard.R;
import com.zhy.autolayout.AutoLinearLayout;

public class LoginPopWindowBuilder {
    private RippleView rvCancel;
    private RippleView rvLogin;
    private RippleView rvRegister;
    private View popupView;
    private View parent;
    private EditText editPhoneNumber;
    private EditText editPassword;

    public interface OnLoginListner {
        void login(String phoneNumber, String password);
    }

    /**
     * The parent view supplies the context for inflation and is kept as the anchor that
     * bulidAndShow passes on.
     */
    public LoginPopWindowBuilder(View parent) {
        this.parent = parent;
        popupView = View.inflate(parent.getContext(), R.layout.popwindow_login, null);
        rvCancel = (RippleView) popupView.findViewById(R.id.rvCancel);
        rvLogin = (RippleView) popupView.findViewById(R.id.rvLogin);
        rvRegister = (RippleView) popupView.findViewById(R.id.rvRegister);
        editPhoneNumber = (EditText) popupView.findViewById(R.id.editPhoneNumber);
        editPassword = (EditText) popupView.findViewById(R.id.editPassword);
        final ImageView btnPhoneNumberBackspace = (ImageView) popupView.findViewById(R.id.btnPhoneNumberBackspace);
        final ImageView btnPasswordBackspace = (ImageView) popupView.findViewById(R.id.btnPasswordBackspace);
        btnPhoneNumberBackspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes the one character before the cursor, and does nothing when the cursor is
                // at position 0. For example, with "138" and the cursor at 3, delete(2, 3) removes
                // "8".
                if (editPhoneNumber.getSelectionStart() - 1 < 0) return;
                editPhoneNumber.getEditableText().delete(editPhoneNumber.getSelectionStart() - 1, editPhoneNumber.getSelectionStart());
            }
        });
        btnPasswordBackspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editPassword.getSelectionStart() - 1 < 0) return;
                editPassword.getEditableText().delete(editPassword.getSelectionStart() - 1, editPassword.getSelectionStart());
            }
        });
        // Each backspace button is visible only while its own field has focus, so it always acts
        // on the field it sits beside.
        editPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    btnPhoneNumberBackspace.setVisibility(View.VISIBLE);
                } else {
                    btnPhoneNumberBackspace.setVisibility(View.GONE);
                }
            }
        });
        editPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    btnPasswordBackspace.setVisibility(View.VISIBLE);
                } else {
                    btnPasswordBackspace.setVisibility(View.GONE);
                }
            }
        });

        AutoLinearLayout alNumberContainer = (AutoLinearLayout) popupView.findViewById(R.id.alNumberContainer);
        // Every child of the number container gets a click handler, but only NumberView children
        // with a tag react, and that tag string is the text inserted at the cursor.
        for (int i = 0; i < alNumberContainer.getChildCount(); i++) {
            alNumberContainer.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getTag() != null && view instanceof NumberView) {
                        ((NumberView) view).click();
                        // Digits go to the phone field unless the password field has focus, so
                        // input falls back to the phone field when neither field is focused.
                        if (!editPassword.hasFocus()) {
                            editPhoneNumber.getEditableText().insert(editPhoneNumber.getSelectionStart(), ((String) view.getTag()));
                        } else {
                            editPassword.getEditableText().insert(editPassword.getSelectionStart(), ((String) view.getTag()));
                        }
                    }
                }
            });
        }

        // A stored number that is blank after trimming counts as absent. When one is present it is
        // filled in and focus moves to the password field, so the digit keys then type the
        // password.
        if (com.valrevia.base.Runtime.PERSONAL_PHONE_NUMBER != null && !"".equals(com.valrevia.base.Runtime.PERSONAL_PHONE_NUMBER.trim())) {
            editPhoneNumber.setText(com.valrevia.base.Runtime.PERSONAL_PHONE_NUMBER);
            editPassword.requestFocus();
        }
    }

    /**
     * The ripple-complete overload and the click overload set separate listeners on the same view,
     * and both can be set at once.
     */
    public LoginPopWindowBuilder cancel(RippleView.OnRippleCompleteListener l) {
        rvCancel.setOnRippleCompleteListener(l);
        return this;
    }

    public LoginPopWindowBuilder cancel(View.OnClickListener l) {
        rvCancel.setOnClickListener(l);
        return this;
    }

    /**
     * The listener receives the text of both fields as they are at click time. Nothing is
     * validated here, so empty strings can reach it.
     */
    public LoginPopWindowBuilder login(final OnLoginListner l) {
        rvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                l.login(editPhoneNumber.getText().toString(), editPassword.getText().toString());
            }
        });
        return this;
    }

    public LoginPopWindowBuilder register(RippleView.OnRippleCompleteListener l) {
        rvRegister.setOnRippleCompleteListener(l);
        return this;
    }

    public LoginPopWindowBuilder register(View.OnClickListener l) {
        rvRegister.setOnClickListener(l);
        return this;
    }

    /**
     * The handlers set earlier stay in effect because they were registered on views inside the
     * same popupView that is shown.
     */
    public CommonPopWindow bulidAndShow() {
        return new CommonPopWindow.Builder(popupView, parent).buildAndShow();
    }

}
