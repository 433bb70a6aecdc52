/*
 * Integer codes for the pen actions that the handwriting sendKey dispatches on.
 */
package com.valrevia.vericard.engine;

public class MyHWPenAction {
	public final static int WRITE = 0;
	public final static int LIFT = 1;
	public final static int CANCEL = 3;
}
