/*
 * Stand-in for the android-slanted-textview library's SlantedTextView, which can't be had here: a
 * plain TextView (no slanted corner band is drawn); the app only shows and hides it.
 */
package com.haozhang.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SlantedTextView extends TextView {

    public SlantedTextView(Context context) {
        super(context);
    }

    public SlantedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
