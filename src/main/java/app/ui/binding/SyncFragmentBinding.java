/*
 * Binds an inflated sync screen layout and exposes its required children as typed fields: buttons,
 * spinning images, text views, an ad container and two custom views. bind is the only entry point
 * and there is no inflate method, so callers inflate the layout themselves and pass its
 * FrameLayout root. bind looks the ids up in a fixed order and throws with the resource name of
 * the first one it cannot find. It calls the private constructor only after all eleven are
 * present, so no field of an instance is null.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.dormezo.activities.sync.fragment.fragment_sync.SyncUpdateContactView;
import com.dormezo.syncmeapp.R;
import com.dormezo.ui.rounded_corners_imageview.CircleImageViewContainer;

public final class SyncFragmentBinding implements ViewBinding {

    /**
     * Same object as the view given to bind, held as FrameLayout and returned by getRoot.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final MaterialButton abortButton;

    @NonNull
    public final FrameLayout adViewContainer;

    @NonNull
    public final AppCompatImageView closeButton;

    @NonNull
    public final AppCompatImageView innerSpinningView;

    @NonNull
    public final AppCompatImageView outerSpinningView;

    @NonNull
    public final AppCompatTextView smallTitle;

    @NonNull
    public final ConstraintLayout syncButtonContainer;

    @NonNull
    public final LinearLayout mainContainer;

    /**
     * Looked up as sync_contact_updated_profile_photo_image, a name that does not match the field.
     */
    @NonNull
    public final CircleImageViewContainer profilePhotoImage;

    /**
     * Comes from syncFragmentUpdateContactLayout; the field name ends in View although the id ends
     * in Layout.
     */
    @NonNull
    public final SyncUpdateContactView updateContactView;

    @NonNull
    public final AppCompatTextView syncTextView;

    /**
     * Private and called only from bind after every lookup succeeded, with arguments in the same
     * order as the fields.
     */
    private SyncFragmentBinding(
            @NonNull FrameLayout rootView,
            @NonNull MaterialButton abortButton,
            @NonNull FrameLayout adViewContainer,
            @NonNull AppCompatImageView closeButton,
            @NonNull AppCompatImageView innerSpinningView,
            @NonNull AppCompatImageView outerSpinningView,
            @NonNull AppCompatTextView smallTitle,
            @NonNull ConstraintLayout syncButtonContainer,
            @NonNull LinearLayout mainContainer,
            @NonNull CircleImageViewContainer profilePhotoImage,
            @NonNull SyncUpdateContactView updateContactView,
            @NonNull AppCompatTextView syncTextView
    ) {
        this.rootView = rootView;
        this.abortButton = abortButton;
        this.adViewContainer = adViewContainer;
        this.closeButton = closeButton;
        this.innerSpinningView = innerSpinningView;
        this.outerSpinningView = outerSpinningView;
        this.smallTitle = smallTitle;
        this.syncButtonContainer = syncButtonContainer;
        this.mainContainer = mainContainer;
        this.profilePhotoImage = profilePhotoImage;
        this.updateContactView = updateContactView;
        this.syncTextView = syncTextView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * The root must be a FrameLayout for the final cast. A view present under an expected id but
     * of another class fails with ClassCastException at its assignment, not with the missing-view
     * exception, because findChildViewById returns the type the caller asks for.
     */
    @NonNull
    public static SyncFragmentBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing child view.
        int id;
        missingId: {
            id = R.id.abortButton;
            MaterialButton abortButton = ViewBindings.findChildViewById(rootView, id);
            if (abortButton == null) {
                break missingId;
            }

            id = R.id.adViewContainer;
            FrameLayout adViewContainer = ViewBindings.findChildViewById(rootView, id);
            if (adViewContainer == null) {
                break missingId;
            }

            id = R.id.closeButton;
            AppCompatImageView closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            // From here several ids carry a fragment_sync__ prefix that the fields leave out, so
            // renaming these ids means editing the R.id references here, not the field names.
            id = R.id.fragment_sync__innerSpinningView;
            AppCompatImageView innerSpinningView = ViewBindings.findChildViewById(rootView, id);
            if (innerSpinningView == null) {
                break missingId;
            }

            id = R.id.fragment_sync__outerSpinningView;
            AppCompatImageView outerSpinningView = ViewBindings.findChildViewById(rootView, id);
            if (outerSpinningView == null) {
                break missingId;
            }

            id = R.id.fragment_sync__smallTitle;
            AppCompatTextView smallTitle = ViewBindings.findChildViewById(rootView, id);
            if (smallTitle == null) {
                break missingId;
            }

            id = R.id.fragment_sync__syncButtonContainer;
            ConstraintLayout syncButtonContainer = ViewBindings.findChildViewById(rootView, id);
            if (syncButtonContainer == null) {
                break missingId;
            }

            id = R.id.mainContainer;
            LinearLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
            if (mainContainer == null) {
                break missingId;
            }

            id = R.id.sync_contact_updated_profile_photo_image;
            CircleImageViewContainer profilePhotoImage = ViewBindings.findChildViewById(rootView, id);
            if (profilePhotoImage == null) {
                break missingId;
            }

            id = R.id.syncFragmentUpdateContactLayout;
            SyncUpdateContactView updateContactView = ViewBindings.findChildViewById(rootView, id);
            if (updateContactView == null) {
                break missingId;
            }

            id = R.id.syncTextView;
            AppCompatTextView syncTextView = ViewBindings.findChildViewById(rootView, id);
            if (syncTextView == null) {
                break missingId;
            }

            return new SyncFragmentBinding((FrameLayout) rootView, abortButton, adViewContainer,
                    closeButton, innerSpinningView, outerSpinningView, smallTitle,
                    syncButtonContainer, mainContainer, profilePhotoImage, updateContactView,
                    syncTextView);
        }
        // Worked case: if closeButton is the only missing view, abortButton and adViewContainer
        // are found, id is left at R.id.closeButton, and the message ends with id/closeButton.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
