/*
 * Binds the list-item layout: a LinearLayout root holding a ConstraintLayout with a contact photo,
 * name, phone and time texts, contact-info, play, share and delete buttons, a selection overlay,
 * and a playback area with a seek bar and time text. Unlike the other bindings here, it can also
 * create its own view: inflate loads the layout and hands the result to bind, so both paths end in
 * the same 23 lookups. The two Group fields and two Barrier fields are ConstraintLayout helpers
 * rather than drawn widgets. bind still looks them up and requires them like any other child.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormezo.syncmeapp.R;
import com.dormezo.ui.CircularContactView;

public final class PhoneCallRecordingListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A Barrier places itself at the edge of the views it references. bind requires it like any
   * widget, so removing its id from the layout breaks binding.
   */
  @NonNull
  public final Barrier basicInfoBarrier;

  @NonNull
  public final AppCompatImageView contactInfoButton;

  @NonNull
  public final ConstraintLayout contentView;

  @NonNull
  public final AppCompatImageView deleteButton;

  @NonNull
  public final AppCompatTextView durationTextView;

  /**
   * Typed as plain View, so any view class in the layout satisfies this lookup.
   */
  @NonNull
  public final View horizontalDivider;

  @NonNull
  public final AppCompatTextView nameTextView;

  /**
   * Setting visibility on a Group applies it to every view the Group references. Toggling this
   * field or playbackGroup therefore changes a whole set of row widgets at once.
   */
  @NonNull
  public final Group nonPlaybackGroup;

  @NonNull
  public final AppCompatTextView phoneTextView;

  /**
   * The layout must use CircularContactView or a subclass for this id, or the typed assignment in
   * bind throws ClassCastException.
   */
  @NonNull
  public final CircularContactView photoImageView;

  @NonNull
  public final AppCompatImageView playButton;

  @NonNull
  public final AppCompatImageView playButtonImageView;

  @NonNull
  public final Group playbackGroup;

  @NonNull
  public final View playbackHorizontalDivider;

  @NonNull
  public final AppCompatImageView playbackImageView;

  @NonNull
  public final AppCompatSeekBar playbackSeekBar;

  @NonNull
  public final AppCompatTextView playbackTimeTextView;

  /**
   * Distinct from selectionView below: this one is an image view and that one a FrameLayout, each
   * with its own id.
   */
  @NonNull
  public final AppCompatImageView selectionVView;

  @NonNull
  public final FrameLayout selectionView;

  @NonNull
  public final AppCompatImageView shareButton;

  /**
   * A second duration text alongside durationTextView; both are required and bound independently.
   */
  @NonNull
  public final AppCompatTextView shortStyleDurationTextView;

  @NonNull
  public final AppCompatTextView timeTextView;

  @NonNull
  public final Barrier timeTextsBarrier;

  /**
   * Parameter order matches field order and the lookup order in bind, and bind passes the
   * arguments by position. Adding a view therefore means changing all three in step.
   */
  private PhoneCallRecordingListItemBinding(@NonNull LinearLayout rootView,
      @NonNull Barrier basicInfoBarrier, @NonNull AppCompatImageView contactInfoButton,
      @NonNull ConstraintLayout contentView, @NonNull AppCompatImageView deleteButton,
      @NonNull AppCompatTextView durationTextView, @NonNull View horizontalDivider,
      @NonNull AppCompatTextView nameTextView, @NonNull Group nonPlaybackGroup,
      @NonNull AppCompatTextView phoneTextView, @NonNull CircularContactView photoImageView,
      @NonNull AppCompatImageView playButton, @NonNull AppCompatImageView playButtonImageView,
      @NonNull Group playbackGroup, @NonNull View playbackHorizontalDivider,
      @NonNull AppCompatImageView playbackImageView, @NonNull AppCompatSeekBar playbackSeekBar,
      @NonNull AppCompatTextView playbackTimeTextView, @NonNull AppCompatImageView selectionVView,
      @NonNull FrameLayout selectionView, @NonNull AppCompatImageView shareButton,
      @NonNull AppCompatTextView shortStyleDurationTextView, @NonNull AppCompatTextView timeTextView,
      @NonNull Barrier timeTextsBarrier) {
    this.rootView = rootView;
    this.basicInfoBarrier = basicInfoBarrier;
    this.contactInfoButton = contactInfoButton;
    this.contentView = contentView;
    this.deleteButton = deleteButton;
    this.durationTextView = durationTextView;
    this.horizontalDivider = horizontalDivider;
    this.nameTextView = nameTextView;
    this.nonPlaybackGroup = nonPlaybackGroup;
    this.phoneTextView = phoneTextView;
    this.photoImageView = photoImageView;
    this.playButton = playButton;
    this.playButtonImageView = playButtonImageView;
    this.playbackGroup = playbackGroup;
    this.playbackHorizontalDivider = playbackHorizontalDivider;
    this.playbackImageView = playbackImageView;
    this.playbackSeekBar = playbackSeekBar;
    this.playbackTimeTextView = playbackTimeTextView;
    this.selectionVView = selectionVView;
    this.selectionView = selectionView;
    this.shareButton = shareButton;
    this.shortStyleDurationTextView = shortStyleDurationTextView;
    this.timeTextView = timeTextView;
    this.timeTextsBarrier = timeTextsBarrier;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToParent forced to false, so parent only supplies layout params, then adds
   * the root to parent itself when asked. A true flag therefore needs a non-null parent. The
   * result always comes from bind, so a layout missing an id throws here rather than later.
   */
  @NonNull
  public static PhoneCallRecordingListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_phone_call_recording_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoneCallRecordingListItemBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's resource id.
    int id;
    missingId: {
      // Lookups run in field order, so with several ids absent the error names the earliest, for
      // example basicInfoBarrier before timeTextsBarrier.
      id = R.id.basicInfoBarrier;
      Barrier basicInfoBarrier = ViewBindings.findChildViewById(rootView, id);
      if (basicInfoBarrier == null) {
        break missingId;
      }

      id = R.id.contactInfoButton;
      AppCompatImageView contactInfoButton = ViewBindings.findChildViewById(rootView, id);
      if (contactInfoButton == null) {
        break missingId;
      }

      id = R.id.contentView;
      ConstraintLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.deleteButton;
      AppCompatImageView deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.durationTextView;
      AppCompatTextView durationTextView = ViewBindings.findChildViewById(rootView, id);
      if (durationTextView == null) {
        break missingId;
      }

      id = R.id.horizontalDivider;
      View horizontalDivider = ViewBindings.findChildViewById(rootView, id);
      if (horizontalDivider == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      AppCompatTextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.nonPlaybackGroup;
      Group nonPlaybackGroup = ViewBindings.findChildViewById(rootView, id);
      if (nonPlaybackGroup == null) {
        break missingId;
      }

      id = R.id.phoneTextView;
      AppCompatTextView phoneTextView = ViewBindings.findChildViewById(rootView, id);
      if (phoneTextView == null) {
        break missingId;
      }

      id = R.id.photoImageView;
      CircularContactView photoImageView = ViewBindings.findChildViewById(rootView, id);
      if (photoImageView == null) {
        break missingId;
      }

      id = R.id.playButton;
      AppCompatImageView playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.playButtonImageView;
      AppCompatImageView playButtonImageView = ViewBindings.findChildViewById(rootView, id);
      if (playButtonImageView == null) {
        break missingId;
      }

      id = R.id.playbackGroup;
      Group playbackGroup = ViewBindings.findChildViewById(rootView, id);
      if (playbackGroup == null) {
        break missingId;
      }

      id = R.id.playbackHorizontalDivider;
      View playbackHorizontalDivider = ViewBindings.findChildViewById(rootView, id);
      if (playbackHorizontalDivider == null) {
        break missingId;
      }

      id = R.id.playbackImageView;
      AppCompatImageView playbackImageView = ViewBindings.findChildViewById(rootView, id);
      if (playbackImageView == null) {
        break missingId;
      }

      // The generic lookup is assigned to AppCompatSeekBar, so a view of another class under this
      // id makes this assignment throw ClassCastException.
      id = R.id.playbackSeekBar;
      AppCompatSeekBar playbackSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (playbackSeekBar == null) {
        break missingId;
      }

      id = R.id.playbackTimeTextView;
      AppCompatTextView playbackTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (playbackTimeTextView == null) {
        break missingId;
      }

      id = R.id.selectionVView;
      AppCompatImageView selectionVView = ViewBindings.findChildViewById(rootView, id);
      if (selectionVView == null) {
        break missingId;
      }

      id = R.id.selectionView;
      FrameLayout selectionView = ViewBindings.findChildViewById(rootView, id);
      if (selectionView == null) {
        break missingId;
      }

      id = R.id.shareButton;
      AppCompatImageView shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.shortStyleDurationTextView;
      AppCompatTextView shortStyleDurationTextView = ViewBindings.findChildViewById(rootView, id);
      if (shortStyleDurationTextView == null) {
        break missingId;
      }

      id = R.id.timeTextView;
      AppCompatTextView timeTextView = ViewBindings.findChildViewById(rootView, id);
      if (timeTextView == null) {
        break missingId;
      }

      id = R.id.timeTextsBarrier;
      Barrier timeTextsBarrier = ViewBindings.findChildViewById(rootView, id);
      if (timeTextsBarrier == null) {
        break missingId;
      }

      // Reached only when all 23 lookups have succeeded. The cast throws ClassCastException if the
      // root passed in, including one from inflate, is not a LinearLayout.
      return new PhoneCallRecordingListItemBinding((LinearLayout) rootView, basicInfoBarrier,
          contactInfoButton, contentView, deleteButton, durationTextView, horizontalDivider,
          nameTextView, nonPlaybackGroup, phoneTextView, photoImageView, playButton,
          playButtonImageView, playbackGroup, playbackHorizontalDivider, playbackImageView,
          playbackSeekBar, playbackTimeTextView, selectionVView, selectionView, shareButton,
          shortStyleDurationTextView, timeTextView, timeTextsBarrier);
    }
    // Converts the int id left by the failing step to its package:type/name form. For example, a
    // layout lacking shareButton yields a message ending in id/shareButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
