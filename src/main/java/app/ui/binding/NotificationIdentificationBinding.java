/*
 * Binds the fragment_history__notification_identification layout, which holds a content text and
 * two material buttons. Either inflate overload inflates that layout, optionally adds it to a
 * parent, and delegates to bind. bind checks the negative button, the positive button and the
 * content text in that order, and throws naming the first absent id. The single-argument inflate
 * passes a null parent and false, so its result is detached.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.dormezo.syncmeapp.R;

public final class NotificationIdentificationBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialButton negativeButton;

    @NonNull
    public final MaterialButton positiveButton;

    /**
     * Looked up under R.id.txt_content, not under an id that matches the field name.
     */
    @NonNull
    public final AppCompatTextView contentTextView;

    private NotificationIdentificationBinding(
            @NonNull LinearLayout rootView,
            @NonNull MaterialButton negativeButton,
            @NonNull MaterialButton positiveButton,
            @NonNull AppCompatTextView contentTextView
    ) {
        this.rootView = rootView;
        this.negativeButton = negativeButton;
        this.positiveButton = positiveButton;
        this.contentTextView = contentTextView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Buttons are found under btn_negative and btn_positive. findChildViewById returns whatever
     * type the assignment asks for, so a view with the right id but a different class raises
     * ClassCastException at its assignment rather than the missing-view exception. The root must
     * be a LinearLayout for the final cast.
     */
    @NonNull
    public static NotificationIdentificationBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing child view.
        int id;
        missingId: {
            id = R.id.btn_negative;
            MaterialButton negativeButton = ViewBindings.findChildViewById(rootView, id);
            if (negativeButton == null) {
                break missingId;
            }

            id = R.id.btn_positive;
            MaterialButton positiveButton = ViewBindings.findChildViewById(rootView, id);
            if (positiveButton == null) {
                break missingId;
            }

            id = R.id.txt_content;
            AppCompatTextView contentTextView = ViewBindings.findChildViewById(rootView, id);
            if (contentTextView == null) {
                break missingId;
            }

            return new NotificationIdentificationBinding((LinearLayout) rootView, negativeButton,
                    positiveButton, contentTextView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static NotificationIdentificationBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflater has nothing to derive the root's layout parameters from, so
        // they are only settled once the caller adds the root somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NotificationIdentificationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent true with a null parent fails at parent.addView, so a parent is required
        // in that case.
        View root = inflater.inflate(R.layout.fragment_history__notification_identification, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

}
