/*
 * Converts a phone sync field into a PhoneEntry that pairs the phone type's serverPhoneNum with
 * the number passed through PhoneNumbers.normalize.
 */
package app.callerid.convert;

import androidx.annotation.NonNull;

import com.dormezo.sync.sync_model.Phone;
import com.dormezo.sync.sync_model.PhoneSyncField;
import com.dormezo.utils.types.PhoneTypeUtils;

import org.apache.commons.lang3.NotImplementedException;

import app.contacts.util.PhoneNumbers;
import app.sync.model.PhoneEntry;

/**
 * Convert a {@link PhoneSyncField}, which holds an {@link Phone}, to a pair
 */
public class PhoneDataConverter extends BidirectionalConverter<PhoneSyncField, PhoneEntry> {

    @NonNull
    @Override
    public PhoneEntry convertFirst(@NonNull PhoneSyncField field) {
        Phone phone = field.getPhone();
        PhoneTypeUtils.PhoneType phoneType = phone.getType();

        // PhoneFieldConverter passes the raw number and phoneTypeName; this converter instead
        // normalizes the number and takes serverPhoneNum from the type.
        return new PhoneEntry(phoneType.serverPhoneNum, PhoneNumbers.normalize(phone.getNumber()));
    }

    @NonNull
    @Override
    public PhoneSyncField convertSecond(@NonNull PhoneEntry phoneEntry) {
        throw new NotImplementedException("");
    }
}
