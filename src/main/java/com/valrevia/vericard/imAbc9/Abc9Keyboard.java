/*
 * Builds the nine-key letter layout from its XML resource, and loads a separate layout resource
 * when the two-argument constructor is used.
 */
package com.valrevia.vericard.imAbc9;

import android.content.Context;

import com.valrevia.vericard.R;

public class Abc9Keyboard extends Lt9Keyboard
{
    public Abc9Keyboard(Context context)
    {
        super(context, R.xml.eng_abc_9);
    }

    public Abc9Keyboard(Context context,boolean issecure)
    {
        super(context, R.xml.eng_abc_9_safety);
    }
}
