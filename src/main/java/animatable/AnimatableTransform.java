/*
 * Holds the nine optional animatable parts of a layer transform: path, position, scale, rotation,
 * skew, skew angle and three opacity values, each of which may be null. As a ContentModel it
 * produces no drawable content. It is turned into a running TransformKeyframeAnimation through
 * createAnimation, which reads the parts back through the getters. The enabled flag is separate
 * mutable state that starts false and changes only through setEnabled.
 */
package animatable;

import android.graphics.PointF;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieDrawable;

import layer.BaseLayer;
import content.Content;
import com.airbnb.lottie.animation.keyframe.TransformKeyframeAnimation;
import model.ContentModel;
import context.AnimationContext;

public class AnimatableTransform implements ContentModel {
    @Nullable
    private final AnimatablePathValue path;
    @Nullable
    private final AnimatableFloatValue opacity;
    @Nullable
    private final AnimatableSkewValue skew;
    /**
     * Typed as the general Animatable rather than a concrete class, so either a path value or a
     * split-dimension value can supply the position.
     */
    @Nullable
    private final Animatable<PointF, PointF> position;
    @Nullable
    private final AnimatableFloatValue rotation;
    @Nullable
    private final AnimatableScaleValue scale;
    @Nullable
    private final AnimatableFloatValue skewAngle;
    @Nullable
    private final AnimatableFloatValue startOpacity;
    @Nullable
    private final AnimatableFloatValue endOpacity;
    private boolean enabled = false;

    public AnimatableTransform() {
        // Every part is left null, giving a transform with no animated properties.
        this(null, null, null, null, null, null, null, null, null);
    }

    /**
     * The argument order differs from the field order: position comes second and endOpacity comes
     * before opacity. Several parameters share the type AnimatableFloatValue, so a swapped
     * argument still compiles and silently changes which property animates.
     */
    public AnimatableTransform(
        @Nullable AnimatablePathValue path, @Nullable Animatable<PointF, PointF> position,
        @Nullable AnimatableScaleValue scale,
        @Nullable AnimatableFloatValue rotation, @Nullable AnimatableSkewValue skew,
        @Nullable AnimatableFloatValue endOpacity, @Nullable AnimatableFloatValue opacity,
        @Nullable AnimatableFloatValue skewAngle, @Nullable AnimatableFloatValue startOpacity) {
        this.path = path;
        this.position = position;
        this.scale = scale;
        this.rotation = rotation;
        this.skew = skew;
        this.endOpacity = endOpacity;
        this.opacity = opacity;
        this.skewAngle = skewAngle;
        this.startOpacity = startOpacity;
    }

    @Nullable
    @Override
    public Content createContent(LottieDrawable drawable, BaseLayer layer, AnimationContext context) {
        // Always null, so no Content object is added for the transform. Its effect reaches
        // rendering only through createAnimation.
        return null;
    }

    public TransformKeyframeAnimation createAnimation() {
        // Each call builds a new animation bound to this model rather than reusing an earlier one.
        return new TransformKeyframeAnimation(this);
    }

    @Nullable
    public AnimatablePathValue getPath() {
        return path;
    }

    @Nullable
    public AnimatableFloatValue getOpacity() {
        return opacity;
    }

    @Nullable
    public AnimatableSkewValue getSkew() {
        return skew;
    }

    @Nullable
    public Animatable<PointF, PointF> getPosition() {
        return position;
    }

    @Nullable
    public AnimatableFloatValue getRotation() {
        return rotation;
    }

    @Nullable
    public AnimatableScaleValue getScale() {
        return scale;
    }

    @Nullable
    public AnimatableFloatValue getSkewAngle() {
        return skewAngle;
    }

    @Nullable
    public AnimatableFloatValue getStartOpacity() {
        return startOpacity;
    }

    @Nullable
    public AnimatableFloatValue getEndOpacity() {
        return endOpacity;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
