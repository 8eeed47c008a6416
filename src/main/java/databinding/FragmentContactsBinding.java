/*
 * Resolves the views of the Contacts tab layout once and regroups three included layouts into
 * small holder classes. The holders' field names differ from the ids and sub-binding fields they
 * wrap. bind is the only entry point and passes the root to the private constructor. The
 * constructor casts the root to ViewAnimator, looks up the direct views by id and wraps each
 * included layout's own binding in a NoPermissions, SyncInit or DeletionFabs holder. SyncInit in
 * turn wraps its nested initial-screen binding in AnimatedImages, so callers read, for example,
 * syncInitLayout.animatedImagesLayout.imageTopRightAnimatedView.
 */
package databinding;

import android.view.View;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.dormezo.activities.main_activity.SearchBarView;
import com.dormezo.syncmeapp.R;
import com.dormezo.tools.ui.customViews.RecyclerViewFastScroller;
import com.dormezo.ui.NoOverScrollWhenNotNeededRecyclerView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.ui.binding.ActivityMainNoPermissionsBinding;
import app.ui.binding.ContactsSyncInitialScreenBinding;
import app.ui.binding.DeleteCancelFabsBinding;
import app.ui.binding.FragmentContactsSyncBinding;

/**
 * Views of layout fragment_contacts (the Contacts tab), with its included layouts under the
 * names ContactsFragment uses.
 */
public final class FragmentContactsBinding implements ViewBinding {
  @NonNull private final ViewAnimator rootView;
  @NonNull public final ViewAnimator viewSwitcher;
  @NonNull public final AppBarLayout appBarLayout;
  @NonNull public final AppCompatTextView contactsBackupButton;
  @NonNull public final AppCompatTextView contactsDuplicatesButton;
  @NonNull public final AppCompatTextView callerIdThemeButton;
  @NonNull public final FloatingActionButton createNewContactFab;
  @NonNull public final View emptyView;
  @NonNull public final RecyclerViewFastScroller fastScroller;
  @NonNull public final View fragmentContactListEmptyListImageView;
  @NonNull public final NoOverScrollWhenNotNeededRecyclerView recyclerView;
  @NonNull public final SearchBarView searchBar;
  @NonNull public final NoPermissions noPermissionsLayout;
  @NonNull public final SyncInit syncInitLayout;
  @NonNull public final DeletionFabs deletionFabsLayout;

  private FragmentContactsBinding(View root) {
    rootView = (ViewAnimator) root;
    // viewSwitcher and rootView are the same ViewAnimator, so switching the displayed child
    // through viewSwitcher switches what the whole fragment root shows.
    viewSwitcher = rootView;
    appBarLayout = root.findViewById(R.id.appBarLayout);
    // Field names do not follow the ids: backupButton, mergeButton and themesButton are exposed as
    // contactsBackupButton, contactsDuplicatesButton and callerIdThemeButton. Renaming one of
    // those ids therefore means changing only these lookups.
    contactsBackupButton = root.findViewById(R.id.backupButton);
    contactsDuplicatesButton = root.findViewById(R.id.mergeButton);
    callerIdThemeButton = root.findViewById(R.id.themesButton);
    createNewContactFab = root.findViewById(R.id.createNewContactFab);
    emptyView = root.findViewById(R.id.emptyView);
    fastScroller = root.findViewById(R.id.fastScroller);
    fragmentContactListEmptyListImageView = root.findViewById(R.id.fragment_contact_list__emptyListImageView);
    recyclerView = root.findViewById(R.id.recyclerView);
    searchBar = root.findViewById(R.id.searchBarView);
    // Each include is found by the id of its root and handed to that layout's own binding. The
    // holder then copies the sub-binding's fields under the names used here, so the sub-binding
    // objects themselves are not kept.
    noPermissionsLayout = new NoPermissions(ActivityMainNoPermissionsBinding.bind(root.findViewById(R.id.activity_main__inner_fragments__noPermissions)));
    syncInitLayout = new SyncInit(FragmentContactsSyncBinding.bind(root.findViewById(R.id.fragment_contacts__notSyncedYetLayout)));
    deletionFabsLayout = new DeletionFabs(DeleteCancelFabsBinding.bind(root.findViewById(R.id.delete_and_cancel_fabs__fabsContainer)));
  }

  @Override
  @NonNull
  public ViewAnimator getRoot() {
    return rootView;
  }

  /** Throws NullPointerException naming nothing when the layout misses a view. */
  @NonNull
  public static FragmentContactsBinding bind(@NonNull View rootView) {
    return new FragmentContactsBinding(rootView);
  }

  /**
   * Renames the no-permissions screen's views: hamburgerToolbar becomes toolbar, permissionButton
   * becomes grantPermissionButton, permissionImageView becomes imageView and permissionTextView
   * becomes descriptionTextView.
   */
  public static final class NoPermissions {
    @NonNull public final View root;
    @NonNull public final MaterialToolbar toolbar;
    @NonNull public final MaterialButton grantPermissionButton;
    @NonNull public final androidx.appcompat.widget.AppCompatImageView imageView;
    @NonNull public final AppCompatTextView descriptionTextView;

    NoPermissions(ActivityMainNoPermissionsBinding b) {
      root = b.getRoot();
      toolbar = b.hamburgerToolbar;
      grantPermissionButton = b.permissionButton;
      imageView = b.permissionImageView;
      descriptionTextView = b.permissionTextView;
    }
  }

  /**
   * Exposes the not-synced-yet screen; notNowButton appears as skipSyncButton and the nested
   * initialScreen binding is wrapped as animatedImagesLayout.
   */
  public static final class SyncInit {
    @NonNull public final View root;
    @NonNull public final MaterialToolbar toolbar;
    @NonNull public final MaterialButton syncButton;
    @NonNull public final MaterialButton skipSyncButton;
    @NonNull public final AnimatedImages animatedImagesLayout;

    SyncInit(FragmentContactsSyncBinding b) {
      root = b.getRoot();
      toolbar = b.toolbar;
      syncButton = b.syncButton;
      skipSyncButton = b.notNowButton;
      animatedImagesLayout = new AnimatedImages(b.initialScreen);
    }
  }

  /**
   * Keeps only topRightAnimatedView and bottomLeftAnimatedView of the initial-screen binding,
   * typed as plain View.
   */
  public static final class AnimatedImages {
    @NonNull public final View imageTopRightAnimatedView;
    @NonNull public final View imageBottomLeftAnimatedView;

    AnimatedImages(ContactsSyncInitialScreenBinding b) {
      imageTopRightAnimatedView = b.topRightAnimatedView;
      imageBottomLeftAnimatedView = b.bottomLeftAnimatedView;
    }
  }

  public static final class DeletionFabs {
    @NonNull public final View root;
    @NonNull public final View deleteFab;
    @NonNull public final FloatingActionButton cancelDeletionFab;
    @NonNull public final AppCompatTextView selectedCountTextView;

    DeletionFabs(DeleteCancelFabsBinding b) {
      root = b.getRoot();
      // deleteFab refers to the container view deleteFabContainer, typed as View, while
      // cancelDeletionFab is the FloatingActionButton itself; selectedCountTextView comes from
      // deleteFabCountTextView.
      deleteFab = b.deleteFabContainer;
      cancelDeletionFab = b.cancelDeleteFab;
      selectedCountTextView = b.deleteFabCountTextView;
    }
  }
}
