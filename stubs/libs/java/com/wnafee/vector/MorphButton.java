// Small replacement for the MorphButton of com.wnafee:vector-compat, a library not served by any registry here.
package com.wnafee.vector;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class MorphButton extends CompoundButton {

    public MorphButton(Context context) {
        super(context);
    }

    public MorphButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
