package com.altador.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's text field; it behaves as a plain EditText.
 */
public class BouncyEditText extends EditText {

    public BouncyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
