/*
 * Binds the MeCard editing screen, whose root is a ViewSwitcher holding a scrollable form. bind
 * resolves the contact photo, photo indicator, first and last name fields, phone container, scroll
 * view and top layout beneath the root and stores them with it. The switcher field is not looked
 * up but is the root itself, so code flipping the switcher and code reading getRoot act on one
 * object. inflate with attachToParent true needs a non-null parent, since it calls addView on it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;
import com.dormezo.tools.ui.customViews.NestedScrollViewEx;
import com.dormezo.ui.CircularContactView;

public final class MecardBinding implements ViewBinding {
  @NonNull
  private final ViewSwitcher rootView;

  @NonNull
  public final CircularContactView contactPhotoImageView;

  @NonNull
  public final AppCompatEditText firstNameEditText;

  @NonNull
  public final AppCompatEditText lastNameEditText;

  @NonNull
  public final LinearLayout phoneContainer;

  @NonNull
  public final AppCompatImageView photoIndicatorImageView;

  @NonNull
  public final NestedScrollViewEx scrollView;

  @NonNull
  public final ViewSwitcher switcher;

  @NonNull
  public final LinearLayout topLayout;

  private MecardBinding(@NonNull ViewSwitcher rootView,
      @NonNull CircularContactView contactPhotoImageView,
      @NonNull AppCompatEditText firstNameEditText, @NonNull AppCompatEditText lastNameEditText,
      @NonNull LinearLayout phoneContainer, @NonNull AppCompatImageView photoIndicatorImageView,
      @NonNull NestedScrollViewEx scrollView, @NonNull ViewSwitcher switcher,
      @NonNull LinearLayout topLayout) {
    this.rootView = rootView;
    this.contactPhotoImageView = contactPhotoImageView;
    this.firstNameEditText = firstNameEditText;
    this.lastNameEditText = lastNameEditText;
    this.phoneContainer = phoneContainer;
    this.photoIndicatorImageView = photoIndicatorImageView;
    this.scrollView = scrollView;
    this.switcher = switcher;
    this.topLayout = topLayout;
  }

  @Override
  @NonNull
  public ViewSwitcher getRoot() {
    return rootView;
  }

  @NonNull
  public static MecardBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MecardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_mecard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MecardBinding bind(@NonNull View rootView) {
    // Six lookups precede the switcher cast and one follows it. Whichever null is hit first ends
    // the block with id set to that view's ID, so a missing last name field yields a message for
    // R.id.activity_mecard__lastNameEditText.
    int id;
    missingId: {
      id = R.id.activity_mecard__contactPhotoImageView;
      CircularContactView contactPhotoImageView = ViewBindings.findChildViewById(rootView, id);
      if (contactPhotoImageView == null) {
        break missingId;
      }

      id = R.id.activity_mecard__firstNameEditText;
      AppCompatEditText firstNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (firstNameEditText == null) {
        break missingId;
      }

      id = R.id.activity_mecard__lastNameEditText;
      AppCompatEditText lastNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (lastNameEditText == null) {
        break missingId;
      }

      id = R.id.activity_mecard__phoneContainer;
      LinearLayout phoneContainer = ViewBindings.findChildViewById(rootView, id);
      if (phoneContainer == null) {
        break missingId;
      }

      id = R.id.activity_mecard__photoIndicatorImageView;
      AppCompatImageView photoIndicatorImageView = ViewBindings.findChildViewById(rootView, id);
      if (photoIndicatorImageView == null) {
        break missingId;
      }

      id = R.id.activity_mecard__scrollView;
      NestedScrollViewEx scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // Taken from rootView by cast, not by search. A root that is not a ViewSwitcher throws
      // ClassCastException here, after the earlier lookups have already succeeded, and this step
      // leaves id unchanged.
      ViewSwitcher switcher = (ViewSwitcher) rootView;

      // top_layout is the one ID here without the activity_mecard__ prefix. It is still required,
      // and bind throws if it is absent.
      id = R.id.top_layout;
      LinearLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      // rootView and switcher are passed as the same ViewSwitcher, so the binding holds it in two
      // fields.
      return new MecardBinding((ViewSwitcher) rootView, contactPhotoImageView, firstNameEditText,
          lastNameEditText, phoneContainer, photoIndicatorImageView, scrollView, switcher,
          topLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
