package com.valrevia.vericard;

/**
 * The callbacks between the keyboard's views and the input method service.
 */
public class Listener {

	/** The toolbar asks the service to switch the input method or to hide the keyboard. */
	public interface OnSwitchingIMActionListener {
		void onChooseInputMethod(AbstractMyInputMethod im);

		void onHideInputMethodWindows();
	}

	/** A keyboard type was chosen in the select panel, by its short name ("py26", "en9", "cnhw" ...). */
	public interface OnSwitchingKBActionListener {
		void onSelectKb(String type);
	}

	public interface OnPhrasesViewListener {
		void onChoosePhrasesItem(String str);

		void onPhrasesViewClose();
	}

	/** A grid of candidates reports a tap by position or by the text tapped. */
	public interface CandidateClickListener {
		void onItemClick(int position);

		void onItemClick(String cand);
	}

	public interface OnCandInfoActionListener {
		void onChooseCandInfo(WordItem item);

		void doSymbolWCLClose();

		void doCommitText(String text);
	}

	public interface OnHandwriteActionListener {
		void onHwWriting();

		void onHwFinishWord();
	}

	public interface OnHandwriteClickActionListener {
	}
}
