package model;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieDrawable;

import content.Content;
import context.AnimationContext;
import layer.BaseLayer;

/**
 * A parsed animation element that can build the content that draws it within a layer.
 */
public interface ContentModel {
    @Nullable
    Content createContent(LottieDrawable drawable, BaseLayer layer, AnimationContext context);
}
