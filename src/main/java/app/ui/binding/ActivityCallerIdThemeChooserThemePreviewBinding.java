/*
 * Wraps an already-inflated caller-id theme preview layout and exposes its required children as
 * typed fields, one of which is a nested binding for an included sub-layout. The static bind
 * method is the only way to build an instance. It looks up each id in a fixed order below the
 * given root and stops at the first one it cannot find, throwing with that id's resource name.
 * Otherwise it passes every view to the private constructor. Construction happens only after all
 * lookups succeed, so no field of a live instance is ever null, and getRoot returns the same root
 * that was passed to bind.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dormezo.caller_id.full_screen_caller_id.DuringCallBackgroundView;
import com.dormezo.syncmeapp.R;

/**
 * Binding over the theme preview layout's twelve children
 * (activity_caller_id_theme_chooser__theme_preview.xml). There is no inflate method; callers
 * inflate the layout themselves and pass its root to bind.
 */
public final class ActivityCallerIdThemeChooserThemePreviewBinding implements ViewBinding {

    /**
     * Holds the view given to bind, cast to ConstraintLayout; it is private and reached only
     * through getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView avatarImageView;

    @NonNull
    public final DuringCallBackgroundView backgroundView;

    @NonNull
    public final AppCompatTextView callDirectionTextView;

    @NonNull
    public final AppCompatTextView callerTextView;

    @NonNull
    public final AppCompatImageView customThemeVideoMarkView;

    @NonNull
    public final FloatingActionButton fab;

    @NonNull
    public final AppCompatTextView incomingCallTextView;

    @NonNull
    public final View midPointBetweenTextAndAvatar;

    /**
     * Holds a binding object rather than a view. bind looks up R.id.onTopCallerIdView and hands
     * the found view to CallerIdThemePreviewBinding.bind, so the included layout's children are
     * reached through this field.
     */
    @NonNull
    public final CallerIdThemePreviewBinding onTopCallerId;

    /**
     * view, view2 and view3 are typed as plain View, so only View members are available on them
     * without a cast.
     */
    @NonNull
    public final View view;

    @NonNull
    public final View view2;

    @NonNull
    public final View view3;

    /**
     * Private, so bind is the only path that creates instances, and bind calls it only after every
     * lookup has returned a non-null view.
     */
    private ActivityCallerIdThemeChooserThemePreviewBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull AppCompatImageView avatarImageView,
            @NonNull DuringCallBackgroundView backgroundView,
            @NonNull AppCompatTextView callDirectionTextView,
            @NonNull AppCompatTextView callerTextView,
            @NonNull AppCompatImageView customThemeVideoMarkView,
            @NonNull FloatingActionButton fab,
            @NonNull AppCompatTextView incomingCallTextView,
            @NonNull View midPointBetweenTextAndAvatar,
            @NonNull CallerIdThemePreviewBinding onTopCallerId,
            @NonNull View view,
            @NonNull View view2,
            @NonNull View view3
    ) {
        this.rootView = rootView;
        this.avatarImageView = avatarImageView;
        this.backgroundView = backgroundView;
        this.callDirectionTextView = callDirectionTextView;
        this.callerTextView = callerTextView;
        this.customThemeVideoMarkView = customThemeVideoMarkView;
        this.fab = fab;
        this.incomingCallTextView = incomingCallTextView;
        this.midPointBetweenTextAndAvatar = midPointBetweenTextAndAvatar;
        this.onTopCallerId = onTopCallerId;
        this.view = view;
        this.view2 = view2;
        this.view3 = view3;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * The root must be the layout's ConstraintLayout, or the cast in the return throws
     * ClassCastException. Lookups run in declaration order, so if both callerTextView and fab are
     * absent, the exception names callerTextView because it is checked earlier.
     */
    @NonNull
    public static ActivityCallerIdThemeChooserThemePreviewBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing child view.
        int id;
        missingId: {
            id = R.id.avatarImageView;
            AppCompatImageView avatarImageView = ViewBindings.findChildViewById(rootView, id);
            if (avatarImageView == null) {
                break missingId;
            }

            id = R.id.backgroundView;
            DuringCallBackgroundView backgroundView = ViewBindings.findChildViewById(rootView, id);
            if (backgroundView == null) {
                break missingId;
            }

            id = R.id.callDirectionTextView;
            AppCompatTextView callDirectionTextView = ViewBindings.findChildViewById(rootView, id);
            if (callDirectionTextView == null) {
                break missingId;
            }

            id = R.id.callerTextView;
            AppCompatTextView callerTextView = ViewBindings.findChildViewById(rootView, id);
            if (callerTextView == null) {
                break missingId;
            }

            id = R.id.customThemeVideoMarkView;
            AppCompatImageView customThemeVideoMarkView = ViewBindings.findChildViewById(rootView, id);
            if (customThemeVideoMarkView == null) {
                break missingId;
            }

            id = R.id.fab;
            FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
            if (fab == null) {
                break missingId;
            }

            id = R.id.incomingCallTextView;
            AppCompatTextView incomingCallTextView = ViewBindings.findChildViewById(rootView, id);
            if (incomingCallTextView == null) {
                break missingId;
            }

            id = R.id.midPointBetweenTextAndAvatar;
            View midPointBetweenTextAndAvatar = ViewBindings.findChildViewById(rootView, id);
            if (midPointBetweenTextAndAvatar == null) {
                break missingId;
            }

            // The id is onTopCallerIdView while the field is onTopCallerId; renaming the id in the
            // layout means changing this lookup, not the field.
            id = R.id.onTopCallerIdView;
            View onTopCallerId = ViewBindings.findChildViewById(rootView, id);
            if (onTopCallerId == null) {
                break missingId;
            }
            // The nested bind runs before view, view2 and view3 are checked, so if it throws, its
            // exception surfaces first even when those three are also missing.
            CallerIdThemePreviewBinding binding_onTopCallerId = CallerIdThemePreviewBinding.bind(onTopCallerId);

            id = R.id.view;
            View view = ViewBindings.findChildViewById(rootView, id);
            if (view == null) {
                break missingId;
            }

            id = R.id.view2;
            View view2 = ViewBindings.findChildViewById(rootView, id);
            if (view2 == null) {
                break missingId;
            }

            id = R.id.view3;
            View view3 = ViewBindings.findChildViewById(rootView, id);
            if (view3 == null) {
                break missingId;
            }

            return new ActivityCallerIdThemeChooserThemePreviewBinding((ConstraintLayout) rootView, avatarImageView, backgroundView,
                    callDirectionTextView, callerTextView, customThemeVideoMarkView, fab,
                    incomingCallTextView, midPointBetweenTextAndAvatar, binding_onTopCallerId, view,
                    view2, view3);
        }
        // Reached only through a break, so id holds the first missing view's id. getResourceName
        // turns it into the package:id/entry form used in the message; for example, a missing fab
        // yields a message ending in id/fab.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
