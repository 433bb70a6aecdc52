/*
 * A GridView, despite its name. It splits a fixed emoji string into one Emojicon per Unicode code
 * point, shows them through EmojiAdapter, and reports a tapped emoji to the registered
 * OnOperationListener.
 */
package com.valrevia.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.valrevia.adapter.EmojiAdapter;
import com.valrevia.bean.Emojicon;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji panel of the keyboard: a grid of emojis; a tap reports the emoji to the listener.
 */
public class EmojiPageFragment extends GridView implements AdapterView.OnItemClickListener {
	private static final String EMOJIS = "😀😁😂😃😄😅😆😉😊😋😎😍😘😚😐😑😶😏😣😥😮😯😪😫😴😌😛😜😝😒😓😔😕😲😷😖😞😟😤😢😭😦😧😨😬😰😱😳😵😡😠👍👎👏🙏💪👌✌👋❤💔🌹🎉";

	private List<Emojicon> mEmojis = new ArrayList<Emojicon>();
	private OnOperationListener mListener;

	public EmojiPageFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Steps by code point rather than by char, so a character outside the BMP, which takes two
		// chars, still becomes a single item.
		for (int i = 0; i < EMOJIS.length(); i = EMOJIS.offsetByCodePoints(i, 1)) {
			mEmojis.add(new Emojicon(EMOJIS.substring(i, EMOJIS.offsetByCodePoints(i, 1))));
		}
		setAdapter(new EmojiAdapter(this, mEmojis));
		setOnItemClickListener(this);
	}

	public void setOnOperationListener(OnOperationListener listener) {
		mListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps made before a listener is set are ignored.
		if (mListener != null) {
			mListener.selectedEmoji(mEmojis.get(position));
		}
	}
}
