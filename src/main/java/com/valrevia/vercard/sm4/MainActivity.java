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
				
				jarSM4Interface j = new jarSM4Interface();
				String text = "0123456789ABCDEF0123";
				String key = "aaaaaaaaaaaaaaaa";
				byte[] bdy =  j.getEncryptMessage(text.getBytes(), key.getBytes());
				for(int i = 0;i<bdy.length;i++){
					Log.e("", i + "   "+ bdy[i]);
				}
				
				byte[] bdy1 =  j.getDecryptMessage(bdy, key.getBytes());
				String text3 = new String(bdy1);
				Log.e("", text3 + "");
	}
}
