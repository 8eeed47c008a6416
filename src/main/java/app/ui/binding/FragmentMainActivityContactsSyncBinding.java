/*
 * Binds a fragment root that is a ViewAnimator over two included layouts: a no-permissions panel
 * and the contacts sync content. bind locates each include by id and hands it to that layout's own
 * binding, so the whole tree is resolved in one call. The nested binding objects are then held as
 * fields. Only bind exists, so the caller must supply an already inflated root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;

public final class FragmentMainActivityContactsSyncBinding implements ViewBinding {
  @NonNull
  private final ViewAnimator rootView;

  @NonNull
  public final ActivityMainNoPermissionsBinding activityMainInnerFragmentsNoPermissions;

  @NonNull
  public final FragmentMainActivityContactsSyncContentBinding fragmentMainActivityContactsSyncContent;

  /**
   * Same object as getRoot(); bind takes it from the root rather than by id lookup.
   */
  @NonNull
  public final ViewAnimator viewSwitcher;

  private FragmentMainActivityContactsSyncBinding(@NonNull ViewAnimator rootView,
      @NonNull ActivityMainNoPermissionsBinding activityMainInnerFragmentsNoPermissions,
      @NonNull FragmentMainActivityContactsSyncContentBinding fragmentMainActivityContactsSyncContent,
      @NonNull ViewAnimator viewSwitcher) {
    this.rootView = rootView;
    this.activityMainInnerFragmentsNoPermissions = activityMainInnerFragmentsNoPermissions;
    this.fragmentMainActivityContactsSyncContent = fragmentMainActivityContactsSyncContent;
    this.viewSwitcher = viewSwitcher;
  }

  @NonNull
  @Override
  public ViewAnimator getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainActivityContactsSyncBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.activity_main__inner_fragments__noPermissions;
      View activityMainInnerFragmentsNoPermissions = ViewBindings.findChildViewById(rootView, id);
      if (activityMainInnerFragmentsNoPermissions == null) {
        break missingId;
      }
      // The nested bind runs before the content id is looked up, so any failure inside the
      // no-permissions layout is thrown first.
      ActivityMainNoPermissionsBinding binding_activityMainInnerFragmentsNoPermissions = ActivityMainNoPermissionsBinding.bind(activityMainInnerFragmentsNoPermissions);

      id = R.id.fragment_main_activity_contacts_sync__content;
      View fragmentMainActivityContactsSyncContent = ViewBindings.findChildViewById(rootView, id);
      if (fragmentMainActivityContactsSyncContent == null) {
        break missingId;
      }
      // This nested bind needs a ConstraintLayout root and nine named children. A gap there throws
      // from inside this call with that layout's missing id, not one from this class.
      FragmentMainActivityContactsSyncContentBinding binding_fragmentMainActivityContactsSyncContent = FragmentMainActivityContactsSyncContentBinding.bind(fragmentMainActivityContactsSyncContent);

      // The cast follows both nested binds, so a root that is not a ViewAnimator fails only after
      // both included layouts resolved.
      ViewAnimator viewSwitcher = (ViewAnimator) rootView;

      return new FragmentMainActivityContactsSyncBinding((ViewAnimator) rootView, binding_activityMainInnerFragmentsNoPermissions,
          binding_fragmentMainActivityContactsSyncContent, viewSwitcher);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
