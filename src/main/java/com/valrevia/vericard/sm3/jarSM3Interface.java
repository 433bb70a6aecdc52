/*
 * Wraps native methods from the SM3jni library, which is loaded when the class is initialised.
 * Each public method passes its arguments unchanged to a private native counterpart, offering a
 * one-shot call and a start, process and finish sequence.
 */
package com.valrevia.vericard.sm3;

public class jarSM3Interface {

    static
    {
        System.loadLibrary("SM3jni");
    }
	
	 private native String getEncodeMessageSinglejar(String message,int length );
	 private native String getEncodeMessageStartjar();
	 private native String getEncodeMessageProcessjar(String message,int length);
	 private native String getEncodeMessageFinishjar( );
	 public String getEncodeMessageSingle(String message, int len)
	 {
	        return getEncodeMessageSinglejar(message, len);
	 }
	 public String getEncodeMessageStart()
	 {
		 return getEncodeMessageStartjar();
	 }
	 public String getEncodeMessageProcess(String message, int len)
	 {		
		 return getEncodeMessageProcessjar(message, len);
	 }
	 public String getEncodeMessageFinish()
	 {
		 return getEncodeMessageFinishjar();
	 }
}
