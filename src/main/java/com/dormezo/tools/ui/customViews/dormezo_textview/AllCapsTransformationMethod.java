/*
 * Upper-cases the text a view displays, using the locale read from the context's configuration
 * when the instance is built, and leaves the stored text as it is; focus changes are ignored.
 */
package com.dormezo.tools.ui.customViews.dormezo_textview;

import android.content.Context;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

public class AllCapsTransformationMethod implements TransformationMethod {

    private final boolean mEnabled;
    private final Locale mLocale;

    public AllCapsTransformationMethod(Context ctx) {
        mEnabled = true;
        mLocale = ctx.getResources().getConfiguration().locale;
    }

    @Override
    public CharSequence getTransformation(CharSequence inputText, View view) {
        // Null input yields null; otherwise any spans are dropped, because the result is a plain
        // String.
        return ((inputText != null) ? inputText.toString().toUpperCase(mLocale) : null);
    }

    @Override
    public void onFocusChanged(View view, CharSequence charSequence, boolean b, int i, Rect rect) {
        //no need to do anything here
    }

}
