/*
 * Stand-in for Android-SpinKit (com.github.ybq.android.spinkit), which is not served here: the
 * loading view the layouts place, as an indeterminate progress bar that spins while visible.
 */
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
