/*
 * Shows friend requests as rows holding a user name and an action button whose look depends on the
 * request's state. States 1 and 2 give a grey agreed or not-agreed button with no ripple listener.
 * Any other state gives a red agree button. When its ripple completes, the button decrypts the
 * request message, calls ServerData.createNewContactsAToB with the Handler from setHandler, and
 * asks the optional ShowLoadingListener to show loading. Call setHandler before such a tap so that
 * a Handler is passed on.
 */
package com.valrevia.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.valrevia.base.BaseListViewAdapter;
import com.valrevia.contacts.SecurityMessageController;
import com.valrevia.controller.ServerData;
import com.valrevia.entity.FriendRequestEntity;
import com.valrevia.vericard.R;
import com.valrevia.view.RippleButton;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class FriendRequestAdapter extends BaseListViewAdapter<FriendRequestEntity> {
    private Handler handler;
    private ShowLoadingListener loadingListener;
    private LayoutInflater inflater;

    public FriendRequestAdapter(List<FriendRequestEntity> list, Context context) {
        super(list, context);
        inflater = LayoutInflater.from(context);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setLoadingListener(ShowLoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    @Override
    public View getItemViewResource() {
        View view = inflater.inflate(R.layout.item_request, null, false);
        // AutoUtils.auto scales the inflated row's sizes using the AutoLayout library's screen
        // rules.
        AutoUtils.auto(view);
        return view;
    }

    @Override
    public void bindItemData(SparseArray<View> holder, final FriendRequestEntity data, int position) {
        TextView tvUserName = (TextView) holder.get(R.id.tvUserName);
        RippleButton btnAction = (RippleButton) holder.get(R.id.btnAction);
        tvUserName.setText(data.getUserName());
        if (data.getState() == 1) {
            // Clearing the listener matters when a row view is reused. Otherwise a view last bound
            // to a pending request would keep its agree action.
            btnAction.setOnRippleCompleteListener(null);
            btnAction.setBgGrey();
            btnAction.setText(R.string.agreed);
        } else if (data.getState() == 2) {
            btnAction.setOnRippleCompleteListener(null);
            btnAction.setBgGrey();
            btnAction.setText(R.string.notAgree);
        } else {
            btnAction.setText(R.string.agreeRequest);
            btnAction.setBgRed();
            btnAction.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    // The stored message is decrypted with false as the second flag before it is
                    // sent. Nothing is returned here, and the handler travels along with the call.
                    ServerData.createNewContactsAToB(context, handler, SecurityMessageController.getDecryptMessage(context, false, data.getMsg()));
                    if (loadingListener != null) {
                        loadingListener.showLoading();
                    }
                }
            });

        }
    }

    @Override
    public void recordAllWidget(SparseArray<View> holder, View convertView) {
        holder.put(R.id.tvUserName, convertView.findViewById(R.id.tvUserName));
        holder.put(R.id.btnAction, convertView.findViewById(R.id.btnAction));

    }


    /**
     * Lets the host show a loading state once an agree request has been sent.
     */
    public interface ShowLoadingListener {
        void showLoading();
    }
}
