/*
 * Holds typed references to the views of a caller ID theme preview and builds them from an already
 * inflated root through bind. bind looks up ten required descendants by ID in a fixed order and
 * casts the root to ConstraintLayout. The constructor is private, so every instance comes from
 * bind with all fields set. Lookups stop at the first absent ID, and bind then throws with that
 * ID's resource name instead of returning a partial binding.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;
import com.dormezo.ui.CircularContactView;

public final class CallerIdThemePreviewBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it typed as ConstraintLayout
   * rather than plain View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView subtitleTextView;

  @NonNull
  public final AppCompatTextView titleTextView;

  @NonNull
  public final View bottomTitleBackground;

  @NonNull
  public final CircularContactView circularContactView;

  @NonNull
  public final AppCompatImageView logoImageView;

  @NonNull
  public final View middlePointBetweenTexts;

  @NonNull
  public final View middleSpace;

  /**
   * Guidelines are looked up like any other view, so a layout without them fails bind even though
   * a Guideline draws nothing.
   */
  @NonNull
  public final Guideline rightGuideline;

  @NonNull
  public final Guideline startContentGuideline;

  @NonNull
  public final Guideline topGuideline;

  /**
   * Private: instances come only from bind, which passes a non-null view for every parameter.
   */
  private CallerIdThemePreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView subtitleTextView, @NonNull AppCompatTextView titleTextView,
      @NonNull View bottomTitleBackground, @NonNull CircularContactView circularContactView,
      @NonNull AppCompatImageView logoImageView, @NonNull View middlePointBetweenTexts,
      @NonNull View middleSpace, @NonNull Guideline rightGuideline,
      @NonNull Guideline startContentGuideline, @NonNull Guideline topGuideline) {
    this.rootView = rootView;
    this.subtitleTextView = subtitleTextView;
    this.titleTextView = titleTextView;
    this.bottomTitleBackground = bottomTitleBackground;
    this.circularContactView = circularContactView;
    this.logoImageView = logoImageView;
    this.middlePointBetweenTexts = middlePointBetweenTexts;
    this.middleSpace = middleSpace;
    this.rightGuideline = rightGuideline;
    this.startContentGuideline = startContentGuideline;
    this.topGuideline = topGuideline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallerIdThemePreviewBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so the last value assigned is still readable after a
    // break, naming exactly the ID whose lookup failed.
    int id;
    // Each step sets the ID first, then searches the root's descendants for it and breaks out on
    // null; reaching the return means all ten were found.
    missingId: {
      id = R.id.activity_caller_id_theme_chooser__theme_preview__floating_default_theme__subtitleTextView;
      AppCompatTextView subtitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleTextView == null) {
        break missingId;
      }

      id = R.id.activity_caller_id_theme_chooser__theme_preview__floating_default_theme__titleTextView;
      AppCompatTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.bottomTitleBackground;
      View bottomTitleBackground = ViewBindings.findChildViewById(rootView, id);
      if (bottomTitleBackground == null) {
        break missingId;
      }

      id = R.id.circularContactView;
      CircularContactView circularContactView = ViewBindings.findChildViewById(rootView, id);
      if (circularContactView == null) {
        break missingId;
      }

      id = R.id.logoImageView;
      AppCompatImageView logoImageView = ViewBindings.findChildViewById(rootView, id);
      if (logoImageView == null) {
        break missingId;
      }

      id = R.id.middlePointBetweenTexts;
      View middlePointBetweenTexts = ViewBindings.findChildViewById(rootView, id);
      if (middlePointBetweenTexts == null) {
        break missingId;
      }

      id = R.id.middleSpace;
      View middleSpace = ViewBindings.findChildViewById(rootView, id);
      if (middleSpace == null) {
        break missingId;
      }

      id = R.id.rightGuideline;
      Guideline rightGuideline = ViewBindings.findChildViewById(rootView, id);
      if (rightGuideline == null) {
        break missingId;
      }

      id = R.id.startContentGuideline;
      Guideline startContentGuideline = ViewBindings.findChildViewById(rootView, id);
      if (startContentGuideline == null) {
        break missingId;
      }

      id = R.id.topGuideline;
      Guideline topGuideline = ViewBindings.findChildViewById(rootView, id);
      if (topGuideline == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the passed root is not a ConstraintLayout; this is
      // checked only after every child was found.
      return new CallerIdThemePreviewBinding((ConstraintLayout) rootView, subtitleTextView,
          titleTextView, bottomTitleBackground, circularContactView, logoImageView,
          middlePointBetweenTexts, middleSpace, rightGuideline, startContentGuideline, topGuideline);
    }
    // Example: if the title view is absent, the subtitle lookup has already succeeded and id still
    // holds the title ID, so the message ends with its full resource name in the
    // package:type/entry form that Resources.getResourceName returns.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing ID in lookup order is reported, even when several views are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
