/*
 * Binds the single RecyclerView of the gift chooser layout. inflate creates the layout and hands
 * its root to bind. bind finds the list below that root and throws a NullPointerException naming
 * the id if the list is absent.
 */
package com.dormezo.syncmeapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;

/** Views of fragment_free_gift_chooser: the list of gifts to choose from. */
public final class FragmentFreeGiftChooserBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentFreeGiftChooserBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView recyclerView) {
    this.root = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static FragmentFreeGiftChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the parent supply the layout params. The
    // view is attached by hand below, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_free_gift_chooser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFreeGiftChooserBinding bind(@NonNull View rootView) {
    int id = R.id.recyclerView;
    // Searches the views below the root for the list's id.
    RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
    if (recyclerView == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    // The FrameLayout cast comes after the lookup, so a wrong root type raises ClassCastException
    // only once the list has been found.
    return new FragmentFreeGiftChooserBinding((FrameLayout) rootView, recyclerView);
  }
}
