/*
 * A panel with a settings page and a messages page, switched by radio buttons, plus a close button
 * and a button that opens SettingsActivity. A worker thread loads the news list as XML item nodes
 * through HttpFile and hands it to mHandler, which rebuilds the list on the handler's thread as
 * NewsItem rows with divider lines. Tapping a row opens its page in a browser, but only for http
 * or https addresses. init must run after inflation and before prepare or any click, because it
 * binds the child views and reads the style resources.
 */
package com.valrevia.vericard.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.valrevia.vericard.R;
import com.valrevia.vericard.SettingsActivity;
import com.valrevia.vericard.util.HttpFile;
import com.valrevia.vericard.util.Log;
import com.valrevia.vericard.util.Profile;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SettingMessageContainer extends LinearLayout implements View.OnClickListener,
        NewsItem.OnNewsClickListener {
    private LinearLayout mSettingView;
    private LinearLayout mMessageView;
    private RadioButton mSetBt;
    private RadioButton mMsgBt;
    private RadioButton mToSetBt;
    private RadioButton mToMsgBt;
    private ImageButton mCloseBt;
    private Button mSetMoreBt;
    private OnWSMListener mListener;
    private LinearLayout mMessageList;

    /**
     * Text color, size and padding read in init and applied to every news row.
     */
    private int news_color;
    private int news_fontSize;
    private int news_Y_GAP;
    private int news_X_GAP;

    /**
     * Message codes: 2 shows a network error toast and 4 rebuilds the list from the NodeList in
     * obj.
     */
    private static final int MSG_Show_Net_error = 2;
    private static final int MSG_Update_Msglist = 4;

    public interface OnWSMListener {
        void OnCharsetChange();

        void OnWsmViewClose();
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the looper of the thread that built the container, so the list views are
            // changed there and not on the worker thread.
            switch (msg.what) {
                case MSG_Update_Msglist:
                    updateMessageList((NodeList) msg.obj);
                    // Clears the node list reference once it has been used.
                    msg.obj = null;
                    break;
                case MSG_Show_Net_error:
                    Toast.makeText(getContext(), "Cannot access network!",
                            Toast.LENGTH_LONG).show();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    public SettingMessageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(OnWSMListener listener) {
        Resources r = getContext().getResources();
        mListener = listener;

        news_fontSize = r.getDimensionPixelSize(R.dimen.MESSAGE_CV_PaintFontSize);
        news_X_GAP = r.getDimensionPixelSize(R.dimen.MESSAGE_CV_X_GAP);
        news_Y_GAP = r.getDimensionPixelSize(R.dimen.MESSAGE_CV_Y_GAP);
        news_color = r.getColor(R.color.MESSAGE_CV_PaintFontColor);

        mSettingView = (LinearLayout) findViewById(R.id.setting_view);
        mMessageView = (LinearLayout) findViewById(R.id.message_view);
        mMessageList = (LinearLayout) findViewById(R.id.message_list);


        mSetBt = (RadioButton) findViewById(R.id.wsm_button_setting);
        mSetBt.setOnClickListener(this);

        mMsgBt = (RadioButton) findViewById(R.id.wsm_button_message);
        mMsgBt.setOnClickListener(this);

        // These use the same ids as mSetBt and mMsgBt, so a tap on either radio button reaches the
        // page-switch branches in onClick.
        mToSetBt = (RadioButton) findViewById(R.id.wsm_button_setting);
        mToSetBt.setOnClickListener(this);

        mToMsgBt = (RadioButton) findViewById(R.id.wsm_button_message);
        mToMsgBt.setOnClickListener(this);

        mSetMoreBt = (Button) findViewById(R.id.btn_setting_more);
        mSetMoreBt.setOnClickListener(this);

        mCloseBt = (ImageButton) findViewById(R.id.wsm_close);
        mCloseBt.setOnClickListener(this);


    }

    /**
     * When neither page is checked, as on first display, the settings page is chosen and messages
     * are hidden. After that, the user's last page is kept.
     */
    public void prepare() {
        if (!mSetBt.isChecked() && !mMsgBt.isChecked()) {
            mSetBt.setChecked(true);
            mMessageView.setVisibility(View.GONE);
        }
    }

    public void onClick(View v) {
        if (v == mCloseBt) {
            mListener.OnWsmViewClose();
        } else if (v == mToSetBt) {
            mMessageView.setVisibility(View.GONE);
            mSettingView.setVisibility(View.VISIBLE);
        } else if (v == mToMsgBt) {
            mSettingView.setVisibility(View.GONE);
            mMessageView.setVisibility(View.VISIBLE);
        } else if (v == mSetMoreBt) {
            Intent intent = new Intent();
            intent.setClass(getContext(), SettingsActivity.class);
            // A new task is needed because the context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }

    /**
     * The network read runs off the UI thread. A null list posts nothing, and an exception is only
     * logged.
     */
    private void updateMessage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NodeList list = HttpFile.getXmlNodes("http://www.news-server.example/" + Profile.serverSub() + "/news.php?kind=android", "item");
                    if (list != null) {
                        Message msg = mHandler.obtainMessage(MSG_Update_Msglist, list);
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Log.e("Message update", "Exception", e);
                }
            }
        }).start();
    }

    /**
     * Each headline row is followed by an ImageView that draws a horizontal line.
     */
    private void addNews(Context c, String Txt, String Page) {
        NewsItem Line = new NewsItem(c);
        Line.init(Txt, Page, this);
        Line.setTextSize(news_fontSize);
        Line.setTextColor(news_color);
        Line.setGravity(Gravity.LEFT);
        Line.setBackgroundResource(R.drawable.message_item_bg_x);
        Line.setPadding(news_X_GAP, news_Y_GAP, news_X_GAP, news_Y_GAP);
        mMessageList.addView(Line);
        ImageView img = new ImageView(c);
        img.setBackgroundResource(R.drawable.h_line);
        mMessageList.addView(img);
    }

    /**
     * Each item node yields the text of its first title and first page elements, and an empty
     * title is skipped. With three items where one title is empty, the list ends up with two rows
     * and two lines.
     */
    private void updateMessageList(NodeList topLevelNode) {
        Context c = getContext();

        mMessageList.removeAllViews();
        for (int id = 0; id < topLevelNode.getLength(); id++) {
            Element newsnode = (Element) topLevelNode.item(id);
            Element title = (Element) newsnode.getElementsByTagName("title").item(0);
            Element page = (Element) newsnode.getElementsByTagName("page").item(0);
            String newstxt = title.getFirstChild().getNodeValue();
            String url = page.getFirstChild().getNodeValue();
            if (newstxt.length() > 0) {
                addNews(c, newstxt, url);
            }
        }
    }

    public void OnNewsClick(NewsItem item) {
        try {
            Uri uri = Uri.parse(item.getPageUrl());
            String scheme = uri.getScheme();
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The browsable category limits the launch to apps that accept links, and any failure
            // to start one is logged.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (Exception e) {
            Log.e("OnNewsClick", "Open url", e);
        }
    }

}
