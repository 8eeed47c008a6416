/*
 * Binds one theme item, two images and a material card, from
 * fragment_server_contact_details__theme_item. inflate inflates without attaching, adds the root
 * to the parent when asked, and passes it to bind. bind checks selectedItemImageView,
 * themeItemCardView and thumbnailImageView in that order, throws naming the first id it cannot
 * find, and otherwise returns a binding holding all three with the ConstraintLayout root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.dormezo.syncmeapp.R;

public final class ThemeItemBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Like themeItemCardView and thumbnailImageView, always non-null in an instance, since bind
     * throws before construction if any of them is absent.
     */
    @NonNull
    public final AppCompatImageView selectedItemImageView;

    @NonNull
    public final MaterialCardView themeItemCardView;

    @NonNull
    public final AppCompatImageView thumbnailImageView;

    private ThemeItemBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull AppCompatImageView selectedItemImageView,
            @NonNull MaterialCardView themeItemCardView,
            @NonNull AppCompatImageView thumbnailImageView
    ) {
        this.rootView = rootView;
        this.selectedItemImageView = selectedItemImageView;
        this.themeItemCardView = themeItemCardView;
        this.thumbnailImageView = thumbnailImageView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * A missing thumbnailImageView, checked last, is reported only when selectedItemImageView and
     * themeItemCardView were both found; otherwise the earlier missing one is named. The root must
     * be a ConstraintLayout for the cast in the return.
     */
    @NonNull
    public static ThemeItemBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing child view.
        int id;
        missingId: {
            id = R.id.selectedItemImageView;
            AppCompatImageView selectedItemImageView = ViewBindings.findChildViewById(rootView, id);
            if (selectedItemImageView == null) {
                break missingId;
            }

            id = R.id.themeItemCardView;
            MaterialCardView themeItemCardView = ViewBindings.findChildViewById(rootView, id);
            if (themeItemCardView == null) {
                break missingId;
            }

            id = R.id.thumbnailImageView;
            AppCompatImageView thumbnailImageView = ViewBindings.findChildViewById(rootView, id);
            if (thumbnailImageView == null) {
                break missingId;
            }

            return new ThemeItemBinding((ConstraintLayout) rootView, selectedItemImageView,
                    themeItemCardView, thumbnailImageView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ThemeItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is always false here so that the addView below is the only attach, and a true
        // attachToParent therefore needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_server_contact_details__theme_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

}
