/*
 * An EditText that only passes on the three standard constructors; the two- and three-argument
 * ones let it be inflated from layout XML with attributes and a default style.
 */
package com.dordenix.arc.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Single-line text input of the sign-in screens.
 */
public class ViewInputEditText extends EditText {

    public ViewInputEditText(Context context) {
        super(context);
    }

    public ViewInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
