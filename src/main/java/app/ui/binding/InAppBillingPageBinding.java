/*
 * Binds a view pager page made of a review text and a reviewer name inside a LinearLayout root.
 * inflate creates the page and passes it to bind, which finds the review text and then the name.
 * It either returns a binding with both set or throws, naming the first absent id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;

public final class InAppBillingPageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView reviewTextView;

  @NonNull
  public final AppCompatTextView reviewerNameTextView;

  private InAppBillingPageBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView reviewTextView,
      @NonNull AppCompatTextView reviewerNameTextView) {
    this.rootView = rootView;
    this.reviewTextView = reviewTextView;
    this.reviewerNameTextView = reviewerNameTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InAppBillingPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so a given parent only contributes layout parameters. The page is added
    // to the parent below only when attachToParent is true, and then its children are bound.
    View root = inflater.inflate(R.layout.activity_in_app_billing__viewpager_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InAppBillingPageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.reviewTextView;
      AppCompatTextView reviewTextView = ViewBindings.findChildViewById(rootView, id);
      if (reviewTextView == null) {
        break missingId;
      }

      id = R.id.reviewerNameTextView;
      AppCompatTextView reviewerNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (reviewerNameTextView == null) {
        break missingId;
      }

      return new InAppBillingPageBinding((LinearLayout) rootView, reviewTextView,
          reviewerNameTextView);
    }
    // If reviewTextView is absent, the name lookup never runs, so the message names reviewTextView
    // even when both views are missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
