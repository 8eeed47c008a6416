/*
 * Binds the no-premium section of the duplicates finder: a toolbar, an image, three text views and
 * a continue button, under a LinearLayout root. It has only bind, and
 * ActivityContactsDuplicatesBinding.bind calls it on the view found under the
 * fragment_duplicates_finder__no_premium id, so this class never inflates anything itself. bind
 * looks up the six children by their prefixed ids. It either returns an instance holding them or
 * throws a NullPointerException naming the first absent one.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.dormezo.syncmeapp.R;

public final class FragmentDuplicatesFinderNoPremiumBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootLayout;

  @NonNull
  public final MaterialButton continueButton;

  @NonNull
  public final AppCompatTextView duplicatesCountTextView;

  @NonNull
  public final AppCompatTextView duplicatesSubTitleTextView;

  @NonNull
  public final AppCompatTextView duplicatesTitleTextView;

  @NonNull
  public final AppCompatImageView mergeImage;

  /**
   * This is a distinct object from the enclosing screen's toolbars, because the lookups here
   * search only below the view passed to bind.
   */
  @NonNull
  public final MaterialToolbar toolbar;

  private FragmentDuplicatesFinderNoPremiumBinding(@NonNull LinearLayout rootLayout,
      @NonNull MaterialButton continueButton,
      @NonNull AppCompatTextView duplicatesCountTextView,
      @NonNull AppCompatTextView duplicatesSubTitleTextView,
      @NonNull AppCompatTextView duplicatesTitleTextView, @NonNull AppCompatImageView mergeImage,
      @NonNull MaterialToolbar toolbar) {
    this.rootLayout = rootLayout;
    this.continueButton = continueButton;
    this.duplicatesCountTextView = duplicatesCountTextView;
    this.duplicatesSubTitleTextView = duplicatesSubTitleTextView;
    this.duplicatesTitleTextView = duplicatesTitleTextView;
    this.mergeImage = mergeImage;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static FragmentDuplicatesFinderNoPremiumBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.fragment_duplicates_finder__no_premium__continueButton;
      MaterialButton continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.fragment_duplicates_finder__no_premium__duplicatesCountTextView;
      AppCompatTextView duplicatesCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (duplicatesCountTextView == null) {
        break missingId;
      }

      id = R.id.fragment_duplicates_finder__no_premium__duplicatesSubTitleTextView;
      AppCompatTextView duplicatesSubTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (duplicatesSubTitleTextView == null) {
        break missingId;
      }

      id = R.id.fragment_duplicates_finder__no_premium__duplicatesTitleTextView;
      AppCompatTextView duplicatesTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (duplicatesTitleTextView == null) {
        break missingId;
      }

      id = R.id.fragment_duplicates_finder__no_premium__mergeImage;
      AppCompatImageView mergeImage = ViewBindings.findChildViewById(rootView, id);
      if (mergeImage == null) {
        break missingId;
      }

      id = R.id.fragment_duplicates_finder__no_premium__toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the section's root to be a LinearLayout; the enclosing binding passes a
      // plain View, so a different root type surfaces here as ClassCastException.
      return new FragmentDuplicatesFinderNoPremiumBinding((LinearLayout) rootView, continueButton,
          duplicatesCountTextView, duplicatesSubTitleTextView, duplicatesTitleTextView, mergeImage,
          toolbar);
    }
    // When called from the enclosing binding, this exception propagates out of that bind too. It
    // then names an id from this section, such as the continue button's, rather than an id of the
    // outer layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
