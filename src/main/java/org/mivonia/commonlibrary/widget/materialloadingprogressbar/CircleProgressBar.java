/*
 * A ProgressBar that starts in indeterminate mode, so it spins without a progress value.
 */
package org.mivonia.commonlibrary.widget.materialloadingprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A spinning circular loading indicator.
 */
public class CircleProgressBar extends ProgressBar {

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        // Uses the platform's default progressBarStyle, so both shorter constructors end in the
        // three-argument one.
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Set after the super constructor, so it overrides what the style or XML attributes said.
        setIndeterminate(true);
    }
}
