/*
 * Holds typed references to four child views under a ConstraintLayout root. bind looks each up by
 * ID in a fixed order and throws NullPointerException naming the first one missing; otherwise the
 * private constructor stores them. No inflate method is shown, so callers inflate the layout
 * themselves and pass its root to bind.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;

public final class CallPersonBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView callPersonButton;

    @NonNull
    public final AppCompatTextView descTextView;

    @NonNull
    public final AppCompatImageView photoImageView;

    @NonNull
    public final AppCompatTextView titleTextView;

    /**
     * Private, so instances come only from bind, which has already rejected missing views.
     */
    private CallPersonBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull AppCompatImageView callPersonButton,
            @NonNull AppCompatTextView descTextView,
            @NonNull AppCompatImageView photoImageView,
            @NonNull AppCompatTextView titleTextView) {
        this.rootView = rootView;
        this.callPersonButton = callPersonButton;
        this.descTextView = descTextView;
        this.photoImageView = photoImageView;
        this.titleTextView = titleTextView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Each id is set before its lookup, so a break leaves it naming the absent view; if rootView
     * is not a ViewGroup, the first lookup already fails.
     */
    @NonNull
    public static CallPersonBinding bind(@NonNull View rootView) {
        // On a missing view, break out with id holding the ID that was not found
        int id;
        missingId: {
        id = R.id.callPersonButton;
        AppCompatImageView callPersonButton = ViewBindings.findChildViewById(rootView, id);
        if (callPersonButton == null) {
            break missingId;
        }

        id = R.id.descTextView;
        AppCompatTextView descTextView = ViewBindings.findChildViewById(rootView, id);
        if (descTextView == null) {
            break missingId;
        }

        id = R.id.photoImageView;
        AppCompatImageView photoImageView = ViewBindings.findChildViewById(rootView, id);
        if (photoImageView == null) {
            break missingId;
        }

        id = R.id.titleTextView;
        AppCompatTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
        if (titleTextView == null) {
            break missingId;
        }

        // The root is cast only after all four children are found; a root that is not a
        // ConstraintLayout throws ClassCastException here.
        return new CallPersonBinding((ConstraintLayout) rootView, callPersonButton, descTextView,
                photoImageView, titleTextView);
        }
        // Converts the numeric ID into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
