/*
 * Runs the input method. onCreate loads the settings and starts the engine through WWMMI and
 * MyDecoderService. onCreateInputView inflates the keyboard and three popups (candidates,
 * composing text, symbols), and onStartInputView checks the trial count before binding the field's
 * InputConnection and picking an input method. A key passes through the current
 * AbstractMyInputMethod's beginOnKey and finishOnKey around handleKey, which either acts itself or
 * sends the key to MyDecoderService and commits any text ready to go up. refresh then redraws the
 * popups from the engine state, and EventBus events switch the theme or encrypt the field's text.
 */
package com.valrevia.vericard;

import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.media.AudioManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.valrevia.activity.LoginActivity;
import com.valrevia.base.Runtime;
import com.valrevia.contacts.SecurityMessageController;
import com.valrevia.entity.EncryptCode;
import com.valrevia.entity.EncryptMsgEntitiy;
import com.valrevia.vericard.engine.MyDecoderService;
import com.valrevia.vericard.engine.MyHWPenAction;
import com.valrevia.vericard.engine.MyKey;
import com.valrevia.vericard.engine.WWMMI;
import com.valrevia.vericard.handwrite.FingerPaintView;
import com.valrevia.vericard.imAbc9.Abc9Sender;
import com.valrevia.vericard.imEdit.TextEditor;
import com.valrevia.vericard.lang.InputMode;
import com.valrevia.vericard.widget.CoincidingContainerV;
import com.valrevia.wcl.symbol.SymbolContainer;
import com.valrevia.wcl.symbol.SymbolPopupHandler;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 安全键盘输入法服务
 * Builds the keyboard (toolbar, keys, handwriting pad, syllable strip) and its candidate, composing and
 * symbol popups, sends the keys to the input methods and the engine, and commits the text.
 */
public class XFMIme extends InputMethodService implements Listener.OnSwitchingIMActionListener,
		Listener.OnCandInfoActionListener, Listener.OnHandwriteActionListener,
		Listener.OnHandwriteClickActionListener, KeyboardView.OnKeyboardActionListener,
		CoincidingContainerV.OnVSyllableChangeListener {

	/**
	 * Switches the keyboard's theme and rebuilds it: login -1 toggles the safety keyboard, 0 leaves it
	 * because a login is needed and opens the login screen, 1 leaves it after a logout.
	 */
	public static class SwitchTheme {
		/**
		 * Defaults to -1, so posting a new SwitchTheme without setting login toggles encryption.
		 */
		public int login = -1;
	}

	/** Encrypts the field's text for the selected contact. */
	public static class Encrypt {
	}

	/** Posted whenever no keyboard popup is open. */
	public static class SelectLinkman {
	}

	KeyboardContainer mInputView;
	private SwitchingIMContainer mSwitchingView;
	CandidateContainer mCandidateContainer;
	private CandidatePopupHandler mCandidatePopupHandler;
	private ComposingView mComposingView;
	private ComposingPopupHandler mComposingPopupHandler;
	SymbolContainer mSymbolContainer;
	private SymbolPopupHandler mSymbolPopupHandler;
	AbstractMyInputMethod mCurrentIM;
	/**
	 * Set on every start. While true, onEvaluateInputViewShown hides the keys and a theme switch
	 * does not restart the keyboard.
	 */
	private boolean mTrialEnd;

	@Override
	public void onCreate() {
		super.onCreate();
		MySettings.getInstance(PreferenceManager.getDefaultSharedPreferences(this), getResources());
		WWMMI.StartIME(this);
		// The keyboard type comes from the settings set up just above, so the order of these calls
		// matters; onChooseInputMethod later switches the engine to the method the field needs.
		MyDecoderService.initEngine(this, WWMMI.SL_Chinese, InputMode.Chn_PY, MySettings.getKeyboardType());
		TextEditor.init(this);
		// Registration lets the onEventMainThread handlers receive SwitchTheme and Encrypt;
		// onDestroy unregisters first.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		if (mSwitchingView != null) {
			mSwitchingView.unregisterPushReceiver();
		}
		// writeBack runs before releaseInstance, while the settings instance still exists.
		MySettings.writeBack();
		MySettings.releaseInstance();
		super.onDestroy();
	}

	@Override
	public View onCreateInputView() {
		// onCreateInputView runs again on every theme switch, so the old toolbar's push receiver
		// is unregistered before a new toolbar is built.
		if (mSwitchingView != null) {
			mSwitchingView.unregisterPushReceiver();
		}
		boolean safety = MySettings.isEncrypt(this);
		mInputView = (KeyboardContainer) getLayoutInflater().inflate(R.layout.input_view, null);
		mInputView.init();
		mInputView.getKeyboardView().setBackgroundResource(safety ? R.color.keyboard_safety_color : R.color.keyboard_normal_color);
		// Hides rvSwitchEncrypt in safety mode and rvSwitchUnencrypt otherwise.
		mInputView.findViewById(safety ? R.id.rvSwitchEncrypt : R.id.rvSwitchUnencrypt).setVisibility(View.GONE);
		mSwitchingView = mInputView.getSwitchingView();
		// startKeyboard later passes the current field's connection again through reset.
		mSwitchingView.init(this, getCurrentInputConnection(), mInputView);
		mInputView.setOnKeyboardActionListener(this);

		mCandidateContainer = (CandidateContainer) getLayoutInflater().inflate(R.layout.candidate_container, null);
		mCandidateContainer.init(mInputView, this);
		// Each popup view is wrapped in its own PopupWindow, held by its handler, and closePopups
		// works through these handlers.
		mCandidatePopupHandler = new CandidatePopupHandler(new PopupWindow(mCandidateContainer));

		mComposingView = new ComposingView(this, null);
		mComposingPopupHandler = new ComposingPopupHandler(new PopupWindow(mComposingView));

		mSymbolContainer = (SymbolContainer) getLayoutInflater().inflate(R.layout.symbol_container, null);
		mSymbolContainer.init(this);
		mSymbolPopupHandler = new SymbolPopupHandler(mSymbolContainer, new PopupWindow(mSymbolContainer));
		return mInputView;
	}

	@Override
	public void onStartInputView(EditorInfo info, boolean restarting) {
		super.onStartInputView(info, restarting);
		// 试用次数用完后键盘不再启动，直到再次启动时通过检查
		mTrialEnd = MySettings.checkTrialEnd();
		// Called right after the flag changes, so onEvaluateInputViewShown sees the new value and
		// hides the keys once the trial has ended.
		updateInputViewShown();
		if (mTrialEnd) {
			Toast.makeText(this, R.string.trial_end, Toast.LENGTH_LONG).show();
			requestHideSelf(0);
			return;
		}
		startKeyboard(info);
	}

	/** A start refused by the trial count shows no keys, so none of them works. */
	@Override
	public boolean onEvaluateInputViewShown() {
		return !mTrialEnd && super.onEvaluateInputViewShown();
	}

	/**
	 * Hands the field's input connection to the views and picks the input method the field asks for.
	 */
	private void startKeyboard(EditorInfo info) {
		InputConnection ic = getCurrentInputConnection();
		// The toolbar, the handwriting pad and then the chosen method all get this field's
		// connection.
		mSwitchingView.reset(ic);
		FingerPaintView hwView = mInputView.getHwFingerView();
		hwView.init(this, this, ic);
		hwView.setHWColor(MySettings.getHWColor());
		hwView.setHWWidth(MySettings.getHWWidth());
		AbstractMyInputMethod im = mSwitchingView.getIMByEditorInfo(info);
		// The field's imeOptions are applied to the chosen method's keyboard before it is shown.
		im.getMyKeyBoard().setImeOptions(getResources(), info.imeOptions);
		onChooseInputMethod(im);
	}

	/**
	 * Once the handwritten word has gone up to the field (the pen rested and the composing text was finished),
	 * its strokes are dropped, so the next word is recognised from its own strokes.
	 */
	@Override
	public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
			int candidatesStart, int candidatesEnd) {
		super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
		// A candidatesEnd below 0 means the field no longer has a composing span; hasKeyInput
		// keeps this from firing when the engine holds nothing.
		if (mCurrentIM != null && mCurrentIM.isHandwriteIM() && candidatesEnd < 0 && MyDecoderService.hasKeyInput()) {
			// The engine's strokes are cancelled and the pad is cleared to match.
			MyDecoderService.sendKey(0, 0, MyHWPenAction.CANCEL);
			mInputView.getHwFingerView().reset();
			refresh();
		}
	}

	@Override
	public void onFinishInputView(boolean finishingInput) {
		super.onFinishInputView(finishingInput);
		// Popups are closed and the engine is reset, so nothing half-typed carries over to the
		// next field.
		closePopups();
		MyDecoderService.reset();
		mInputView.closing();
	}

	private void closePopups() {
		mCandidatePopupHandler.cancelShowing();
		mComposingPopupHandler.cancelShowing();
		mSymbolPopupHandler.cancelShowing();
		mCandidateContainer.closeWCL();
	}

	@Override
	public void onChooseInputMethod(AbstractMyInputMethod im) {
		// Set first, because refresh and every key path read mCurrentIM.
		mCurrentIM = im;
		// The engine moves to the method's language, mode and keyboard type before the keyboard is
		// reset and shown.
		MyDecoderService.switchInputMethod(im.getLanguage(), im.getInputMode(), im.getKbType());
		AbstractMyKeyboard keyboard = im.getMyKeyBoard();
		keyboard.reset();
		mInputView.setKeyboard(im, keyboard);
		mInputView.getHwFingerView().setVisibility(im.isHandwriteIM() ? View.VISIBLE : View.GONE);
		CoincidingContainerV coinciding = mInputView.getCoincidingView();
		if (im.hasCoincidingView()) {
			// The syllable strip is laid over the rect the keyboard reports, with this service as
			// its change listener; initSymbolCond is told whether the method is non-Chinese.
			coinciding.prepare(keyboard.getCoincidingRect(getResources()), this);
			coinciding.initSymbolCond(getCurrentInputConnection(), !im.isChina());
			coinciding.setVisibility(View.VISIBLE);
		} else {
			coinciding.setVisibility(View.GONE);
		}
		// The composing highlight restarts at the first syllable.
		mComposingView.setActiveIndex(0);
		refresh();
	}

	@Override
	public void onHideInputMethodWindows() {
		requestHideSelf(0);
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		InputConnection ic = getCurrentInputConnection();
		// The method may handle the key on its own. handleKey runs only when needContinue is true,
		// and finishOnKey's result then replaces beginOnKey's.
		ResultOnKey result = mCurrentIM.beginOnKey(primaryCode, mInputView.isShifted(), ic);
		if (result.needContinue()) {
			handleKey(primaryCode, ic);
			result = mCurrentIM.finishOnKey(primaryCode, mInputView.isShifted(), ic);
		}
		// Redraws every key when the last result asks for it.
		if (result.needRefreshInputView()) {
			mInputView.getKeyboardView().invalidateAllKeys();
		}
	}

	private void handleKey(int code, InputConnection ic) {
		switch (code) {
			case 0:
				return;
			case MyKey.KEY_SEPARATOR:
				// A separator only matters while the engine holds input; otherwise it is dropped
				// instead of being typed.
				if (!MyDecoderService.hasKeyInput()) {
					return;
				}
				break;
			case MyKey.KEY_CAP:
				// Cap goes to the engine, and updateShift reads the new shift state back and shows
				// it.
				MyDecoderService.sendKey(code);
				updateShift();
				return;
			case MyKey.KEY_MY26_HTC_SYMB:
				mSymbolPopupHandler.postShowFloatingWindow(mInputView);
				return;
			case MyKey.KEY_MY26_HTC_ENG:
				onChooseInputMethod(mSwitchingView.getIMByShortName("en"));
				return;
			case MyKey.KEY_MY26_HTC_MM:
				onChooseInputMethod(mSwitchingView.getIMByShortName("py"));
				return;
			case MyKey.KEY_MY26_HTC_MM123:
				// Toggles between pinyin and Chinese handwriting: from handwriting it goes to py,
				// from any other method to cnhw.
				onChooseInputMethod(mSwitchingView.getIMByShortName(mCurrentIM.isHandwriteIM() ? "py" : "cnhw"));
				return;
			case MyKey.KEY_MY26_HTC_123:
				// Toggles number mode. Entering it remembers the current method, so the second
				// press returns to that method.
				if (mCurrentIM.getInputMode() == InputMode.Number) {
					onChooseInputMethod(mSwitchingView.getNumBeforeIM());
				} else {
					mSwitchingView.setNumBeforeIM(mCurrentIM);
					onChooseInputMethod(mSwitchingView.getIMByShortName("num9"));
				}
				return;
			case MyKey.KEY_ENCRYPT:
				// Posted on EventBus, so the work runs in onEventMainThread(Encrypt).
				EventBus.getDefault().post(new Encrypt());
				return;
		}
		// Codes from KEY_EDIT_CUT to KEY_EDIT_END inclusive are editing keys, handled by
		// TextEditor.
		if (code >= MyKey.KEY_EDIT_CUT && code <= MyKey.KEY_EDIT_END) {
			TextEditor.onKeyClick(code);
			return;
		}
		// On the 9-key letter layout, Abc9Sender may commit the text itself; when it returns true,
		// the key is done.
		if (mCurrentIM.getKbType() == 9 && mCurrentIM.getInputMode() == InputMode.Character
				&& Abc9Sender.commitText(code, ic)) {
			return;
		}
		// 多击字母和手写的组合文字先上屏
		if (!mCurrentIM.isChina() || mCurrentIM.isHandwriteIM()) {
			ic.finishComposingText();
		}
		// True means the engine took the key: ready text is committed, the syllable highlight
		// returns to 0, and the shift state and popups are updated. False falls through to the
		// plain key handling below.
		if (MyDecoderService.sendKey(code)) {
			mComposingView.setActiveIndex(0);
			commitUpScreen(ic);
			updateShift();
			refresh();
			return;
		}
		switch (code) {
			case MyKey.KEY_BACK:
				// Back becomes a DEL key event, so the field deletes just as it would for a
				// hardware key.
				sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
				break;
			case MyKey.KEY_ENTER:
				sendKeyChar('\n');
				break;
			case MyKey.KEY_SPACE:
				List<WordItem> cands = mCandidateContainer.getCandidateInfoView().getCandList();
				// Space picks the first candidate while the engine is in the INPUT state and
				// candidates exist; otherwise it types a plain space.
				if (MyDecoderService.getInputMethodState() == InputMethodState.INPUT && !cands.isEmpty()) {
					onChooseCandInfo(cands.get(0));
				} else {
					ic.commitText(" ", 1);
				}
				break;
			default:
				// Any other code is typed as the char with that value, so 97 gives a.
				ic.commitText(String.valueOf((char) code), 1);
				break;
		}
	}

	private void commitUpScreen(InputConnection ic) {
		// Commits only when the engine reports text ready, so it can follow every engine step.
		if (MyDecoderService.canUpScreen()) {
			ic.commitText(MyDecoderService.getUpScreenText(), 1);
		}
	}

	private void updateShift() {
		mCurrentIM.getMyKeyBoard().updateShiftState(MyDecoderService.getShiftState());
		// Every state other than SHIFT_OFF shows the keys as shifted.
		mInputView.setShifted(MyDecoderService.getShiftState() != MyDecoderService.SHIFT_OFF);
	}

	/**
	 * Shows the composing text, the candidates and the syllables of what the engine holds now.
	 */
	private void refresh() {
		InputMethodState state = MyDecoderService.getInputMethodState();
		// The composing popup shows only in the INPUT state, while the candidate popup uses a
		// wider test: any state except NO_INPUT.
		if (mCurrentIM.hasComposingView() && state == InputMethodState.INPUT) {
			mComposingPopupHandler.postShowFloatingWindow(mComposingView, mInputView);
		} else {
			mComposingPopupHandler.cancelShowing();
		}
		if (mCurrentIM.hasCandInfoView() && state != InputMethodState.NO_INPUT) {
			mCandidateContainer.showCandidadtes();
			mCandidatePopupHandler.postShowFloatingWindow(mInputView,
					getResources().getDimensionPixelSize(R.dimen.switching_container_height), false);
		} else {
			// The list is reset as the popup hides, and space in handleKey reads this same list.
			mCandidateContainer.getCandidateInfoView().reset();
			mCandidatePopupHandler.cancelShowing();
			mCandidateContainer.closeWCL();
		}
		// Syllables are refreshed only for Chinese methods that have the strip.
		if (mCurrentIM.hasCoincidingView() && mCurrentIM.isChina()) {
			mInputView.getCoincidingView().updateSyllable();
		}
	}

	@Override
	public void onText(CharSequence text) {
		// Text from a key is committed as it is, without passing through the engine.
		getCurrentInputConnection().commitText(text, 1);
	}

	@Override
	public void onPress(int primaryCode) {
		// Sound and vibration settings are read on each press, so changes take effect at once.
		if (MySettings.getKeySound()) {
			((AudioManager) getSystemService(AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD);
		}
		if (MySettings.getVibrate()) {
			((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(20);
		}
	}

	@Override
	public void onRelease(int primaryCode) {
	}

	@Override
	public void swipeLeft() {
	}

	@Override
	public void swipeRight() {
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeUp() {
	}

	@Override
	public void onChooseCandInfo(WordItem item) {
		// The engine takes the chosen candidate, and whatever text it then has ready is committed.
		MyDecoderService.selectCandidateInfo(item);
		commitUpScreen(getCurrentInputConnection());
		if (mCurrentIM.isHandwriteIM()) {
			// Handwriting strokes are cleared once a word is chosen, so the next word starts from
			// an empty pad.
			mInputView.getHwFingerView().reset();
		}
		refresh();
	}

	@Override
	public void doCommitText(String text) {
		getCurrentInputConnection().commitText(text, 1);
	}

	@Override
	public void doSymbolWCLClose() {
		mSymbolPopupHandler.cancelShowing();
	}

	@Override
	public void onHwWriting() {
	}

	/**
	 * The strokes are recognised: the candidates are shown and the first one stands in the field until
	 * another is chosen or the pen rests.
	 */
	@Override
	public void onHwFinishWord() {
		refresh();
		List<WordItem> cands = mCandidateContainer.getCandidateInfoView().getCandList();
		if (!cands.isEmpty()) {
			// Set as composing text rather than committed, so choosing another candidate replaces
			// it in the field.
			getCurrentInputConnection().setComposingText(cands.get(0).getText(), 1);
		}
	}

	@Override
	public void OnVSyllableChange(int index) {
		// Selecting a syllable can complete text, so commitUpScreen runs before refresh.
		MyDecoderService.selectSyllable(index);
		mComposingView.setActiveIndex(index);
		commitUpScreen(getCurrentInputConnection());
		refresh();
	}

	public void onEventMainThread(SwitchTheme theme) {
		// A login of -1 flips the flag. A login of 0 or 1 forces it off, and 0 also opens
		// LoginActivity, which needs FLAG_ACTIVITY_NEW_TASK because a service has no task of its
		// own.
		if (theme.login == -1) {
			MySettings.setEncrypt(this, !MySettings.isEncrypt(this));
		} else {
			MySettings.setEncrypt(this, false);
			if (theme.login == 0) {
				startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		}
		// Rebuilt only once a view exists. closePopups works on the old handlers before
		// onCreateInputView replaces them, and the keyboard restarts only while shown and while
		// the trial has not ended.
		if (mInputView != null) {
			closePopups();
			setInputView(onCreateInputView());
			if (isInputViewShown() && !mTrialEnd) {
				startKeyboard(getCurrentInputEditorInfo());
			}
		}
	}

	public void onEventMainThread(Encrypt encrypt) {
		InputConnection ic = getCurrentInputConnection();
		// getExtractedText can return null; that counts as empty text, and so does a missing
		// session phone number.
		ExtractedText text = ic.getExtractedText(new ExtractedTextRequest(), 0);
		String phoneNumber = Runtime.CURRENT_SESSION_PHONENUMBER;
		EncryptMsgEntitiy entity = SecurityMessageController.getEncryptDataMessage(this,
				phoneNumber == null ? "" : phoneNumber, text == null ? "" : text.text.toString());
		if (entity.code == EncryptCode.MSG_OK) {
			// All text around the cursor is removed before the ciphertext is committed, so the
			// field ends up holding only entity.result.
			ic.deleteSurroundingText(Integer.MAX_VALUE, Integer.MAX_VALUE);
			ic.commitText(entity.result, 1);
		} else {
			// An empty message gets its own toast, and any other failure code shows
			// encrypt_failed.
			Toast.makeText(this, entity.code == EncryptCode.EMPTY_MESSAGE ? R.string.empty_message
					: R.string.encrypt_failed, Toast.LENGTH_SHORT).show();
		}
	}
}
