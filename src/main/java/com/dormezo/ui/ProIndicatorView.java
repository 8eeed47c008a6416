/*
 * Builds a small centered "pro" badge: a padded frame holding a label with a drawable background,
 * text in the primary color at 10sp, and a minimum size. A click anywhere on the frame shows a
 * long toast with premium information. Both constructors run the same init after the superclass
 * has been set up.
 */
package com.dormezo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AndroidExtensionsKt;
import app.util.KeyboardUtils;

import com.dormezo.syncmeapp.R;

public class ProIndicatorView extends FrameLayout {

    private static void showPremiumInfo(View view) {
        Toast.makeText(view.getContext(), R.string.com_dormezo_fragment_server_contact_details__content__premium_info, Toast.LENGTH_LONG).show();
    }

    protected void init(Context context) {
        TextView text = new TextView(context);
        text.setBackgroundResource(R.drawable.contact_info_field_pro_indicator);
        text.setGravity(Gravity.CENTER);
        // The padding is on the frame, not on the label, so the clickable area reaches 12dp past
        // the badge on each side and 8dp above and below.
        setPadding((int)KeyboardUtils.convertDpToPixels(context, 12), (int)KeyboardUtils.convertDpToPixels(context, 8), (int)KeyboardUtils.convertDpToPixels(context, 12),
                (int)KeyboardUtils.convertDpToPixels(context, 8));

        // Each dp value is converted to pixels and then cut to an int by the cast.
        text.setMinimumHeight((int)KeyboardUtils.convertDpToPixels(context, 18));
        text.setMinimumWidth((int)KeyboardUtils.convertDpToPixels(context, 42));
        text.setText(R.string.pro);
        text.setTextColor(AndroidExtensionsKt.resolveColor(context, R.color.colorPrimary));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

        setOnClickListener(v -> showPremiumInfo(v));

        addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public ProIndicatorView(Context context) {
        super(context);
        init(context);
    }

    public ProIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
}
