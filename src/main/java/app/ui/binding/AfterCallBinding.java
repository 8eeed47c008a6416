/*
 * Holds one typed, final reference to each identified view of the activity_after_call layout plus
 * the root FrameLayout, so screen code reads views as fields instead of searching the tree.
 * Instances come only from bind, either directly on an already inflated root or through inflate,
 * which inflates the layout and then calls bind. bind searches below the root for each ID in a
 * fixed order, stops at the first that is absent and throws NullPointerException naming it. When
 * all are present it hands them to the private constructor, which only stores them. The fields are
 * set once, so views swapped into the tree later are not reflected.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.chip.Chip;
import com.google.android.material.imageview.ShapeableImageView;
import com.dormezo.activities.after_call.ActionsView;
import com.dormezo.syncmeapp.R;
import com.dormezo.tools.ui.customViews.NestedScrollViewEx;
import com.dormezo.ui.CircularContactView;
import com.dormezo.ui.NoOverScrollWhenNotNeededRecyclerView;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

// Binding class for layout activity_after_call
public final class AfterCallBinding implements ViewBinding {

    /**
     * Kept private and exposed only through getRoot; bind stores the inspected root here after
     * casting it to FrameLayout, so a layout whose top element is another type cannot produce a
     * binding.
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * Barrier, Guideline and Group fields are ConstraintLayout helpers that take part in measuring
     * and positioning other views rather than drawing content; they are looked up like any other
     * view, so callers can change their referenced IDs or positions at run time.
     */
    @NonNull
    public final Barrier aboveCallTimeBarrier;

    @NonNull
    public final Barrier aboveTitleBarrier;

    @NonNull
    public final ActionsView actionsView;

    @NonNull
    public final HorizontalScrollView actionsViewContainer;

    @NonNull
    public final View adEmptyRemainingSpaceView;

    @NonNull
    public final LinearLayout adViewContainerWithExtraSpace;

    @NonNull
    public final FrameLayout adViewParent;

    @NonNull
    public final MaterialToolbar afterCallToolbar;

    @NonNull
    public final ShapeableImageView backgroundView;

    @NonNull
    public final Barrier barrierAboveHeaderButtons;

    @NonNull
    public final TextView blockOrUnblockContactButton;

    @NonNull
    public final View bottomClickableBackgroundView;

    @NonNull
    public final ConstraintLayout bottomLayout;

    /**
     * AppCompat and Material widgets are held at their declared subclasses, so callers can use
     * their specific methods without casting.
     */
    @NonNull
    public final AppCompatTextView callTimeTextView;

    @NonNull
    public final CircularContactView circularContactView;

    @NonNull
    public final ImageView closeButton;

    @NonNull
    public final ShapeableImageView editNameButton;

    /**
     * A Guideline's offset is changed through its ConstraintLayout parameters; moving it shifts
     * every view constrained to it.
     */
    @NonNull
    public final Guideline endContentGuideline;

    @NonNull
    public final Guideline endMarginGuideline;

    @NonNull
    public final View horizontalDividerAboveActionsView;

    @NonNull
    public final View horizontalDividerAboveMessageText;

    @NonNull
    public final View horizontalDividerAboveSocialNetworksTitle;

    @NonNull
    public final AppCompatImageView logoImageView;

    @NonNull
    public final AppCompatEditText messageEditText;

    @NonNull
    public final View overlayView;

    @NonNull
    public final View profilesSectionHeightMeasurementView;

    @NonNull
    public final Chip quickRepliesButton;

    @NonNull
    public final TextView saveOrViewContactButton;

    @NonNull
    public final NestedScrollViewEx scrollView;

    @NonNull
    public final AppCompatImageView sendEditableSmsMessageButton;

    /**
     * A ViewAnimator shows one child at a time, chosen by its displayed-child index; content is
     * switched by changing that index rather than by toggling each child's visibility.
     */
    @NonNull
    public final ViewAnimator sendMessageButtonViewSwitcher;

    @NonNull
    public final LinearLayout sendMessageContainer;

    /**
     * Setting visibility on a ConstraintLayout Group applies it to every view the group
     * references, so those views are shown or hidden together, and a visibility set directly on
     * one of them can be overridden when the group is next applied.
     */
    @NonNull
    public final Group sendMessageGroup;

    @NonNull
    public final LinearLayout sendMessageOptionsContainer;

    @NonNull
    public final MaterialProgressBar sendMessageProgressBar;

    @NonNull
    public final View sendMessageSectionHeightMeasurementView;

    @NonNull
    public final TextView sendMessageTextView;

    @NonNull
    public final ViewAnimator sendMessageViewSwitcher;

    /**
     * Same Group behavior as sendMessageGroup: a visibility set here is applied to every view it
     * references.
     */
    @NonNull
    public final Group socialNetworksGroup;

    @NonNull
    public final NoOverScrollWhenNotNeededRecyclerView socialNetworksRecyclerView;

    @NonNull
    public final TextView socialNetworksTitle;

    @NonNull
    public final AppCompatTextView spamReportsTextView;

    @NonNull
    public final Guideline startContentGuideline;

    @NonNull
    public final Guideline startMarginGuideline;

    @NonNull
    public final AppCompatTextView subtitleTextView;

    @NonNull
    public final View suggestNameClickableView;

    @NonNull
    public final Barrier titleAndSuggestNameBottomBarrier;

    @NonNull
    public final AppCompatTextView titleTextView;

    @NonNull
    public final View topClickableBackgroundView;

    @NonNull
    public final Chip typeMessageButton;

    @NonNull
    public final Chip whatsAppMessageButton;

    /**
     * Private so that a binding can only be built by bind after every lookup succeeded; it
     * performs no checks of its own, so the non-null guarantee on every field rests on bind.
     */
    private AfterCallBinding(
            @NonNull FrameLayout rootView,
            @NonNull Barrier aboveCallTimeBarrier,
            @NonNull Barrier aboveTitleBarrier,
            @NonNull ActionsView actionsView,
            @NonNull HorizontalScrollView actionsViewContainer,
            @NonNull View adEmptyRemainingSpaceView,
            @NonNull LinearLayout adViewContainerWithExtraSpace,
            @NonNull FrameLayout adViewParent,
            @NonNull MaterialToolbar afterCallToolbar,
            @NonNull ShapeableImageView backgroundView,
            @NonNull Barrier barrierAboveHeaderButtons,
            @NonNull TextView blockOrUnblockContactButton,
            @NonNull View bottomClickableBackgroundView,
            @NonNull ConstraintLayout bottomLayout,
            @NonNull AppCompatTextView callTimeTextView,
            @NonNull CircularContactView circularContactView,
            @NonNull ImageView closeButton,
            @NonNull ShapeableImageView editNameButton,
            @NonNull Guideline endContentGuideline,
            @NonNull Guideline endMarginGuideline,
            @NonNull View horizontalDividerAboveActionsView,
            @NonNull View horizontalDividerAboveMessageText,
            @NonNull View horizontalDividerAboveSocialNetworksTitle,
            @NonNull AppCompatImageView logoImageView,
            @NonNull AppCompatEditText messageEditText,
            @NonNull View overlayView,
            @NonNull View profilesSectionHeightMeasurementView,
            @NonNull Chip quickRepliesButton,
            @NonNull TextView saveOrViewContactButton,
            @NonNull NestedScrollViewEx scrollView,
            @NonNull AppCompatImageView sendEditableSmsMessageButton,
            @NonNull ViewAnimator sendMessageButtonViewSwitcher,
            @NonNull LinearLayout sendMessageContainer,
            @NonNull Group sendMessageGroup,
            @NonNull LinearLayout sendMessageOptionsContainer,
            @NonNull MaterialProgressBar sendMessageProgressBar,
            @NonNull View sendMessageSectionHeightMeasurementView,
            @NonNull TextView sendMessageTextView,
            @NonNull ViewAnimator sendMessageViewSwitcher,
            @NonNull Group socialNetworksGroup,
            @NonNull NoOverScrollWhenNotNeededRecyclerView socialNetworksRecyclerView,
            @NonNull TextView socialNetworksTitle,
            @NonNull AppCompatTextView spamReportsTextView,
            @NonNull Guideline startContentGuideline,
            @NonNull Guideline startMarginGuideline,
            @NonNull AppCompatTextView subtitleTextView,
            @NonNull View suggestNameClickableView,
            @NonNull Barrier titleAndSuggestNameBottomBarrier,
            @NonNull AppCompatTextView titleTextView,
            @NonNull View topClickableBackgroundView,
            @NonNull Chip typeMessageButton,
            @NonNull Chip whatsAppMessageButton) {
        // The matching call in bind passes these arguments by position, so adding, removing or
        // reordering a view means changing the field list, this parameter list and that call
        // together.
        this.rootView = rootView;
        this.aboveCallTimeBarrier = aboveCallTimeBarrier;
        this.aboveTitleBarrier = aboveTitleBarrier;
        this.actionsView = actionsView;
        this.actionsViewContainer = actionsViewContainer;
        this.adEmptyRemainingSpaceView = adEmptyRemainingSpaceView;
        this.adViewContainerWithExtraSpace = adViewContainerWithExtraSpace;
        this.adViewParent = adViewParent;
        this.afterCallToolbar = afterCallToolbar;
        this.backgroundView = backgroundView;
        this.barrierAboveHeaderButtons = barrierAboveHeaderButtons;
        this.blockOrUnblockContactButton = blockOrUnblockContactButton;
        this.bottomClickableBackgroundView = bottomClickableBackgroundView;
        this.bottomLayout = bottomLayout;
        this.callTimeTextView = callTimeTextView;
        this.circularContactView = circularContactView;
        this.closeButton = closeButton;
        this.editNameButton = editNameButton;
        this.endContentGuideline = endContentGuideline;
        this.endMarginGuideline = endMarginGuideline;
        this.horizontalDividerAboveActionsView = horizontalDividerAboveActionsView;
        this.horizontalDividerAboveMessageText = horizontalDividerAboveMessageText;
        this.horizontalDividerAboveSocialNetworksTitle = horizontalDividerAboveSocialNetworksTitle;
        this.logoImageView = logoImageView;
        this.messageEditText = messageEditText;
        this.overlayView = overlayView;
        this.profilesSectionHeightMeasurementView = profilesSectionHeightMeasurementView;
        this.quickRepliesButton = quickRepliesButton;
        this.saveOrViewContactButton = saveOrViewContactButton;
        this.scrollView = scrollView;
        this.sendEditableSmsMessageButton = sendEditableSmsMessageButton;
        this.sendMessageButtonViewSwitcher = sendMessageButtonViewSwitcher;
        this.sendMessageContainer = sendMessageContainer;
        this.sendMessageGroup = sendMessageGroup;
        this.sendMessageOptionsContainer = sendMessageOptionsContainer;
        this.sendMessageProgressBar = sendMessageProgressBar;
        this.sendMessageSectionHeightMeasurementView = sendMessageSectionHeightMeasurementView;
        this.sendMessageTextView = sendMessageTextView;
        this.sendMessageViewSwitcher = sendMessageViewSwitcher;
        this.socialNetworksGroup = socialNetworksGroup;
        this.socialNetworksRecyclerView = socialNetworksRecyclerView;
        this.socialNetworksTitle = socialNetworksTitle;
        this.spamReportsTextView = spamReportsTextView;
        this.startContentGuideline = startContentGuideline;
        this.startMarginGuideline = startMarginGuideline;
        this.subtitleTextView = subtitleTextView;
        this.suggestNameClickableView = suggestNameClickableView;
        this.titleAndSuggestNameBottomBarrier = titleAndSuggestNameBottomBarrier;
        this.titleTextView = titleTextView;
        this.topClickableBackgroundView = topClickableBackgroundView;
        this.typeMessageButton = typeMessageButton;
        this.whatsAppMessageButton = whatsAppMessageButton;
    }

    /**
     * Returns the same FrameLayout that was passed to bind; the narrower return type saves callers
     * a cast from View.
     */
    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent and without attaching; with no parent the inflater has no
     * container from which to build layout parameters, so the root's layout_ attributes take no
     * effect until the view is added to a parent.
     */
    @NonNull
    public static AfterCallBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Uses parent only to generate the root's layout parameters, then attaches by hand if asked,
     * so the returned binding always wraps the inflated root and not the parent.
     */
    @NonNull
    public static AfterCallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The literal false keeps inflate returning the new root; passing attachToParent here
        // would make it return parent instead, and bind would then search and cast the wrong view.
        View root = inflater.inflate(R.layout.activity_after_call, parent, false);
        // When attachToParent is true the parent must be non-null; with a null parent the next
        // line calls addView on null and throws NullPointerException before bind runs.
        if (attachToParent) {
            parent.addView(root);
        }
        // Attaching before binding does not change what is found, because every lookup searches
        // only below root, never in the parent.
        return bind(root);
    }

    /**
     * Returns a binding only when every required view is found below rootView, looking them up in
     * the same fixed order as the field list. Each lookup goes through
     * ViewBindings.findChildViewById, whose generic result is checked against the declared local
     * type at assignment. A view with the right ID but an incompatible class therefore fails with
     * ClassCastException instead of the missing-view error.
     */
    @NonNull
    public static AfterCallBinding bind(@NonNull View rootView) {
        // On a missing view, break out with id holding the ID that was not found
        int id;
        // The labeled block gives failure a single exit: every break leaves it with id set to the
        // ID just looked up, and only the return at the end of the block avoids the throw below.
        missingId: {
        // id is assigned before each lookup, not after, so at any break it names exactly the view
        // that was not found; for example, if messageEditText is absent, every lookup up to
        // logoImageView succeeds and the exception names messageEditText.
        id = R.id.aboveCallTimeBarrier;
        // findChildViewById searches the children of rootView and not rootView itself; if rootView
        // is not a ViewGroup nothing is found, so this first lookup fails and the error names
        // aboveCallTimeBarrier.
        Barrier aboveCallTimeBarrier = ViewBindings.findChildViewById(rootView, id);
        if (aboveCallTimeBarrier == null) {
            break missingId;
        }

        id = R.id.aboveTitleBarrier;
        Barrier aboveTitleBarrier = ViewBindings.findChildViewById(rootView, id);
        if (aboveTitleBarrier == null) {
            break missingId;
        }

        id = R.id.actionsView;
        // When more than one view carries the same ID, only the first match found by searching the
        // root's children in order is bound; the others are not reachable through this binding.
        ActionsView actionsView = ViewBindings.findChildViewById(rootView, id);
        if (actionsView == null) {
            break missingId;
        }

        id = R.id.actionsViewContainer;
        HorizontalScrollView actionsViewContainer = ViewBindings.findChildViewById(rootView, id);
        if (actionsViewContainer == null) {
            break missingId;
        }

        id = R.id.adEmptyRemainingSpaceView;
        View adEmptyRemainingSpaceView = ViewBindings.findChildViewById(rootView, id);
        if (adEmptyRemainingSpaceView == null) {
            break missingId;
        }

        id = R.id.adViewContainerWithExtraSpace;
        LinearLayout adViewContainerWithExtraSpace = ViewBindings.findChildViewById(rootView, id);
        if (adViewContainerWithExtraSpace == null) {
            break missingId;
        }

        id = R.id.adViewParent;
        // adViewParent has the same FrameLayout type as the root but is a separate descendant
        // found by its own ID; the root can never satisfy this lookup.
        FrameLayout adViewParent = ViewBindings.findChildViewById(rootView, id);
        if (adViewParent == null) {
            break missingId;
        }

        id = R.id.afterCallToolbar;
        MaterialToolbar afterCallToolbar = ViewBindings.findChildViewById(rootView, id);
        if (afterCallToolbar == null) {
            break missingId;
        }

        id = R.id.backgroundView;
        ShapeableImageView backgroundView = ViewBindings.findChildViewById(rootView, id);
        if (backgroundView == null) {
            break missingId;
        }

        id = R.id.barrierAboveHeaderButtons;
        Barrier barrierAboveHeaderButtons = ViewBindings.findChildViewById(rootView, id);
        if (barrierAboveHeaderButtons == null) {
            break missingId;
        }

        id = R.id.blockOrUnblockContactButton;
        TextView blockOrUnblockContactButton = ViewBindings.findChildViewById(rootView, id);
        if (blockOrUnblockContactButton == null) {
            break missingId;
        }

        id = R.id.bottomClickableBackgroundView;
        View bottomClickableBackgroundView = ViewBindings.findChildViewById(rootView, id);
        if (bottomClickableBackgroundView == null) {
            break missingId;
        }

        id = R.id.bottomLayout;
        ConstraintLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
        if (bottomLayout == null) {
            break missingId;
        }

        id = R.id.callTimeTextView;
        AppCompatTextView callTimeTextView = ViewBindings.findChildViewById(rootView, id);
        if (callTimeTextView == null) {
            break missingId;
        }

        id = R.id.circularContactView;
        CircularContactView circularContactView = ViewBindings.findChildViewById(rootView, id);
        if (circularContactView == null) {
            break missingId;
        }

        id = R.id.closeButton;
        ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
        if (closeButton == null) {
            break missingId;
        }

        id = R.id.editNameButton;
        ShapeableImageView editNameButton = ViewBindings.findChildViewById(rootView, id);
        if (editNameButton == null) {
            break missingId;
        }

        id = R.id.endContentGuideline;
        Guideline endContentGuideline = ViewBindings.findChildViewById(rootView, id);
        if (endContentGuideline == null) {
            break missingId;
        }

        id = R.id.endMarginGuideline;
        Guideline endMarginGuideline = ViewBindings.findChildViewById(rootView, id);
        if (endMarginGuideline == null) {
            break missingId;
        }

        id = R.id.horizontalDividerAboveActionsView;
        View horizontalDividerAboveActionsView = ViewBindings.findChildViewById(rootView, id);
        if (horizontalDividerAboveActionsView == null) {
            break missingId;
        }

        id = R.id.horizontalDividerAboveMessageText;
        View horizontalDividerAboveMessageText = ViewBindings.findChildViewById(rootView, id);
        if (horizontalDividerAboveMessageText == null) {
            break missingId;
        }

        id = R.id.horizontalDividerAboveSocialNetworksTitle;
        View horizontalDividerAboveSocialNetworksTitle = ViewBindings.findChildViewById(rootView, id);
        if (horizontalDividerAboveSocialNetworksTitle == null) {
            break missingId;
        }

        id = R.id.logoImageView;
        AppCompatImageView logoImageView = ViewBindings.findChildViewById(rootView, id);
        if (logoImageView == null) {
            break missingId;
        }

        id = R.id.messageEditText;
        AppCompatEditText messageEditText = ViewBindings.findChildViewById(rootView, id);
        if (messageEditText == null) {
            break missingId;
        }

        id = R.id.overlayView;
        View overlayView = ViewBindings.findChildViewById(rootView, id);
        if (overlayView == null) {
            break missingId;
        }

        id = R.id.profilesSectionHeightMeasurementView;
        View profilesSectionHeightMeasurementView = ViewBindings.findChildViewById(rootView, id);
        if (profilesSectionHeightMeasurementView == null) {
            break missingId;
        }

        id = R.id.quickRepliesButton;
        Chip quickRepliesButton = ViewBindings.findChildViewById(rootView, id);
        if (quickRepliesButton == null) {
            break missingId;
        }

        id = R.id.saveOrViewContactButton;
        TextView saveOrViewContactButton = ViewBindings.findChildViewById(rootView, id);
        if (saveOrViewContactButton == null) {
            break missingId;
        }

        id = R.id.scrollView;
        NestedScrollViewEx scrollView = ViewBindings.findChildViewById(rootView, id);
        if (scrollView == null) {
            break missingId;
        }

        id = R.id.sendEditableSmsMessageButton;
        AppCompatImageView sendEditableSmsMessageButton = ViewBindings.findChildViewById(rootView, id);
        if (sendEditableSmsMessageButton == null) {
            break missingId;
        }

        id = R.id.sendMessageButtonViewSwitcher;
        ViewAnimator sendMessageButtonViewSwitcher = ViewBindings.findChildViewById(rootView, id);
        if (sendMessageButtonViewSwitcher == null) {
            break missingId;
        }

        id = R.id.sendMessageContainer;
        LinearLayout sendMessageContainer = ViewBindings.findChildViewById(rootView, id);
        if (sendMessageContainer == null) {
            break missingId;
        }

        // A Group is a View subclass, so it is found by the same lookup even though it draws
        // nothing.
        id = R.id.sendMessageGroup;
        Group sendMessageGroup = ViewBindings.findChildViewById(rootView, id);
        if (sendMessageGroup == null) {
            break missingId;
        }

        id = R.id.sendMessageOptionsContainer;
        LinearLayout sendMessageOptionsContainer = ViewBindings.findChildViewById(rootView, id);
        if (sendMessageOptionsContainer == null) {
            break missingId;
        }

        id = R.id.sendMessageProgressBar;
        MaterialProgressBar sendMessageProgressBar = ViewBindings.findChildViewById(rootView, id);
        if (sendMessageProgressBar == null) {
            break missingId;
        }

        id = R.id.sendMessageSectionHeightMeasurementView;
        View sendMessageSectionHeightMeasurementView = ViewBindings.findChildViewById(rootView, id);
        if (sendMessageSectionHeightMeasurementView == null) {
            break missingId;
        }

        id = R.id.sendMessageTextView;
        TextView sendMessageTextView = ViewBindings.findChildViewById(rootView, id);
        if (sendMessageTextView == null) {
            break missingId;
        }

        id = R.id.sendMessageViewSwitcher;
        ViewAnimator sendMessageViewSwitcher = ViewBindings.findChildViewById(rootView, id);
        if (sendMessageViewSwitcher == null) {
            break missingId;
        }

        id = R.id.socialNetworksGroup;
        Group socialNetworksGroup = ViewBindings.findChildViewById(rootView, id);
        if (socialNetworksGroup == null) {
            break missingId;
        }

        id = R.id.socialNetworksRecyclerView;
        NoOverScrollWhenNotNeededRecyclerView socialNetworksRecyclerView = ViewBindings.findChildViewById(rootView, id);
        if (socialNetworksRecyclerView == null) {
            break missingId;
        }

        id = R.id.socialNetworksTitle;
        TextView socialNetworksTitle = ViewBindings.findChildViewById(rootView, id);
        if (socialNetworksTitle == null) {
            break missingId;
        }

        id = R.id.spamReportsTextView;
        AppCompatTextView spamReportsTextView = ViewBindings.findChildViewById(rootView, id);
        if (spamReportsTextView == null) {
            break missingId;
        }

        id = R.id.startContentGuideline;
        Guideline startContentGuideline = ViewBindings.findChildViewById(rootView, id);
        if (startContentGuideline == null) {
            break missingId;
        }

        id = R.id.startMarginGuideline;
        Guideline startMarginGuideline = ViewBindings.findChildViewById(rootView, id);
        if (startMarginGuideline == null) {
            break missingId;
        }

        id = R.id.subtitleTextView;
        AppCompatTextView subtitleTextView = ViewBindings.findChildViewById(rootView, id);
        if (subtitleTextView == null) {
            break missingId;
        }

        id = R.id.suggestNameClickableView;
        View suggestNameClickableView = ViewBindings.findChildViewById(rootView, id);
        if (suggestNameClickableView == null) {
            break missingId;
        }

        id = R.id.titleAndSuggestNameBottomBarrier;
        Barrier titleAndSuggestNameBottomBarrier = ViewBindings.findChildViewById(rootView, id);
        if (titleAndSuggestNameBottomBarrier == null) {
            break missingId;
        }

        id = R.id.titleTextView;
        AppCompatTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
        if (titleTextView == null) {
            break missingId;
        }

        id = R.id.topClickableBackgroundView;
        View topClickableBackgroundView = ViewBindings.findChildViewById(rootView, id);
        if (topClickableBackgroundView == null) {
            break missingId;
        }

        id = R.id.typeMessageButton;
        Chip typeMessageButton = ViewBindings.findChildViewById(rootView, id);
        if (typeMessageButton == null) {
            break missingId;
        }

        // This is the last lookup; reaching the return below means every required ID resolved to a
        // view of the expected type.
        id = R.id.whatsAppMessageButton;
        Chip whatsAppMessageButton = ViewBindings.findChildViewById(rootView, id);
        if (whatsAppMessageButton == null) {
            break missingId;
        }

        // The root is cast only after every child lookup succeeded, so a root of another type
        // surfaces as ClassCastException here rather than as a missing-view error; the arguments
        // must follow the constructor's parameter order exactly.
        return new AfterCallBinding((FrameLayout) rootView, aboveCallTimeBarrier,
                aboveTitleBarrier, actionsView, actionsViewContainer,
                adEmptyRemainingSpaceView, adViewContainerWithExtraSpace, adViewParent,
                afterCallToolbar, backgroundView, barrierAboveHeaderButtons,
                blockOrUnblockContactButton, bottomClickableBackgroundView, bottomLayout,
                callTimeTextView, circularContactView, closeButton, editNameButton,
                endContentGuideline, endMarginGuideline, horizontalDividerAboveActionsView,
                horizontalDividerAboveMessageText, horizontalDividerAboveSocialNetworksTitle,
                logoImageView, messageEditText, overlayView,
                profilesSectionHeightMeasurementView, quickRepliesButton, saveOrViewContactButton,
                scrollView, sendEditableSmsMessageButton, sendMessageButtonViewSwitcher,
                sendMessageContainer, sendMessageGroup, sendMessageOptionsContainer,
                sendMessageProgressBar, sendMessageSectionHeightMeasurementView,
                sendMessageTextView, sendMessageViewSwitcher, socialNetworksGroup,
                socialNetworksRecyclerView, socialNetworksTitle, spamReportsTextView,
                startContentGuideline, startMarginGuideline, subtitleTextView,
                suggestNameClickableView, titleAndSuggestNameBottomBarrier, titleTextView,
                topClickableBackgroundView, typeMessageButton, whatsAppMessageButton);
        }
        // Reached only through a break; getResourceName turns the numeric ID into its
        // package:type/name form for the message, and throws Resources.NotFoundException if the ID
        // is unknown to the root's resources.
        String missingId = rootView.getResources().getResourceName(id);
        // Because inflate ends in bind, a layout lacking any required view fails here at binding
        // time rather than later when one of the fields is used.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
