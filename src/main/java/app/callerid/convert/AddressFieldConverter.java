/*
 * Converts a sync-model address field into a labeled contacts address, in one direction only.
 * convertFirst copies city, country, state and street into a new Address2 and labels it with the
 * address type's addressTypeName. convertSecond throws UnsupportedOperationException.
 */
package app.callerid.convert;

import androidx.annotation.NonNull;

import com.dormezo.sync.sync_model.Address;
import com.dormezo.sync.sync_model.AddressSyncField;

import model.Address2;
import model.LabeledValue;

/**
 * Convert a {@link AddressSyncField}, which holds an {@link Address}, to a {@link LabeledValue}
 */
public class AddressFieldConverter extends BidirectionalConverter<AddressSyncField, LabeledValue<Address2>> {

    @NonNull
    @Override
    public LabeledValue<Address2> convertFirst(@NonNull AddressSyncField field) {
        // Only these four values are copied; other fields of Address are not carried over to
        // Address2.
        Address address = field.address;
        Address2 adContactsAddress = new Address2();
        adContactsAddress.setCity(address.city);
        adContactsAddress.setCountry(address.country);
        adContactsAddress.setState(address.state);
        adContactsAddress.setStreet(address.street);
        // The label is the type's addressTypeName, and the flag is false, matching the other
        // LabeledValue converters in this package.
        return new LabeledValue<>(adContactsAddress, false, address.getType().addressTypeName);
    }

    @NonNull
    @Override
    public AddressSyncField convertSecond(@NonNull LabeledValue<Address2> contactsAddressLabeledValue) {
        throw new UnsupportedOperationException();
    }
}
