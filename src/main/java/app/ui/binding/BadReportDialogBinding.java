/*
 * Wraps an inflated dialog layout with a ConstraintLayout root and holds direct references to its
 * two text views and two buttons. Both inflate overloads end in bind, and callers with an already
 * inflated tree can call bind directly. bind resolves every required child once, so later code
 * reads fields instead of searching the tree, and a missing child fails at bind time rather than
 * at first use.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.dormezo.syncmeapp.R;

/**
 * A binding class for the following layout files:
 * <ul>
 * <li>res/layout/dialog_report_recording_config__bad_report.xml
 * </ul>
 */
public final class BadReportDialogBinding implements ViewBinding {
  /**
   * Root of the tree, handed back by getRoot so the whole dialog layout can be shown as one view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView badReportTitleTextView;

  @NonNull
  public final AppCompatTextView descTextView;

  @NonNull
  public final MaterialButton settingsButton;

  @NonNull
  public final MaterialButton turnOffButton;

  private BadReportDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView badReportTitleTextView,
      @NonNull AppCompatTextView descTextView, @NonNull MaterialButton settingsButton,
      @NonNull MaterialButton turnOffButton) {
    this.rootView = rootView;
    this.badReportTitleTextView = badReportTitleTextView;
    this.descTextView = descTextView;
    this.settingsButton = settingsButton;
    this.turnOffButton = turnOffButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BadReportDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root gets no layout params from any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BadReportDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is deferred to the addView call below, but the parent still supplies layout
    // params during inflation; a true attachToParent assumes a non-null parent.
    View root = inflater.inflate(R.layout.dialog_report_recording_config__bad_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BadReportDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, so a break leaves id holding the first ID
    // not found; a tree lacking settingsButton stops after two successful lookups and reports that
    // ID.
    missingId: {
      id = R.id.badReportTitleTextView;
      AppCompatTextView badReportTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (badReportTitleTextView == null) {
        break missingId;
      }

      id = R.id.descTextView;
      AppCompatTextView descTextView = ViewBindings.findChildViewById(rootView, id);
      if (descTextView == null) {
        break missingId;
      }

      id = R.id.settingsButton;
      MaterialButton settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.turnOffButton;
      MaterialButton turnOffButton = ViewBindings.findChildViewById(rootView, id);
      if (turnOffButton == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new BadReportDialogBinding((ConstraintLayout) rootView, badReportTitleTextView,
          descTextView, settingsButton, turnOffButton);
    }
    // getResourceName turns the integer ID into its package:type/entry name so the message names
    // the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
