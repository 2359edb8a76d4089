/*
 * Stand-in for the TitanicTextView of the CBDialog library (com.zhl.cbdialog.titanic
 * .TitanicTextView), a loading text. Here it is a plain TextView.
 */
package com.zhl.cbdialog.titanic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TitanicTextView extends TextView {

    public TitanicTextView(Context context) {
        super(context);
    }

    public TitanicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
