/*
 * Aligns shape keyframes so that the start and end shapes of each keyframe hold point arrays of
 * the same length, then animates them with ShapeKeyframeAnimation. Alignment runs once in the
 * constructor, before the superclass stores the list.
 */
package animatable;

import java.util.Arrays;
import java.util.List;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.ShapeKeyframeAnimation;
import model.ShapeData;
import com.airbnb.lottie.value.Keyframe;

public class ShapeKeyframeAnimatable extends KeyframeAnimatable<ShapeData, ShapeData> {

  public ShapeKeyframeAnimatable(List<Keyframe<ShapeData>> keyframes) {
    // The list passed in is rewritten in place through set, so it must be mutable, and the
    // caller's list sees the aligned keyframes.
    super(alignKeyframes(keyframes));
  }

  private static Keyframe<ShapeData> alignKeyframe(Keyframe<ShapeData> keyframe) {
    ShapeData startValue = keyframe.startValue;
    ShapeData endValue = keyframe.endValue;
    // A keyframe is replaced only when both values are present and their point counts differ.
    // Arrays of equal length are left as they are, even when their contents differ.
    if (startValue != null && endValue != null &&
        startValue.getPoints().length != endValue.getPoints().length) {
      // Both values get the merged points so that their lengths match.
      float[] points = mergeSortedUnique(startValue.getPoints(), endValue.getPoints());
      return keyframe.copyWithValues(
          startValue.withPoints(points),
          endValue.withPoints(points));
    }
    return keyframe;
  }

  private static List<Keyframe<ShapeData>> alignKeyframes(List<Keyframe<ShapeData>> keyframes) {
    for (int i = 0; i < keyframes.size(); i++) {
      Keyframe<ShapeData> keyframe = keyframes.get(i);
      keyframes.set(i, alignKeyframe(keyframe));
    }
    return keyframes;
  }

  /**
   * Concatenates, sorts and removes repeats. For example, [0, 0.5, 1] and [0, 1] become [0, 0,
   * 0.5, 1, 1] after sorting, then [0, 0.5, 1].
   */
  static float[] mergeSortedUnique(float[] array1, float[] array2) {
    int allLength = array1.length + array2.length;
    float[] all = new float[allLength];
    System.arraycopy(array1, 0, all, 0, array1.length);
    System.arraycopy(array2, 0, all, array1.length, array2.length);
    Arrays.sort(all);
    // NaN compares unequal to everything, so the first element is always kept.
    float lastValue = Float.NaN;
    int index = 0;
    for (int i = 0; i < allLength; i++) {
      float p = all[i];
      if (p == lastValue) {
        continue;
      }
      all[index] = p;
      index++;
      lastValue = all[i];
    }
    // Trims the array to the unique values compacted at its front.
    return Arrays.copyOfRange(all, 0, index);
  }

  @Override public BaseKeyframeAnimation<ShapeData, ShapeData> createAnimation() {
    return new ShapeKeyframeAnimation(keyframes);
  }
}
