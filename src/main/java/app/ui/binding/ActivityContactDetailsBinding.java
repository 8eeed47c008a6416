/*
 * Holds typed references to the views of the contact details screen, so callers look each view up
 * once instead of by id each time. The inflate overloads build the view tree and pass it to bind.
 * bind finds each required child by id in a fixed order. It then either builds the holder through
 * the private constructor or throws, naming the first id it could not find. The root of the tree
 * is itself a SwipeRefreshLayout, so getRoot and the swipeRefreshLayout field return the same
 * object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.dormezo.syncmeapp.R;
import com.dormezo.tools.ui.customViews.NestedScrollViewEx;
import com.dormezo.ui.CollapsingToolbarLayoutEx;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ActivityContactDetailsBinding implements ViewBinding {
  /**
   * Root of the inflated tree, kept private and exposed through getRoot with its concrete type
   * rather than as a plain View.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final NestedScrollViewEx nestedScrollView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final FrameLayout avatarContainerView;

  @NonNull
  public final CircleImageView avatarImageView;

  @NonNull
  public final AppCompatTextView avatarTextView;

  @NonNull
  public final CollapsingToolbarLayoutEx collapsingToolbarLayout;

  @NonNull
  public final MaterialCardView simCardView;

  @NonNull
  public final ProgressBar contactPhotoLoaderProgressBar;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final AppCompatImageView favoriteIndicatorView;

  @NonNull
  public final AppCompatImageView foundOnServerIndicatorView;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final AppCompatImageView placeholderImageView;

  /**
   * Same object as rootView, because bind fills it by casting the root instead of by an id lookup.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final AppCompatTextView toolbarTitleTextView;

  /**
   * Reached only through bind, which has already checked every argument for null before calling
   * it.
   */
  private ActivityContactDetailsBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull NestedScrollViewEx nestedScrollView, @NonNull AppBarLayout appBarLayout,
      @NonNull FrameLayout avatarContainerView, @NonNull CircleImageView avatarImageView,
      @NonNull AppCompatTextView avatarTextView,
      @NonNull CollapsingToolbarLayoutEx collapsingToolbarLayout,
      @NonNull MaterialCardView simCardView,
      @NonNull ProgressBar contactPhotoLoaderProgressBar,
      @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull AppCompatImageView favoriteIndicatorView,
      @NonNull AppCompatImageView foundOnServerIndicatorView,
      @NonNull FragmentContainerView fragmentContainer,
      @NonNull AppCompatImageView placeholderImageView,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull MaterialToolbar toolbar,
      @NonNull AppCompatTextView toolbarTitleTextView) {
    this.rootView = rootView;
    this.nestedScrollView = nestedScrollView;
    this.appBarLayout = appBarLayout;
    this.avatarContainerView = avatarContainerView;
    this.avatarImageView = avatarImageView;
    this.avatarTextView = avatarTextView;
    this.collapsingToolbarLayout = collapsingToolbarLayout;
    this.simCardView = simCardView;
    this.contactPhotoLoaderProgressBar = contactPhotoLoaderProgressBar;
    this.coordinatorLayout = coordinatorLayout;
    this.favoriteIndicatorView = favoriteIndicatorView;
    this.foundOnServerIndicatorView = foundOnServerIndicatorView;
    this.fragmentContainer = fragmentContainer;
    this.placeholderImageView = placeholderImageView;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.toolbar = toolbar;
    this.toolbarTitleTextView = toolbarTitleTextView;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere; the caller must place it.
   */
  @NonNull
  public static ActivityContactDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityContactDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed here, so parent only supplies layout params and the addView below
    // does the attaching. With attachToParent true, parent must be non-null or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_contact_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Fails fast: a layout that lacks any required id ends in an exception, never in a holder with
   * null fields.
   */
  @NonNull
  public static ActivityContactDetailsBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so the first missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this labeled block and skips the return, so control falls
    // to the error path with id still holding the id that failed. Lookups run in the order below,
    // so only the first missing view is reported and later ones are not checked. findChildViewById
    // searches the descendants of rootView, not rootView itself.
    missingId: {
      id = R.id.activity_contact_details__nestedScrollView;
      NestedScrollViewEx nestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView == null) {
        break missingId;
      }

      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.avatarContainerView;
      FrameLayout avatarContainerView = ViewBindings.findChildViewById(rootView, id);
      if (avatarContainerView == null) {
        break missingId;
      }

      id = R.id.avatarImageView;
      CircleImageView avatarImageView = ViewBindings.findChildViewById(rootView, id);
      if (avatarImageView == null) {
        break missingId;
      }

      id = R.id.avatarTextView;
      AppCompatTextView avatarTextView = ViewBindings.findChildViewById(rootView, id);
      if (avatarTextView == null) {
        break missingId;
      }

      id = R.id.collapsingToolbarLayout;
      CollapsingToolbarLayoutEx collapsingToolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbarLayout == null) {
        break missingId;
      }

      id = R.id.com_dormezo_activity_contact_details__sim_card_view;
      MaterialCardView simCardView = ViewBindings.findChildViewById(rootView, id);
      if (simCardView == null) {
        break missingId;
      }

      id = R.id.com_dormezo_contact_details_actionbar_header__contactPhotoLoaderProgressBar;
      ProgressBar contactPhotoLoaderProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (contactPhotoLoaderProgressBar == null) {
        break missingId;
      }

      id = R.id.coordinatorLayout;
      CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = R.id.favoriteIndicatorView;
      AppCompatImageView favoriteIndicatorView = ViewBindings.findChildViewById(rootView, id);
      if (favoriteIndicatorView == null) {
        break missingId;
      }

      id = R.id.foundOnServerIndicatorView;
      AppCompatImageView foundOnServerIndicatorView = ViewBindings.findChildViewById(rootView, id);
      if (foundOnServerIndicatorView == null) {
        break missingId;
      }

      id = R.id.fragmentContainer;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.placeholderImageView;
      AppCompatImageView placeholderImageView = ViewBindings.findChildViewById(rootView, id);
      if (placeholderImageView == null) {
        break missingId;
      }

      // The root is the swipe refresh container itself, so this step is a cast with no id and no
      // null check. A root of any other type throws ClassCastException here.
      SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView;

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarTitleTextView;
      AppCompatTextView toolbarTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitleTextView == null) {
        break missingId;
      }

      // Reached only when every lookup above found a view. The root is cast again for the
      // constructor's first argument, so rootView and swipeRefreshLayout end up as the same
      // reference.
      return new ActivityContactDetailsBinding((SwipeRefreshLayout) rootView, nestedScrollView,
          appBarLayout, avatarContainerView, avatarImageView, avatarTextView,
          collapsingToolbarLayout, simCardView,
          contactPhotoLoaderProgressBar, coordinatorLayout,
          favoriteIndicatorView, foundOnServerIndicatorView, fragmentContainer, placeholderImageView,
          swipeRefreshLayout, toolbar, toolbarTitleTextView);
    }
    // getResourceName turns the numeric id into its full name in the form package:id/name. For
    // example, if toolbar is absent the message ends with the toolbar id's full name, which is
    // more useful than the bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
