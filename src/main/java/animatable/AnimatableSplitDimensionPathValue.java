/*
 * Builds a two-dimensional point animation from two separate float values, one per axis.
 * createAnimation makes a fresh animation from each axis and combines the two. There is no list of
 * point keyframes here, so callers must go through createAnimation and not getKeyframes.
 */
package animatable;

import android.graphics.PointF;

import java.util.List;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.SplitDimensionPathKeyframeAnimation;
import com.airbnb.lottie.value.Keyframe;

public class AnimatableSplitDimensionPathValue implements Animatable<PointF, PointF> {
    private final AnimatableFloatValue xDimension;
    private final AnimatableFloatValue yDimension;

    public AnimatableSplitDimensionPathValue(
        AnimatableFloatValue xDimension,
        AnimatableFloatValue yDimension) {
        this.xDimension = xDimension;
        this.yDimension = yDimension;
    }

    @Override
    public BaseKeyframeAnimation<PointF, PointF> createAnimation() {
        return new SplitDimensionPathKeyframeAnimation(
            xDimension.createAnimation(), yDimension.createAnimation());
    }

    @Override
    public List<Keyframe<PointF>> getKeyframes() {
        // Throws on every call, because the per-axis float keyframes cannot be returned as point
        // keyframes.
        throw new UnsupportedOperationException("Cannot call getKeyframes on AnimatableSplitDimensionPathValue.");
    }

    @Override
    public boolean isStatic() {
        // Static only when both axes are static. If either axis animates, the combined point
        // animates.
        return xDimension.isStatic() && yDimension.isStatic();
    }
}
