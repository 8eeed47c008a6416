/*
 * Holds typed references to the views of the duplicates screen layout, so callers need no id
 * lookups. inflate builds the view tree from the layout resource and hands its root to bind. bind
 * finds each required child by id, binds the nested no-premium section through
 * FragmentDuplicatesFinderNoPremiumBinding.bind, and returns an instance that keeps every
 * reference. The root must be a ViewAnimator, and it is stored twice: as getRoot's value and as
 * contentAnimator. A missing child stops bind with a NullPointerException naming that child's
 * resource.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.dormezo.syncmeapp.R;

public final class ActivityContactsDuplicatesBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot; it is the same object as contentAnimator, because
   * bind passes rootView for both.
   */
  @NonNull
  private final ViewAnimator rootAnimator;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final MaterialToolbar contentToolbar;

  @NonNull
  public final MaterialToolbar emptyToolbar;

  @NonNull
  public final LinearLayout simpleProgress;

  @NonNull
  public final MaterialToolbar simpleProgressToolbar;

  @NonNull
  public final LinearLayout empty;

  /**
   * This is a binding, not a view: its own fields reach the no-premium section's children, and its
   * getRoot gives the section itself.
   */
  @NonNull
  public final FragmentDuplicatesFinderNoPremiumBinding noPremium;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ViewAnimator contentAnimator;

  private ActivityContactsDuplicatesBinding(@NonNull ViewAnimator rootAnimator,
      @NonNull LinearLayout contentContainer, @NonNull MaterialToolbar contentToolbar,
      @NonNull MaterialToolbar emptyToolbar, @NonNull LinearLayout simpleProgress,
      @NonNull MaterialToolbar simpleProgressToolbar, @NonNull LinearLayout empty,
      @NonNull FragmentDuplicatesFinderNoPremiumBinding noPremium,
      @NonNull RecyclerView recyclerView, @NonNull ViewAnimator contentAnimator) {
    this.rootAnimator = rootAnimator;
    this.contentContainer = contentContainer;
    this.contentToolbar = contentToolbar;
    this.emptyToolbar = emptyToolbar;
    this.simpleProgress = simpleProgress;
    this.simpleProgressToolbar = simpleProgressToolbar;
    this.empty = empty;
    this.noPremium = noPremium;
    this.recyclerView = recyclerView;
    this.contentAnimator = contentAnimator;
  }

  @Override
  @NonNull
  public ViewAnimator getRoot() {
    return rootAnimator;
  }

  @NonNull
  public static ActivityContactsDuplicatesBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityContactsDuplicatesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching, while a non-null parent still supplies
    // layout params for the root; addView then attaches the root only when asked.
    View root = inflater.inflate(R.layout.activity_contacts_duplicates, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityContactsDuplicatesBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.activity_contacts_duplicates__contentContainer;
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.activity_contacts_duplicates__contentContainer__toolbar;
      MaterialToolbar contentToolbar = ViewBindings.findChildViewById(rootView, id);
      if (contentToolbar == null) {
        break missingId;
      }

      id = R.id.activity_contacts_duplicates__empty__toolbar;
      MaterialToolbar emptyToolbar = ViewBindings.findChildViewById(rootView, id);
      if (emptyToolbar == null) {
        break missingId;
      }

      id = R.id.activity_contacts_duplicates__simpleProgress;
      LinearLayout simpleProgress = ViewBindings.findChildViewById(rootView, id);
      if (simpleProgress == null) {
        break missingId;
      }

      id = R.id.activity_contacts_duplicates__simpleProgress__toolbar;
      MaterialToolbar simpleProgressToolbar = ViewBindings.findChildViewById(rootView, id);
      if (simpleProgressToolbar == null) {
        break missingId;
      }

      id = R.id.empty;
      LinearLayout empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.fragment_duplicates_finder__no_premium;
      View noPremium = ViewBindings.findChildViewById(rootView, id);
      if (noPremium == null) {
        break missingId;
      }
      // The nested bind runs its own lookups inside noPremium and may throw with one of its own
      // ids rather than one from this layout.
      FragmentDuplicatesFinderNoPremiumBinding binding_noPremium = FragmentDuplicatesFinderNoPremiumBinding.bind(noPremium);

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Casting the root, as is also done at construction, throws ClassCastException if the
      // layout's root is not a ViewAnimator.
      ViewAnimator contentAnimator = (ViewAnimator) rootView;

      return new ActivityContactsDuplicatesBinding((ViewAnimator) rootView, contentContainer,
          contentToolbar, emptyToolbar, simpleProgress, simpleProgressToolbar, empty,
          binding_noPremium, recyclerView, contentAnimator);
    }
    // This is reached only through a break, so id holds the first lookup that returned null. For
    // example, if the empty toolbar is absent, the message names
    // activity_contacts_duplicates__empty__toolbar in getResourceName's package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
