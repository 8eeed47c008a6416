/*
 * Inflates or binds a list item layout whose root is a card and exposes its image, price, title
 * and subtitle views as final fields. inflate creates the view tree and hands it to bind. bind
 * looks up seven children by id in a fixed order, and the private constructor only stores them. A
 * returned instance therefore has every field set, while any missing child ends in an exception
 * naming its id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.dormezo.syncmeapp.R;

public final class FreeGiftChooserItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final Barrier leftBarrierOfPrices;

  @NonNull
  public final AppCompatTextView newPriceTextView;

  @NonNull
  public final AppCompatTextView oldPriceTextView;

  @NonNull
  public final AppCompatImageView pricesBackgroundImageView;

  @NonNull
  public final AppCompatTextView subtitleTextView;

  @NonNull
  public final AppCompatTextView titleTextView;

  private FreeGiftChooserItemBinding(@NonNull MaterialCardView rootView,
      @NonNull AppCompatImageView imageView, @NonNull Barrier leftBarrierOfPrices,
      @NonNull AppCompatTextView newPriceTextView, @NonNull AppCompatTextView oldPriceTextView,
      @NonNull AppCompatImageView pricesBackgroundImageView,
      @NonNull AppCompatTextView subtitleTextView, @NonNull AppCompatTextView titleTextView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.leftBarrierOfPrices = leftBarrierOfPrices;
    this.newPriceTextView = newPriceTextView;
    this.oldPriceTextView = oldPriceTextView;
    this.pricesBackgroundImageView = pricesBackgroundImageView;
    this.subtitleTextView = subtitleTextView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FreeGiftChooserItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while not attaching lets the inflater build layout params suited to that
    // parent; attaching is then done by hand below.
    View root = inflater.inflate(R.layout.fragment_free_gift_chooser__list_item, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws NullPointerException;
    // with false, a null parent is allowed.
    if (attachToParent) {
      parent.addView(root);
    }
    // Inflation is followed by the same lookups as bind, so a layout missing a child fails here
    // too.
    return bind(root);
  }

  @NonNull
  public static FreeGiftChooserItemBinding bind(@NonNull View rootView) {
    // On a missing view, leaves the block with id holding that view's id.
    int id;
    missingId: {
      // id changes before every lookup, leaving the block with the id of the first missing view in
      // this order, imageView through titleTextView.
      id = R.id.imageView;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.leftBarrierOfPrices;
      Barrier leftBarrierOfPrices = ViewBindings.findChildViewById(rootView, id);
      if (leftBarrierOfPrices == null) {
        break missingId;
      }

      id = R.id.newPriceTextView;
      AppCompatTextView newPriceTextView = ViewBindings.findChildViewById(rootView, id);
      if (newPriceTextView == null) {
        break missingId;
      }

      id = R.id.oldPriceTextView;
      AppCompatTextView oldPriceTextView = ViewBindings.findChildViewById(rootView, id);
      if (oldPriceTextView == null) {
        break missingId;
      }

      id = R.id.pricesBackgroundImageView;
      AppCompatImageView pricesBackgroundImageView = ViewBindings.findChildViewById(rootView, id);
      if (pricesBackgroundImageView == null) {
        break missingId;
      }

      id = R.id.subtitleTextView;
      AppCompatTextView subtitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleTextView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      AppCompatTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // Every lookup has passed here, so only the root cast can still fail, with
      // ClassCastException if the root is not a card.
      return new FreeGiftChooserItemBinding((MaterialCardView) rootView, imageView,
          leftBarrierOfPrices, newPriceTextView, oldPriceTextView, pricesBackgroundImageView,
          subtitleTextView, titleTextView);
    }
    // Converts the last assigned id into its resource name so the exception names the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
