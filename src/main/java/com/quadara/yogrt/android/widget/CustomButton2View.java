/*
 * A Button subclass with only the constructor that XML inflation uses; it adds no behaviour of its
 * own.
 */
package com.quadara.yogrt.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomButton2View extends Button {

    public CustomButton2View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
