/*
 * Binds a features list item layout, exposing its description text, image and title as typed
 * fields. inflate builds the view from activity_in_app_billing__features_list_item and passes it
 * to bind, and bind can also be called directly on an existing root. bind checks the three ids in
 * order and throws naming the first one missing. There is no single-argument inflate, so callers
 * always state a parent and whether to attach.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;

public final class FeaturesListItemBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatTextView descTextView;

    @NonNull
    public final AppCompatImageView imageView;

    @NonNull
    public final AppCompatTextView titleTextView;

    private FeaturesListItemBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull AppCompatTextView descTextView,
            @NonNull AppCompatImageView imageView,
            @NonNull AppCompatTextView titleTextView
    ) {
        this.rootView = rootView;
        this.descTextView = descTextView;
        this.imageView = imageView;
        this.titleTextView = titleTextView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * A missing imageView alone yields a message ending in id/imageView. If descTextView is also
     * missing, the message names descTextView instead, since it is checked first.
     */
    @NonNull
    public static FeaturesListItemBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing child view.
        int id;
        missingId: {
            id = R.id.descTextView;
            AppCompatTextView descTextView = ViewBindings.findChildViewById(rootView, id);
            if (descTextView == null) {
                break missingId;
            }

            id = R.id.imageView;
            AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.titleTextView;
            AppCompatTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
            if (titleTextView == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout, or this cast throws ClassCastException.
            return new FeaturesListItemBinding((ConstraintLayout) rootView, descTextView, imageView,
                    titleTextView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static FeaturesListItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent may be null only when attachToParent is false. Attach is always passed as false
        // to the inflater, so the addView below is the only place the root joins a parent.
        View root = inflater.inflate(R.layout.activity_in_app_billing__features_list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

}
