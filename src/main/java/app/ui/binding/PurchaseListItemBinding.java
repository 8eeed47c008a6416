/*
 * Binds one purchase list row, exposing date, order id, subtitle and title text views. inflate
 * creates the row from activity_purchases__list_item with attach forced off, adds it to parent
 * when asked, and then binds it. bind checks the four ids in the order date, order id, subtitle,
 * title. It throws naming the first missing one and builds the instance only when all four are
 * found.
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

import com.dormezo.syncmeapp.R;

public final class PurchaseListItemBinding implements ViewBinding {

    /**
     * Private and reached only through getRoot, which returns the same LinearLayout given to bind.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatTextView dateTextView;

    @NonNull
    public final AppCompatTextView orderIdTextView;

    @NonNull
    public final AppCompatTextView subtitleTextView;

    @NonNull
    public final AppCompatTextView titleTextView;

    private PurchaseListItemBinding(
            @NonNull LinearLayout rootView,
            @NonNull AppCompatTextView dateTextView,
            @NonNull AppCompatTextView orderIdTextView,
            @NonNull AppCompatTextView subtitleTextView,
            @NonNull AppCompatTextView titleTextView
    ) {
        this.rootView = rootView;
        this.dateTextView = dateTextView;
        this.orderIdTextView = orderIdTextView;
        this.subtitleTextView = subtitleTextView;
        this.titleTextView = titleTextView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Each id carries the activity_purchases__list_item__ prefix that the fields drop; for
     * example, titleTextView comes from activity_purchases__list_item__titleTextView. If only the
     * title is missing, the three earlier lookups succeed and the exception names that title id.
     */
    @NonNull
    public static PurchaseListItemBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing child view.
        int id;
        missingId: {
            id = R.id.activity_purchases__list_item__dateTextView;
            AppCompatTextView dateTextView = ViewBindings.findChildViewById(rootView, id);
            if (dateTextView == null) {
                break missingId;
            }

            id = R.id.activity_purchases__list_item__orderIdTextView;
            AppCompatTextView orderIdTextView = ViewBindings.findChildViewById(rootView, id);
            if (orderIdTextView == null) {
                break missingId;
            }

            id = R.id.activity_purchases__list_item__subtitleTextView;
            AppCompatTextView subtitleTextView = ViewBindings.findChildViewById(rootView, id);
            if (subtitleTextView == null) {
                break missingId;
            }

            id = R.id.activity_purchases__list_item__titleTextView;
            AppCompatTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
            if (titleTextView == null) {
                break missingId;
            }

            // Argument order must match the constructor: date, order id, subtitle, title. All four
            // share one type, so a swapped pair would still compile but would put each view in the
            // wrong field.
            return new PurchaseListItemBinding((LinearLayout) rootView, dateTextView, orderIdTextView,
                    subtitleTextView, titleTextView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * A non-null parent is needed whenever attachToParent is true, since the root is added with
     * parent.addView.
     */
    @NonNull
    public static PurchaseListItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_purchases__list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

}
