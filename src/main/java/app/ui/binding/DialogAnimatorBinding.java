/*
 * Binds a dialog layout made of a ViewAnimator and two buttons, and can inflate that layout first.
 * Both inflate overloads end in bind. bind looks up the animator, then the negative button, then
 * the positive button, throws naming the first id not found, and otherwise builds the binding. The
 * one-argument inflate is the three-argument one called with no parent and no attach.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;

public final class DialogAnimatorBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ViewAnimator animator;

    @NonNull
    public final AppCompatButton negativeButton;

    @NonNull
    public final AppCompatButton positiveButton;

    private DialogAnimatorBinding(
            @NonNull LinearLayout rootView,
            @NonNull ViewAnimator animator,
            @NonNull AppCompatButton negativeButton,
            @NonNull AppCompatButton positiveButton
    ) {
        this.rootView = rootView;
        this.animator = animator;
        this.negativeButton = negativeButton;
        this.positiveButton = positiveButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Field names differ from layout ids: negativeButton comes from btn_negative and
     * positiveButton from btn_positive. The root must be a LinearLayout, since the final cast
     * fails for any other type.
     */
    @NonNull
    public static DialogAnimatorBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing child view.
        int id;
        missingId: {
            id = R.id.animator;
            ViewAnimator animator = ViewBindings.findChildViewById(rootView, id);
            if (animator == null) {
                break missingId;
            }

            id = R.id.btn_negative;
            AppCompatButton negativeButton = ViewBindings.findChildViewById(rootView, id);
            if (negativeButton == null) {
                break missingId;
            }

            id = R.id.btn_positive;
            AppCompatButton positiveButton = ViewBindings.findChildViewById(rootView, id);
            if (positiveButton == null) {
                break missingId;
            }

            return new DialogAnimatorBinding((LinearLayout) rootView, animator, negativeButton,
                    positiveButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static DialogAnimatorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, because the root is added with
     * parent.addView.
     */
    @NonNull
    public static DialogAnimatorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attach false even when attaching is requested, so parent only supplies
        // layout parameters. The root is then added by hand before bind runs.
        View root = inflater.inflate(R.layout.dialog_animator, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

}
