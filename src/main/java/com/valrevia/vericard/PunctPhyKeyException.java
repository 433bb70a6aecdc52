/*
 * Checked exception offering only the four standard Exception constructors, declared by
 * phyKeyToMyKey alongside NoSuchMyKeyException.
 */
package com.valrevia.vericard;

public class PunctPhyKeyException extends Exception {

	public PunctPhyKeyException() {
		super();
	}

	public PunctPhyKeyException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public PunctPhyKeyException(String detailMessage) {
		super(detailMessage);
	}

	public PunctPhyKeyException(Throwable throwable) {
		super(throwable);
	}

	private static final long serialVersionUID = 1L;

}
