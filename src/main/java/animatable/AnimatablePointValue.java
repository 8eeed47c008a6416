package animatable;

import android.graphics.PointF;

import java.util.List;

import keyframe.BaseKeyframeAnimation;
import keyframe.PointKeyframeAnimation;
import value.Keyframe;

/**
 * Animates a point directly through its keyframes, always with PointKeyframeAnimation.
 */
public class AnimatablePointValue extends KeyframeAnimatable<PointF, PointF>  {

  public AnimatablePointValue(List<Keyframe<PointF>> keyframes) {
    super(keyframes);
  }

  @Override public BaseKeyframeAnimation<PointF, PointF> createAnimation() {
    return new PointKeyframeAnimation(keyframes);
  }
}
