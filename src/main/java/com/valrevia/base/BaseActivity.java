/*
 * Base class for the app's screens. onCreate adds the activity to a shared static list, then runs
 * four empty hooks in a fixed order (extras, root view, widgets, data) that subclasses override;
 * onDestroy takes the activity out of the list again. That list lets clear finish every live
 * screen. The class also tracks at most one loading dialog, and showing a new one closes the
 * previous one.
 */
package com.valrevia.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.valrevia.fragment.LoadingDialogFragment;
import com.valrevia.vericard.util.StorageIntentCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有界面的基类：onCreate 中依次调用 initExtraFromStorage、initRoot、initWidget、initData。
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * 当前存活的界面，onDestroy 时移除
	 */
	protected static List<Activity> activities = new ArrayList<Activity>();

	private LoadingDialogFragment loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is listed before the hooks run, so a hook that calls clear also finishes
		// this screen.
		activities.add(this);
		initExtraFromStorage();
		initRoot();
		initWidget();
		initData();
	}

	@Override
	protected void onDestroy() {
		activities.remove(this);
		super.onDestroy();
	}

	protected void initExtraFromStorage() {
	}

	public void initRoot() {
	}

	public void initWidget() {
	}

	public void initData() {
	}

	/**
	 * 取出上一个界面通过 StorageIntentCenter 传来的对象
	 */
	protected <T> T getExtraFromStorage(String key, Class<T> cls) {
		return StorageIntentCenter.getExtra(getIntent(), key, cls);
	}

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void startActivityAndFininsh(Class<?> cls) {
		startActivity(cls);
		finish();
	}

	/**
	 * 关闭所有界面
	 */
	public void clear() {
		// The loop runs over a copy, so entries removed by onDestroy cannot disturb the iteration.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}

	public void showLoadingDialog() {
		// Any earlier dialog is dismissed first, so the field never loses track of a dialog that
		// is still showing.
		closeLoadingDialog();
		loadingDialog = new LoadingDialogFragment();
		loadingDialog.show(getSupportFragmentManager(), "loading");
	}

	public void closeLoadingDialog() {
		if (loadingDialog != null) {
			// Allowing state loss lets this run after the activity has saved its state without
			// throwing; the field is then cleared so a second call does nothing.
			loadingDialog.dismissAllowingStateLoss();
			loadingDialog = null;
		}
	}
}
