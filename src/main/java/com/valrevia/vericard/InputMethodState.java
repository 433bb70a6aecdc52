package com.valrevia.vericard;

/**
 * 输入法状态
 */
public enum InputMethodState {
	/** 没有任务输入 */
	NO_INPUT,
	/** 正在输入 */
	INPUT,
	/** 联想状态 */
	ASSOCIATE;
}
