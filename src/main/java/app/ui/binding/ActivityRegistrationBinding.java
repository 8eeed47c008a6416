/*
 * Wraps an already-inflated registration screen whose root is a ViewAnimator, giving typed,
 * non-null references to its pagers, dots indicator, welcome button area, guideline and two
 * included sub-layouts. The static bind method is the only way to build an instance. It finds
 * every child by id in a fixed order, wraps the two included views in their own binding classes,
 * and then passes everything to the private constructor. If any child is absent, it stops at the
 * first gap and throws with that view's resource name, so a partly filled binding is never
 * returned.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.dormezo.syncmeapp.R;
import com.dormezo.syncmecore.ui.custom_views.GentleScrollingViewPager;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

/**
 * All references are final and set once in bind, so views swapped into the hierarchy later are not
 * reflected here.
 */
public final class ActivityRegistrationBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to ViewAnimator; getRoot returns it.
   */
  @NonNull
  private final ViewAnimator rootView;

  @NonNull
  public final DotsIndicator indicator;

  @NonNull
  public final GentleScrollingViewPager pager;

  @NonNull
  public final View scrollingTouchView;

  @NonNull
  public final GentleScrollingViewPager textPager;

  /**
   * Holds the binding for the included sub-layout rather than the raw view found by id.
   */
  @NonNull
  public final PhoneInsertionBinding doneWithTutorial;

  @NonNull
  public final LottieProgressBarBinding registrationProgress;

  @NonNull
  public final ConstraintLayout welcomeContainer;

  @NonNull
  public final MaterialButton welcomeContinueButton;

  @NonNull
  public final FrameLayout welcomeContinueButtonContainer;

  @NonNull
  public final View guideline;

  /**
   * Same object as rootView: bind casts the root view a second time instead of looking up a child.
   */
  @NonNull
  public final ViewAnimator animator;

  private ActivityRegistrationBinding(@NonNull ViewAnimator rootView,
      @NonNull DotsIndicator indicator, @NonNull GentleScrollingViewPager pager,
      @NonNull View scrollingTouchView, @NonNull GentleScrollingViewPager textPager,
      @NonNull PhoneInsertionBinding doneWithTutorial,
      @NonNull LottieProgressBarBinding registrationProgress,
      @NonNull ConstraintLayout welcomeContainer, @NonNull MaterialButton welcomeContinueButton,
      @NonNull FrameLayout welcomeContinueButtonContainer, @NonNull View guideline,
      @NonNull ViewAnimator animator) {
    this.rootView = rootView;
    this.indicator = indicator;
    this.pager = pager;
    this.scrollingTouchView = scrollingTouchView;
    this.textPager = textPager;
    this.doneWithTutorial = doneWithTutorial;
    this.registrationProgress = registrationProgress;
    this.welcomeContainer = welcomeContainer;
    this.welcomeContinueButton = welcomeContinueButton;
    this.welcomeContinueButtonContainer = welcomeContinueButtonContainer;
    this.guideline = guideline;
    this.animator = animator;
  }

  @Override
  @NonNull
  public ViewAnimator getRoot() {
    return rootView;
  }

  /**
   * Precondition: rootView must be a ViewAnimator, or the casts throw ClassCastException; those
   * casts run only after every child was found, so a missing child is reported before a wrong root
   * type.
   */
  @NonNull
  public static ActivityRegistrationBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    // Breaking out of this labeled block skips construction and falls through to the error path
    // with id still set to the view that was not found. Because lookups run in order, only the
    // first missing view is reported: if both the pager and the guideline are absent, the message
    // names the pager id.
    missingId: {
      id = R.id.activity_registration__indicator;
      DotsIndicator indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.activity_registration__pager;
      GentleScrollingViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.activity_registration__scrollingTouchView;
      View scrollingTouchView = ViewBindings.findChildViewById(rootView, id);
      if (scrollingTouchView == null) {
        break missingId;
      }

      id = R.id.activity_registration__textPager;
      GentleScrollingViewPager textPager = ViewBindings.findChildViewById(rootView, id);
      if (textPager == null) {
        break missingId;
      }

      id = R.id.fragment_phone_insertion__done_with_tutorial;
      View doneWithTutorial = ViewBindings.findChildViewById(rootView, id);
      if (doneWithTutorial == null) {
        break missingId;
      }
      // Called only once the included view is known to be non-null; the wrapper binding is stored
      // in place of the view itself.
      PhoneInsertionBinding binding_doneWithTutorial = PhoneInsertionBinding.bind(doneWithTutorial);

      id = R.id.fragment_phone_insertion__registration_progress;
      View registrationProgress = ViewBindings.findChildViewById(rootView, id);
      if (registrationProgress == null) {
        break missingId;
      }
      LottieProgressBarBinding binding_registrationProgress = LottieProgressBarBinding.bind(registrationProgress);

      id = R.id.fragment_phone_insertion__welcomeContainerView;
      ConstraintLayout welcomeContainer = ViewBindings.findChildViewById(rootView, id);
      if (welcomeContainer == null) {
        break missingId;
      }

      id = R.id.fragment_phone_insertion__welcomeContinueButton;
      MaterialButton welcomeContinueButton = ViewBindings.findChildViewById(rootView, id);
      if (welcomeContinueButton == null) {
        break missingId;
      }

      id = R.id.fragment_phone_insertion__welcomeContinueButtonContainer;
      FrameLayout welcomeContinueButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (welcomeContinueButtonContainer == null) {
        break missingId;
      }

      id = R.id.guideline;
      View guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      // This is not a child lookup: the root itself serves as the animator, so this cast and the
      // rootView argument refer to the same view.
      ViewAnimator animator = (ViewAnimator) rootView;

      return new ActivityRegistrationBinding((ViewAnimator) rootView, indicator, pager,
          scrollingTouchView, textPager, binding_doneWithTutorial, binding_registrationProgress,
          welcomeContainer, welcomeContinueButton, welcomeContinueButtonContainer, guideline,
          animator);
    }
    // Reached only through a break; getResourceName turns the numeric id into its full resource
    // name for the message and throws Resources.NotFoundException if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
