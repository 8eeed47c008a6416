/*
 * Shows the greeting card chooser tutorial as an AlertDialog built in onCreateDialog from string
 * resources. The OK button has no listener, so tapping it only dismisses the dialog. TAG is a
 * fixed fragment tag taken from the class's canonical name.
 */
package app.birthdays.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dormezo.syncmeapp.R;

/**
 * One-time tutorial dialog of the greeting card chooser: how to browse, pick and edit a card.
 */
public class StickyHeaderDecorator extends DialogFragment {
    public static final String TAG = StickyHeaderDecorator.class.getCanonicalName();

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.activity_greeting_card_chooser__greeting_card_actionbar_title)
                .setMessage(R.string.greeting_card_chooser_tutorial)
                .setPositiveButton(R.string.dialog_option_ok, null)
                .create();
    }
}
