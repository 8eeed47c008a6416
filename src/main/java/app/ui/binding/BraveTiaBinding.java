/*
 * Binds the views of the activity_missed_call_reminder layout, whose root is a ViewAnimator, to
 * typed final fields so callers can reach each child without doing their own lookups. A caller
 * either uses inflate, which builds the layout and passes its root to bind, or hands an already
 * inflated root straight to bind. bind finds every required child by id in a fixed order and wraps
 * the progressContainer child in its own LoadingProgressBarBinding. If a child is missing, it
 * throws a NullPointerException naming the first id it could not find. Only when all lookups
 * succeed does it call the private constructor, which stores the references unchanged.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.chip.Chip;
import com.google.android.material.imageview.ShapeableImageView;
import com.dormezo.activities.missed_call_reminder.ActionsView;
import com.dormezo.syncmeapp.R;
import com.dormezo.tools.ui.customViews.NestedScrollViewEx;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class BraveTiaBinding implements ViewBinding {
  /**
   * Top-level view of the layout, returned by getRoot. bind stores this same object in
   * rootViewSwitcher, so both fields point to one ViewAnimator.
   */
  @NonNull
  private final ViewAnimator rootView;

  /**
   * Each public field is set once by the constructor from a view that bind has already found. It
   * is therefore non-null for the whole life of the binding and needs no null check. Its declared
   * type is the class the lookup result was assigned to in bind.
   */
  @NonNull
  public final ActionsView actionsView;

  @NonNull
  public final HorizontalScrollView actionsViewContainer;

  /**
   * Declared as a plain View because the binding only needs the view to exist, so a view of any
   * class with this id passes the lookup.
   */
  @NonNull
  public final View adEmptyRemainingSpaceView;

  @NonNull
  public final LinearLayout adViewContainerWithExtraSpace;

  @NonNull
  public final FrameLayout adViewParent;

  @NonNull
  public final ShapeableImageView backgroundView;

  @NonNull
  public final View bottomClickableBackgroundView;

  @NonNull
  public final ConstraintLayout bottomLayout;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final TextView descTextView;

  /**
   * The four Guideline fields are ConstraintLayout helper views. They are found and checked like
   * every other child, so a layout without any one of them fails in bind.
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
  public final View horizontalDividerAboveMissedCallsList;

  @NonNull
  public final AppCompatImageView logoImageView;

  @NonNull
  public final AppCompatEditText messageEditText;

  @NonNull
  public final MaterialToolbar braveTiaToolbar;

  @NonNull
  public final RecyclerView missedCallerRecyclerView;

  @NonNull
  public final View overlayView;

  /**
   * Holds a nested binding rather than a view. bind finds the progressContainer child and passes
   * it to LoadingProgressBarBinding.bind, and only that result is kept here.
   */
  @NonNull
  public final LoadingProgressBarBinding progressContainer;

  @NonNull
  public final Chip quickRepliesButton;

  @NonNull
  public final NestedScrollViewEx scrollView;

  @NonNull
  public final AppCompatImageView sendEditableSmsMessageButton;

  /**
   * Like sendMessageViewSwitcher and rootViewSwitcher, this is a ViewAnimator, which shows one of
   * its children at a time.
   */
  @NonNull
  public final ViewAnimator sendMessageButtonViewSwitcher;

  @NonNull
  public final LinearLayout sendMessageContainer;

  /**
   * A ConstraintLayout Group has no content of its own; it applies visibility changes to all the
   * views it references together.
   */
  @NonNull
  public final Group sendMessageGroup;

  @NonNull
  public final LinearLayout sendMessageOptionsContainer;

  @NonNull
  public final MaterialProgressBar sendMessageProgressBar;

  @NonNull
  public final TextView sendMessageTextView;

  @NonNull
  public final ViewAnimator sendMessageViewSwitcher;

  @NonNull
  public final Guideline startContentGuideline;

  @NonNull
  public final Guideline startMarginGuideline;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final View topClickableBackgroundView;

  @NonNull
  public final Space topContentMarginView;

  @NonNull
  public final Chip typeMessageButton;

  /**
   * Not found by id: bind fills it with the root view cast to ViewAnimator. Changing its displayed
   * child therefore changes which direct child of the layout root is shown.
   */
  @NonNull
  public final ViewAnimator rootViewSwitcher;

  @NonNull
  public final Chip whatsAppMessageButton;

  /**
   * Private, so instances come only from bind, which has already found every argument. The
   * constructor stores the references without checks. Several parameters share a type, such as the
   * View, Guideline and Chip ones, so swapping two arguments in bind's call would still compile
   * but wire fields to the wrong widgets. The argument order there must match this parameter list.
   */
  private BraveTiaBinding(@NonNull ViewAnimator rootView,
      @NonNull ActionsView actionsView, @NonNull HorizontalScrollView actionsViewContainer,
      @NonNull View adEmptyRemainingSpaceView, @NonNull LinearLayout adViewContainerWithExtraSpace,
      @NonNull FrameLayout adViewParent, @NonNull ShapeableImageView backgroundView,
      @NonNull View bottomClickableBackgroundView, @NonNull ConstraintLayout bottomLayout,
      @NonNull ImageView closeButton, @NonNull FrameLayout contentContainer,
      @NonNull TextView descTextView, @NonNull Guideline endContentGuideline,
      @NonNull Guideline endMarginGuideline, @NonNull View horizontalDividerAboveActionsView,
      @NonNull View horizontalDividerAboveMessageText,
      @NonNull View horizontalDividerAboveMissedCallsList, @NonNull AppCompatImageView logoImageView,
      @NonNull AppCompatEditText messageEditText,
      @NonNull MaterialToolbar braveTiaToolbar,
      @NonNull RecyclerView missedCallerRecyclerView, @NonNull View overlayView,
      @NonNull LoadingProgressBarBinding progressContainer, @NonNull Chip quickRepliesButton,
      @NonNull NestedScrollViewEx scrollView,
      @NonNull AppCompatImageView sendEditableSmsMessageButton,
      @NonNull ViewAnimator sendMessageButtonViewSwitcher,
      @NonNull LinearLayout sendMessageContainer, @NonNull Group sendMessageGroup,
      @NonNull LinearLayout sendMessageOptionsContainer,
      @NonNull MaterialProgressBar sendMessageProgressBar,
      @NonNull TextView sendMessageTextView, @NonNull ViewAnimator sendMessageViewSwitcher,
      @NonNull Guideline startContentGuideline, @NonNull Guideline startMarginGuideline,
      @NonNull TextView titleTextView, @NonNull View topClickableBackgroundView,
      @NonNull Space topContentMarginView, @NonNull Chip typeMessageButton,
      @NonNull ViewAnimator rootViewSwitcher, @NonNull Chip whatsAppMessageButton) {
    this.rootView = rootView;
    this.actionsView = actionsView;
    this.actionsViewContainer = actionsViewContainer;
    this.adEmptyRemainingSpaceView = adEmptyRemainingSpaceView;
    this.adViewContainerWithExtraSpace = adViewContainerWithExtraSpace;
    this.adViewParent = adViewParent;
    this.backgroundView = backgroundView;
    this.bottomClickableBackgroundView = bottomClickableBackgroundView;
    this.bottomLayout = bottomLayout;
    this.closeButton = closeButton;
    this.contentContainer = contentContainer;
    this.descTextView = descTextView;
    this.endContentGuideline = endContentGuideline;
    this.endMarginGuideline = endMarginGuideline;
    this.horizontalDividerAboveActionsView = horizontalDividerAboveActionsView;
    this.horizontalDividerAboveMessageText = horizontalDividerAboveMessageText;
    this.horizontalDividerAboveMissedCallsList = horizontalDividerAboveMissedCallsList;
    this.logoImageView = logoImageView;
    this.messageEditText = messageEditText;
    this.braveTiaToolbar = braveTiaToolbar;
    this.missedCallerRecyclerView = missedCallerRecyclerView;
    this.overlayView = overlayView;
    this.progressContainer = progressContainer;
    this.quickRepliesButton = quickRepliesButton;
    this.scrollView = scrollView;
    this.sendEditableSmsMessageButton = sendEditableSmsMessageButton;
    this.sendMessageButtonViewSwitcher = sendMessageButtonViewSwitcher;
    this.sendMessageContainer = sendMessageContainer;
    this.sendMessageGroup = sendMessageGroup;
    this.sendMessageOptionsContainer = sendMessageOptionsContainer;
    this.sendMessageProgressBar = sendMessageProgressBar;
    this.sendMessageTextView = sendMessageTextView;
    this.sendMessageViewSwitcher = sendMessageViewSwitcher;
    this.startContentGuideline = startContentGuideline;
    this.startMarginGuideline = startMarginGuideline;
    this.titleTextView = titleTextView;
    this.topClickableBackgroundView = topClickableBackgroundView;
    this.topContentMarginView = topContentMarginView;
    this.typeMessageButton = typeMessageButton;
    this.rootViewSwitcher = rootViewSwitcher;
    this.whatsAppMessageButton = whatsAppMessageButton;
  }

  /**
   * Narrows the ViewBinding return type to ViewAnimator, so callers can use the root's animator
   * methods without a cast.
   */
  @Override
  @NonNull
  public ViewAnimator getRoot() {
    return rootView;
  }

  /**
   * No-parent form: the root is inflated detached, so layout attributes on the layout's root
   * element have no parent to build layout params from.
   */
  @NonNull
  public static BraveTiaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BraveTiaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching the view and makes it return the layout's
    // own root instead of parent. When parent is given, it still supplies the layout params for
    // that root.
    View root = inflater.inflate(R.layout.activity_missed_call_reminder, parent, false);
    // Attaching by hand after inflation keeps root as the value handed to bind. When
    // attachToParent is true, parent must be non-null because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a root inflated elsewhere, as long as it contains every required id and is itself a
   * ViewAnimator. Otherwise it throws NullPointerException for a missing id, or ClassCastException
   * for a wrong root or child type.
   */
  @NonNull
  public static BraveTiaBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Each step writes the id before trying the lookup, and a break jumps past the return to the
    // error code below. For example, if actionsView is found but actionsViewContainer is not, id
    // still holds R.id.actionsViewContainer when the break runs, so that is the name reported.
    missingId: {
      id = R.id.actionsView;
      // ViewBindings.findChildViewById searches the descendants of rootView, not rootView itself,
      // and returns null when no descendant has the id. Its generic result is cast on assignment,
      // so a view with the right id but an incompatible class fails here with ClassCastException,
      // not with the missing-view error.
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
      FrameLayout adViewParent = ViewBindings.findChildViewById(rootView, id);
      if (adViewParent == null) {
        break missingId;
      }

      id = R.id.backgroundView;
      ShapeableImageView backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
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

      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.contentContainer;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.descTextView;
      TextView descTextView = ViewBindings.findChildViewById(rootView, id);
      if (descTextView == null) {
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

      id = R.id.horizontalDividerAboveMissedCallsList;
      View horizontalDividerAboveMissedCallsList = ViewBindings.findChildViewById(rootView, id);
      if (horizontalDividerAboveMissedCallsList == null) {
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

      // Lookup order decides only which id the error names when several views are missing. Moving
      // a step changes that report, not the resulting binding.
      id = R.id.braveTiaToolbar;
      MaterialToolbar braveTiaToolbar = ViewBindings.findChildViewById(rootView, id);
      if (braveTiaToolbar == null) {
        break missingId;
      }

      id = R.id.missedCallerRecyclerView;
      RecyclerView missedCallerRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (missedCallerRecyclerView == null) {
        break missingId;
      }

      id = R.id.overlayView;
      View overlayView = ViewBindings.findChildViewById(rootView, id);
      if (overlayView == null) {
        break missingId;
      }

      id = R.id.progressContainer;
      // Looked up as a plain View, since only LoadingProgressBarBinding.bind on the next step
      // needs its concrete structure.
      View progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }
      // The nested bind runs as soon as the view is found, before the lookups that follow, and id
      // is not updated for it. Any failure inside therefore comes from that call rather than from
      // the error path below.
      LoadingProgressBarBinding progressContainerBinding = LoadingProgressBarBinding.bind(progressContainer);

      id = R.id.quickRepliesButton;
      Chip quickRepliesButton = ViewBindings.findChildViewById(rootView, id);
      if (quickRepliesButton == null) {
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

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.topClickableBackgroundView;
      View topClickableBackgroundView = ViewBindings.findChildViewById(rootView, id);
      if (topClickableBackgroundView == null) {
        break missingId;
      }

      id = R.id.topContentMarginView;
      Space topContentMarginView = ViewBindings.findChildViewById(rootView, id);
      if (topContentMarginView == null) {
        break missingId;
      }

      id = R.id.typeMessageButton;
      Chip typeMessageButton = ViewBindings.findChildViewById(rootView, id);
      if (typeMessageButton == null) {
        break missingId;
      }

      // No lookup and no null check: the root view is reused and cast, and id is left unchanged. A
      // root that is not a ViewAnimator throws ClassCastException here, so the missing-view path
      // never reports it.
      ViewAnimator rootViewSwitcher = (ViewAnimator) rootView;

      id = R.id.whatsAppMessageButton;
      Chip whatsAppMessageButton = ViewBindings.findChildViewById(rootView, id);
      if (whatsAppMessageButton == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The root is cast again for the first argument,
      // so rootView and rootViewSwitcher end up as the same object.
      return new BraveTiaBinding((ViewAnimator) rootView, actionsView, actionsViewContainer,
          adEmptyRemainingSpaceView, adViewContainerWithExtraSpace, adViewParent, backgroundView,
          bottomClickableBackgroundView, bottomLayout, closeButton, contentContainer, descTextView,
          endContentGuideline, endMarginGuideline, horizontalDividerAboveActionsView,
          horizontalDividerAboveMessageText, horizontalDividerAboveMissedCallsList, logoImageView,
          messageEditText, braveTiaToolbar, missedCallerRecyclerView, overlayView,
          progressContainerBinding, quickRepliesButton, scrollView, sendEditableSmsMessageButton,
          sendMessageButtonViewSwitcher, sendMessageContainer, sendMessageGroup,
          sendMessageOptionsContainer, sendMessageProgressBar, sendMessageTextView,
          sendMessageViewSwitcher, startContentGuideline, startMarginGuideline, titleTextView,
          topClickableBackgroundView, topContentMarginView, typeMessageButton, rootViewSwitcher,
          whatsAppMessageButton);
    }
    // Reached only through a break. getResourceName turns the numeric id back into its full name
    // of the form package:id/entry. For example, R.id.closeButton becomes a name ending in
    // id/closeButton, so the message identifies the view by name.
    String missingId = rootView.getResources().getResourceName(id);
    // The NullPointerException is unchecked, so it propagates unless a caller catches it. Its
    // message is the fixed prefix followed by that resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
