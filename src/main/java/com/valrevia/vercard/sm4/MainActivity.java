/*
 * Runs an SM4 round trip when created. It shows the start layout, encrypts the 20-byte string with
 * a 16-byte key and logs every ciphertext byte with its index under an empty tag, then decrypts
 * and logs the text.
 */
package com.valrevia.vercard.sm4;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.valrevia.vericard.R;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		
		
				setContentView(R.layout.activity_start);
				
				jarSM4Interface sm4 = new jarSM4Interface();
				String text = "0123456789ABCDEF0123";
				String key = "aaaaaaaaaaaaaaaa";
				byte[] encrypted =  sm4.getEncryptMessage(text.getBytes(), key.getBytes());
				for(int i = 0;i<encrypted.length;i++){
					Log.e("", i + "   "+ encrypted[i]);
				}
				
				byte[] decrypted =  sm4.getDecryptMessage(encrypted, key.getBytes());
				String decryptedText = new String(decrypted);
				Log.e("", decryptedText + "");
	}
}
