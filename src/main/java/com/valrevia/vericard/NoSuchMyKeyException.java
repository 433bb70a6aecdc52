/*
 * Checked exception offering the four standard Exception constructors; Xf26Keyboard throws it for
 * every key code it is given.
 */
package com.valrevia.vericard;

public class NoSuchMyKeyException extends Exception {

	public NoSuchMyKeyException() {
		super();
	}

	public NoSuchMyKeyException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public NoSuchMyKeyException(String detailMessage) {
		super(detailMessage);
	}

	public NoSuchMyKeyException(Throwable throwable) {
		super(throwable);
	}

	private static final long serialVersionUID = 1L;

}
