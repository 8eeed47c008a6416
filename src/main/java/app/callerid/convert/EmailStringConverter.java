/*
 * Reduces an email sync field to its bare address string, dropping the email type; convertSecond
 * throws UnsupportedOperationException, so only this direction works.
 */
package app.callerid.convert;

import androidx.annotation.NonNull;

import com.dormezo.sync.sync_model.EmailSyncField;

public class EmailStringConverter extends BidirectionalConverter<EmailSyncField, String> {

    @NonNull
    @Override
    public String convertFirst(@NonNull EmailSyncField field) {
        return field.getEmail().getAddress();
    }

    @NonNull
    @Override
    public EmailSyncField convertSecond(@NonNull String emailAddress) {
        throw new UnsupportedOperationException();
    }
}
