package com.talnono.vvmanager.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for amounts and numbers. No DIN font file ships with the app, so it keeps the default
 * typeface; layouts still name this class for those fields.
 */
public class DinTextView extends TextView {

    public DinTextView(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses this two-argument constructor. All three pass straight to TextView.
     */
    public DinTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DinTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
