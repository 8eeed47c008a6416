/*
 * Converts a phone sync field into a labeled string. The value is the number exactly as stored,
 * not normalized, and the label is the phone type's phoneTypeName. convertSecond throws
 * UnsupportedOperationException.
 */
package app.callerid.convert;

import androidx.annotation.NonNull;

import com.dormezo.sync.sync_model.PhoneSyncField;
import com.dormezo.utils.types.PhoneTypeUtils;

import model.LabeledValue;

/**
 * Convert a {@link PhoneSyncField}, which holds a phone, to a {@link LabeledValue}
 */
public class PhoneFieldConverter extends BidirectionalConverter<PhoneSyncField, LabeledValue<String>> {

    @NonNull
    @Override
    public LabeledValue<String> convertFirst(@NonNull PhoneSyncField field) {
        PhoneTypeUtils.PhoneType phoneType = field.getPhone().getType();
        // getPhone() is read twice: once for its type and once for its number.
        return new LabeledValue<>(field.getPhone().getNumber(), false, phoneType.phoneTypeName);
    }

    @NonNull
    @Override
    public PhoneSyncField convertSecond(@NonNull LabeledValue<String> contactsPhoneLabeledValue) {
        throw new UnsupportedOperationException();
    }
}
