/*
 * Holds typed references to the main screen's search bar views: a premium button container, a
 * search text view and a toolbar. inflate adds the layout's views straight into a caller's parent
 * and hands that parent to bind. bind finds each child by id in a fixed order and builds the
 * binding only if all three exist; otherwise it throws, naming the first absent id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.dormezo.syncmeapp.R;

public final class ActivityMainSearchBarBinding implements ViewBinding {
  /**
   * After inflate this is the caller's parent container, not a view created from the layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final FrameLayout premiumButton;

  @NonNull
  public final AppCompatTextView searchTextView;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityMainSearchBarBinding(@NonNull View rootView, @NonNull FrameLayout premiumButton,
      @NonNull AppCompatTextView searchTextView, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.premiumButton = premiumButton;
    this.searchTextView = searchTextView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainSearchBarBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.activity_main__search_bar__premiumButton;
      FrameLayout premiumButton = ViewBindings.findChildViewById(rootView, id);
      if (premiumButton == null) {
        break missingId;
      }

      id = R.id.activity_main__search_bar__searchTextView;
      AppCompatTextView searchTextView = ViewBindings.findChildViewById(rootView, id);
      if (searchTextView == null) {
        break missingId;
      }

      id = R.id.activity_main__search_bar__toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityMainSearchBarBinding(rootView, premiumButton, searchTextView, toolbar);
    }
    // getResourceName yields a package:id/entry string, so the message names the view instead of
    // showing a bare int.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ActivityMainSearchBarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With two arguments and a non-null parent, inflate attaches the new views to parent, so
    // bind(parent) searches the parent's whole subtree.
    inflater.inflate(R.layout.activity_main__search_bar, parent);
    return bind(parent);
  }
}
