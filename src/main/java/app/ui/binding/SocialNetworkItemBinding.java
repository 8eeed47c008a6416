/*
 * Binds a social network option row made of an image and a text, taken from
 * fragment_contact_matcher__social_network_item. Both inflate overloads inflate without attaching,
 * add the root to a parent only when asked, and hand it to bind. bind finds the image first and
 * then the text, throws naming the first missing id, and otherwise stores both alongside the
 * LinearLayout root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;

public final class SocialNetworkItemBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatImageView optionImageView;

    @NonNull
    public final AppCompatTextView optionTextView;

    private SocialNetworkItemBinding(@NonNull LinearLayout rootView,
            @NonNull AppCompatImageView optionImageView, @NonNull AppCompatTextView optionTextView) {
        this.rootView = rootView;
        this.optionImageView = optionImageView;
        this.optionTextView = optionTextView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * The ids and locals use the contactMatcherOptionItem names while the fields are
     * optionImageView and optionTextView. The constructor maps the image and then the text by
     * position.
     */
    @NonNull
    public static SocialNetworkItemBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing child view.
        int id;
        missingId: {
            id = R.id.contactMatcherOptionItemImageView;
            AppCompatImageView contactMatcherOptionItemImageView = ViewBindings.findChildViewById(rootView, id);
            if (contactMatcherOptionItemImageView == null) {
                break missingId;
            }

            id = R.id.contactMatcherOptionItemTextView;
            AppCompatTextView contactMatcherOptionItemTextView = ViewBindings.findChildViewById(rootView, id);
            if (contactMatcherOptionItemTextView == null) {
                break missingId;
            }

            return new SocialNetworkItemBinding((LinearLayout) rootView,
                    contactMatcherOptionItemImageView, contactMatcherOptionItemTextView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static SocialNetworkItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SocialNetworkItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is passed as false so the inflater never adds the view itself. addView below does
        // it, and it requires a non-null parent.
        View root = inflater.inflate(R.layout.fragment_contact_matcher__social_network_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

}
