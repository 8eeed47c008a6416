/*
 * Wraps an already-inflated scrape-friends dialog view, checking six children by ID and exposing
 * them, with the root, as typed fields. Only bind is offered, so the caller inflates the layout.
 * The root NestedScrollViewEx is stored twice, as rootView and as scrollView, and both refer to
 * the same object. A missing child aborts binding with a NullPointerException naming its resource.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;
import com.dormezo.tools.ui.customViews.NestedScrollViewEx;
import com.dormezo.ui.CircularContactView;

public final class FragmentDialogScrapeFriendsBinding implements ViewBinding {
  @NonNull
  private final NestedScrollViewEx rootView;

  @NonNull
  public final FrameLayout adViewContainer;

  @NonNull
  public final ProgressBar circularProgressBar;

  @NonNull
  public final AppCompatTextView percentageTextView;

  @NonNull
  public final CircularContactView profileCircularContactView;

  @NonNull
  public final NestedScrollViewEx scrollView;

  @NonNull
  public final AppCompatTextView titleTextView;

  @NonNull
  public final LinearLayout topContainer;

  private FragmentDialogScrapeFriendsBinding(@NonNull NestedScrollViewEx rootView,
      @NonNull FrameLayout adViewContainer, @NonNull ProgressBar circularProgressBar,
      @NonNull AppCompatTextView percentageTextView,
      @NonNull CircularContactView profileCircularContactView, @NonNull NestedScrollViewEx scrollView,
      @NonNull AppCompatTextView titleTextView, @NonNull LinearLayout topContainer) {
    this.rootView = rootView;
    this.adViewContainer = adViewContainer;
    this.circularProgressBar = circularProgressBar;
    this.percentageTextView = percentageTextView;
    this.profileCircularContactView = profileCircularContactView;
    this.scrollView = scrollView;
    this.titleTextView = titleTextView;
    this.topContainer = topContainer;
  }

  @Override
  @NonNull
  public NestedScrollViewEx getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDialogScrapeFriendsBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the ID that is reported.
    int id;
    // Lookups start with adViewContainer, then the five fragment_dialog_scrape_friends__ views in
    // the order below. If, say, both percentageTextView and topContainer are absent, only
    // percentageTextView is reported.
    missingId: {
      id = R.id.adViewContainer;
      FrameLayout adViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (adViewContainer == null) {
        break missingId;
      }

      id = R.id.fragment_dialog_scrape_friends__circularProgressBar;
      ProgressBar circularProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (circularProgressBar == null) {
        break missingId;
      }

      id = R.id.fragment_dialog_scrape_friends__percentageTextView;
      AppCompatTextView percentageTextView = ViewBindings.findChildViewById(rootView, id);
      if (percentageTextView == null) {
        break missingId;
      }

      id = R.id.fragment_dialog_scrape_friends__profileCircularContactView;
      CircularContactView profileCircularContactView = ViewBindings.findChildViewById(rootView, id);
      if (profileCircularContactView == null) {
        break missingId;
      }

      id = R.id.fragment_dialog_scrape_friends__titleTextView;
      AppCompatTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.fragment_dialog_scrape_friends__topContainer;
      LinearLayout topContainer = ViewBindings.findChildViewById(rootView, id);
      if (topContainer == null) {
        break missingId;
      }

      // scrollView is the root cast, placed after every lookup. A root of the wrong type is
      // therefore detected only once all children exist, as a ClassCastException.
      NestedScrollViewEx scrollView = (NestedScrollViewEx) rootView;

      return new FragmentDialogScrapeFriendsBinding((NestedScrollViewEx) rootView, adViewContainer,
          circularProgressBar, percentageTextView, profileCircularContactView, scrollView,
          titleTextView, topContainer);
    }
    // getResourceName expands the failing ID into its full resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
