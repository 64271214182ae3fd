/*
 * A plain ProgressBar subclass whose one constructor takes the attributes that XML layout
 * inflation supplies.
 */
package com.basic.appbasiclibs.mycustom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The loading wheel of list footers.
 */
public class MaterialProgressBar extends ProgressBar
{
    public MaterialProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
