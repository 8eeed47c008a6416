/*
 * Converts a website sync field into a labeled string. The value is the website address and the
 * label is getTypeName() of its type. convertSecond throws UnsupportedOperationException, so only
 * this direction can be used.
 */
package app.callerid.convert;

import androidx.annotation.NonNull;

import com.dormezo.sync.sync_model.WebsiteSyncField;

import model.LabeledValue;

/**
 * Convert a {@link WebsiteSyncField}, which holds a website, to a {@link LabeledValue}
 */
public class WebsiteFieldConverter extends BidirectionalConverter<WebsiteSyncField, LabeledValue<String>> {

    @NonNull
    @Override
    public LabeledValue<String> convertFirst(@NonNull WebsiteSyncField field) {
        return new LabeledValue<>(field.getWebsite().getAddress(), false, field.getWebsite().getType().getTypeName());
    }

    @NonNull
    @Override
    public WebsiteSyncField convertSecond(@NonNull LabeledValue<String> contactsWebsiteLabeledValue) {
        throw new UnsupportedOperationException();
    }
}
