/*
 * A scrolling vertical column for the keyboard that stacks syllable buttons above a column of
 * punctuation symbols, with English and Chinese symbol sets. prepare must run first, since
 * measuring and creating items both read the width of the rect it stores. initSymbolCond then
 * stores the input connection and shows the symbol column for the requested language.
 * updateSyllable rebuilds the syllable buttons above whichever column is shown. Item taps come
 * back through OnCoinClickListener: a symbol is committed to the input connection, and a syllable
 * reports its index to the OnVSyllableChangeListener.
 */
package com.valrevia.vericard.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.valrevia.vericard.MySettings;
import com.valrevia.vericard.R;
import com.valrevia.vericard.engine.MyDecoderService;

import java.util.regex.Pattern;

public class CoincidingContainerV extends ScrollView implements View.OnClickListener,
        CoincidingItem.OnCoinClickListener {
    /**
     * The only child of the scroll view. It holds the syllable items first and one symbol column
     * as its last child, and updateSyllable depends on that order.
     */
    private LinearLayout innerLayout;
    /**
     * Cached symbol columns, one per language. Each is built on the first initSymbolCond for its
     * language and re-attached on later calls.
     */
    private LinearLayout enSymbolColumn;
    private LinearLayout cnSymbolColumn;
    private boolean en;

    @Override
    public void onClick(View v) {
    }

    public interface OnVSyllableChangeListener {
        void OnVSyllableChange(int index);
    }

    /**
     * Set by prepare. Its width fixes the width of this view and of every item, and while it is
     * null onMeasure keeps the size the scroll view measured.
     */
    private Rect mRect = null;
    private InputConnection mInputConnection = null;
    private OnVSyllableChangeListener mListener = null;

    public CoincidingContainerV(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LinearLayout getInnerLayout() {
        return innerLayout;
    }

    private void init(Context context) {

        innerLayout = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        innerLayout.setLayoutParams(lp);
        innerLayout.setOrientation(LinearLayout.VERTICAL);
        // The background is picked once, at construction, from the "isSafe" flag in the private
        // "safety" preferences, which defaults to false. A later change to the flag does not
        // recolor an existing view.
        boolean issafe = getContext().getSharedPreferences("safety", Context.MODE_PRIVATE).getBoolean(
                "isSafe", false);
        if (issafe) {
            innerLayout.setBackgroundResource(R.color.keyboard_safety_color);
        } else {
            innerLayout.setBackgroundResource(R.color.keyboard_normal_color);
        }
        addView(innerLayout);
    }

    /**
     * Call this before initSymbolCond or updateSyllable, because newChild reads mRect.width().
     */
    public void prepare(Rect rect, OnVSyllableChangeListener l) {
        mListener = l;
        mRect = rect;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width is the rect width plus horizontal padding, so 300 + 10 + 10 gives 320. The
        // height is three quarters of the keyboard height, multiplied before dividing, so 801
        // gives 2403 / 4 = 600.
        if (mRect != null) {
            setMeasuredDimension(mRect.width() + getPaddingLeft() + getPaddingRight(),
                    MySettings.getKbHeightPixels(null) * 3 / 4);
        }
    }

    @Override
    public void OnCandClick(String Cand) {
        // The symbol is committed with the cursor placed after it. A tap before initSymbolCond has
        // supplied a connection is dropped.
        if (mInputConnection != null)
            mInputConnection.commitText(Cand, 1);
    }

    @Override
    public void OnSyllableClick(String syllable, int index) {
        mListener.OnVSyllableChange(index);
    }

    public void initSymbolCond(InputConnection inputConnection, boolean en) {
        // Returns to the top so the new content starts in view.
        scrollTo(0, 0);
        this.en = en;

        if (enSymbolColumn == null) {
            enSymbolColumn = new LinearLayout(getContext());
            enSymbolColumn.setOrientation(LinearLayout.VERTICAL);
        }
        if (cnSymbolColumn == null) {
            cnSymbolColumn = new LinearLayout(getContext());
            cnSymbolColumn.setOrientation(LinearLayout.VERTICAL);
        }
        // Symbols are separated by backticks. Each string splits into 24 pieces, below the limit
        // of 50, so every symbol becomes its own item.
        String enStr = ".`,`?`!`'`@`" +
                "…`:`;`\"`/`_`-`+`=`\\`~`^`#`*`%`&`|`$";
        String cnStr = "。`，`？`！`’`@`" +
                "…`：`；`\"`/`_`-`+`=`\\`~`^`#`*`%`&`|`$";

        mInputConnection = inputConnection;
        // Detaches the cached column so it can be added again below, since a view can have only
        // one parent.
        innerLayout.removeAllViews();
        Pattern pat = Pattern.compile("`");
        // The symbol items of each language are created only once
        if (en && enSymbolColumn.getChildCount() == 0 || !en && cnSymbolColumn.getChildCount() == 0) {
            String[] symbols = pat.split(en ? enStr : cnStr, 50);
            for (String symbol : symbols) {
                if (symbol.length() > 0) {
                    CoincidingItem item = newChild();
                    item.setText(symbol);
                    if (en) {
                        enSymbolColumn.addView(item);
                    } else {
                        cnSymbolColumn.addView(item);
                    }
                }
            }
        }
        // Cached items keep the text color they had when built, so each one is refreshed to follow
        // the current encrypt setting.
        if (en) {
            for (int i = 0; i < enSymbolColumn.getChildCount(); i++) {
                CoincidingItem view = ((CoincidingItem) enSymbolColumn.getChildAt(i));
                view.refresh();
            }
            innerLayout.addView(enSymbolColumn);
        } else {
            for (int i = 0; i < cnSymbolColumn.getChildCount(); i++) {
                CoincidingItem view = ((CoincidingItem) cnSymbolColumn.getChildAt(i));
                view.refresh();
            }
            innerLayout.addView(cnSymbolColumn);
        }
    }

    public void updateSyllable() {
        scrollTo(0, 0);
        // The symbol column is the last child, put there by initSymbolCond, so that method must
        // run first. The column is captured before the views are cleared so it can be put back
        // after the new syllables.
        LinearLayout symbolColumn = (LinearLayout) innerLayout.getChildAt(innerLayout.getChildCount() - 1);
        innerLayout.removeAllViews();
        int sylnum = MyDecoderService.getSyllableNum();
        for (int i = 0; i < sylnum; i++) {
            CoincidingItem item = newChild();
            // Each item gets its position i, which a tap reports back through OnVSyllableChange.
            // Inserting at i keeps the syllables in order above the column.
            item.setSyllable(MyDecoderService.getSyllableString(i).toLowerCase(), i);
            innerLayout.addView(item, i);
        }
        innerLayout.addView(symbolColumn);
    }

    private CoincidingItem newChild() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        CoincidingItem view = (CoincidingItem) inflater.inflate(R.layout.coinciding_item_v, null);
        // Passing -1 as the height makes the item keep its own measured height while taking the
        // container's full width.
        view.init(this, mRect.width() + getPaddingLeft() + getPaddingRight(), -1);
        return view;
    }

    /**
     * Inserts one syllable item at the given position, which must not exceed the inner layout's
     * child count.
     */
    private void addSyllable(String syl, int index) {
        CoincidingItem item = newChild();
        item.setSyllable(syl, index);
        innerLayout.addView(item, index);
    }
}
