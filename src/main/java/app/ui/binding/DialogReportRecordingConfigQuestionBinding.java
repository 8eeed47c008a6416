/*
 * Binds a dialog layout with a title, a cancel button and two report buttons grouped in a button
 * container. Both inflate overloads end in bind. bind finds each of the five children by id in
 * turn, casts the root to ConstraintLayout and returns an instance holding them. If any child is
 * absent, it throws a NullPointerException instead.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.dormezo.syncmeapp.R;

public final class DialogReportRecordingConfigQuestionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final MaterialButton badReportButton;

  /**
   * The container is looked up like the buttons, so bind fails if it is absent even when every
   * button is present.
   */
  @NonNull
  public final LinearLayout buttonsContent;

  @NonNull
  public final MaterialButton cancelButton;

  @NonNull
  public final MaterialButton goodReportButton;

  @NonNull
  public final AppCompatTextView titleTextView;

  private DialogReportRecordingConfigQuestionBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull MaterialButton badReportButton, @NonNull LinearLayout buttonsContent,
      @NonNull MaterialButton cancelButton, @NonNull MaterialButton goodReportButton,
      @NonNull AppCompatTextView titleTextView) {
    this.rootLayout = rootLayout;
    this.badReportButton = badReportButton;
    this.buttonsContent = buttonsContent;
    this.cancelButton = cancelButton;
    this.goodReportButton = goodReportButton;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static DialogReportRecordingConfigQuestionBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the root has no container layout params until it is added somewhere else.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogReportRecordingConfigQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, since addView is called on it; a null
    // parent is accepted only when attachToParent is false.
    View root = inflater.inflate(R.layout.dialog_report_recording_config__question, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogReportRecordingConfigQuestionBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      // The lookup order here, not the order of views in the layout, decides which id is reported
      // when several are missing.
      id = R.id.badReportButton;
      MaterialButton badReportButton = ViewBindings.findChildViewById(rootView, id);
      if (badReportButton == null) {
        break missingId;
      }

      id = R.id.buttons_content;
      LinearLayout buttonsContent = ViewBindings.findChildViewById(rootView, id);
      if (buttonsContent == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      MaterialButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.goodReportButton;
      MaterialButton goodReportButton = ViewBindings.findChildViewById(rootView, id);
      if (goodReportButton == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      AppCompatTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      return new DialogReportRecordingConfigQuestionBinding((ConstraintLayout) rootView,
          badReportButton, buttonsContent, cancelButton, goodReportButton, titleTextView);
    }
    // For example, if cancelButton and titleTextView are both absent, only the cancelButton id
    // reaches the message, since the break happens at the first null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
