package app.callerid.convert;

import androidx.annotation.NonNull;

import com.dormezo.sync.sync_model.Address;
import com.dormezo.sync.sync_model.AddressSyncField;

import contacts.ContactsAddress;
import contacts.LabeledValue;

/**
 * Convert a {@link AddressSyncField}, which holds an {@link Address}, to a {@link LabeledValue}
 */
public class AddressFieldConverter extends BidirectionalConverter<AddressSyncField, LabeledValue<ContactsAddress>> {

    /**
     * Copies city, country, state and street into a new ContactsAddress and labels it with the
     * address type's name. The boolean argument is always false.
     */
    @NonNull
    @Override
    public LabeledValue<ContactsAddress> convertFirst(@NonNull AddressSyncField field) {
        Address address = field.address;
        ContactsAddress adContactsAddress = new ContactsAddress();
        adContactsAddress.setCity(address.city);
        adContactsAddress.setCountry(address.country);
        adContactsAddress.setState(address.state);
        adContactsAddress.setStreet(address.street);
        return new LabeledValue<>(adContactsAddress, false, address.getType().addressTypeName);
    }

    @NonNull
    @Override
    public AddressSyncField convertSecond(@NonNull LabeledValue<ContactsAddress> contactsAddressLabeledValue) {
        // Only the sync-to-contacts direction exists, so any call here throws.
        throw new UnsupportedOperationException();
    }
}
