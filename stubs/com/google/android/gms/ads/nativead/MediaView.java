// Stand-in for play-services-ads' newer native-ad MediaView (not in the served 19.0.1).
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.MediaContent;

public class MediaView extends FrameLayout {
    @Nullable
    private MediaContent mediaContent;
    @Nullable
    private ImageView imageView;

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Nullable
    public MediaContent getMediaContent() {
        return mediaContent;
    }

    /** Shows the content's main image, if it has one. */
    public void setMediaContent(@Nullable MediaContent mediaContent) {
        this.mediaContent = mediaContent;
        if (imageView != null) {
            removeView(imageView);
            imageView = null;
        }
        // Only a main image is shown here, whereas the SDK's MediaView also plays video content.
        if (mediaContent != null && mediaContent.getMainImage() != null) {
            imageView = new ImageView(getContext());
            imageView.setAdjustViewBounds(true);
            imageView.setImageDrawable(mediaContent.getMainImage());
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
