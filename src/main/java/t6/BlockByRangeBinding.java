/*
 * Wraps the number series layout in a typed holder. inflate builds the view tree, adds it to the
 * parent only when asked, and then passes it to bind. bind looks up the one required edit text and
 * fails at once if it is absent.
 */
package t6;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;

/** Binds the number series field (block_by_range.xml). */
public final class BlockByRangeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatEditText rangeEditText;

  private BlockByRangeBinding(@NonNull LinearLayout rootView, @NonNull AppCompatEditText rangeEditText) {
    this.rootView = rootView;
    this.rangeEditText = rangeEditText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BlockByRangeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attach is false, the inflater returns the layout's own root, so bind gets the
    // LinearLayout and not the parent.
    View root = inflater.inflate(R.layout.block_by_range, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BlockByRangeBinding bind(@NonNull View rootView) {
    AppCompatEditText rangeEditText = ViewBindings.findChildViewById(rootView, R.id.rangeEditText);
    if (rangeEditText == null) {
      // A missing child means the layout and this class disagree, and the message names the
      // resource so it can be found.
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.rangeEditText));
    }
    // The cast requires the layout root to be a LinearLayout; any other root type throws
    // ClassCastException here.
    return new BlockByRangeBinding((LinearLayout) rootView, rangeEditText);
  }
}
