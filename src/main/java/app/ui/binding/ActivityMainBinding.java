/*
 * Binds a layout whose root is a DrawerLayoutView and which holds a fragment container, a bottom
 * navigation bar and an included sliding menu that gets its own nested binding. inflate loads the
 * layout and calls bind. bind looks up three children in order, binds the menu through
 * SlidingMenuBinding.bind, and passes everything to the private constructor. The root view is
 * stored twice, as root and as drawerLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dormezo.syncmeapp.R;
import com.dormezo.ui.DrawerLayoutView;

/**
 * A utility class that provides access to view entities of the layout.
 */
@SuppressWarnings({"unused", "RedundantSuppression"})
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final DrawerLayoutView root;

  @NonNull
  public final DrawerLayoutView drawerLayout;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  // A nested binding rather than a view, so the menu's children are reached through that object's
  // fields.
  @NonNull
  public final SlidingMenuBinding slidingMenu;

  @NonNull
  public final BottomNavigationView bottomNavigationView;

  private ActivityMainBinding(@NonNull DrawerLayoutView root,
      @NonNull DrawerLayoutView drawerLayout, @NonNull FragmentContainerView fragmentContainer,
      @NonNull SlidingMenuBinding slidingMenu,
      @NonNull BottomNavigationView bottomNavigationView) {
    this.root = root;
    this.drawerLayout = drawerLayout;
    this.fragmentContainer = fragmentContainer;
    this.slidingMenu = slidingMenu;
    this.bottomNavigationView = bottomNavigationView;
  }

  @Override
  @NonNull
  public DrawerLayoutView getRoot() {
    return root;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that bind always gets the layout's own root; attaching, when
    // requested, is done by the addView below.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Cast before any lookup, so a root of another type fails with ClassCastException before
    // missing children are checked.
    DrawerLayoutView drawerLayout = (DrawerLayoutView) rootView;

    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.activity_main__fragmentContainer;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.activity_main__sliding_menu;
      // Held as a plain View because only its presence is checked here; typed access to its
      // contents comes from the nested binding built next.
      View slidingMenu = ViewBindings.findChildViewById(rootView, id);
      if (slidingMenu == null) {
        break missingId;
      }
      // Runs before the bottom navigation lookup, so any exception from the menu's own bind is
      // raised before the navigation view is checked.
      SlidingMenuBinding binding_slidingMenu = SlidingMenuBinding.bind(slidingMenu);

      id = R.id.bottomNavigationView;
      BottomNavigationView bottomNavigationView = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigationView == null) {
        break missingId;
      }

      return new ActivityMainBinding((DrawerLayoutView) rootView, drawerLayout, fragmentContainer,
          binding_slidingMenu, bottomNavigationView);
    }
    // Reached only through a break, with id holding the first id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
