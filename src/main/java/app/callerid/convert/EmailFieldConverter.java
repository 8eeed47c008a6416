/*
 * Converts an email sync field into a labeled string: the email address becomes the value and the
 * email type's emailTypeName becomes the label, with false as the flag. convertSecond throws
 * UnsupportedOperationException, so only this direction can be used.
 */
package app.callerid.convert;

import androidx.annotation.NonNull;

import com.dormezo.sync.sync_model.EmailSyncField;
import com.dormezo.utils.types.EmailTypeUtils;

import model.LabeledValue;

/**
 * Convert a {@link EmailSyncField}, which holds an email, to a {@link LabeledValue}
 */
public class EmailFieldConverter extends BidirectionalConverter<EmailSyncField, LabeledValue<String>> {

    @NonNull
    @Override
    public LabeledValue<String> convertFirst(@NonNull EmailSyncField field) {
        EmailTypeUtils.EmailType emailType = field.getEmail().getType();
        // The address is passed through as stored, with no trimming or validation.
        return new LabeledValue<>(field.getEmail().getAddress(), false, emailType.emailTypeName);
    }

    @NonNull
    @Override
    public EmailSyncField convertSecond(@NonNull LabeledValue<String> contactsEmailLabeledValue) {
        throw new UnsupportedOperationException();
    }
}
