package com.valrevia.bean;

/**
 * One emoji of the emoji panel; its value is the text committed.
 */
public class Emojicon {
	private String value;

	public Emojicon(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
