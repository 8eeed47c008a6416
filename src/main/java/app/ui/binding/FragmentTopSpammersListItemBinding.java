/*
 * Binds one top spammers list item layout: a LinearLayout with an image and three text views for
 * name, phone and spam report. inflate creates the item unattached, attaches it only on request,
 * and calls bind. bind finds the four children in order and throws a NullPointerException with the
 * first missing id's resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;

/**
 * A utility class that provides access to view entities of the layout.
 */
@SuppressWarnings({"unused", "RedundantSuppression"})
public final class FragmentTopSpammersListItemBinding implements ViewBinding {
  // Private; getRoot returns it as the LinearLayout that bind cast from the given view.
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final TextView phoneTextView;

  @NonNull
  public final TextView spamReportTextView;

  private FragmentTopSpammersListItemBinding(@NonNull LinearLayout root,
      @NonNull ImageView imageView, @NonNull TextView nameTextView,
      @NonNull TextView phoneTextView, @NonNull TextView spamReportTextView) {
    this.root = root;
    this.imageView = imageView;
    this.nameTextView = nameTextView;
    this.phoneTextView = phoneTextView;
    this.spamReportTextView = spamReportTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  // No parentless overload exists; passing attachToParent true with a null parent fails at
  // addView.
  @NonNull
  public static FragmentTopSpammersListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_top_spammers_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTopSpammersListItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // The lookup order decides the reported id; with imageView and phoneTextView both missing, the
    // message names imageView's id.
    missingId: {
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.phoneTextView;
      TextView phoneTextView = ViewBindings.findChildViewById(rootView, id);
      if (phoneTextView == null) {
        break missingId;
      }

      id = R.id.spamReportTextView;
      TextView spamReportTextView = ViewBindings.findChildViewById(rootView, id);
      if (spamReportTextView == null) {
        break missingId;
      }

      // Reached only after all four lookups succeed; the cast requires the root to be a
      // LinearLayout.
      return new FragmentTopSpammersListItemBinding((LinearLayout) rootView, imageView, nameTextView,
          phoneTextView, spamReportTextView);
    }
    // Converts the numeric id to its package-qualified resource name for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
