// Stand-in for Google+ PlusOneButton (play-services-plus is not served; Google+ is gone): stays hidden.
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PlusOneButton extends FrameLayout {
    private String url;

    public PlusOneButton(Context context) {
        this(context, null);
    }

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void initialize(String url, int activityRequestCode) {
        this.url = url;
    }
}
