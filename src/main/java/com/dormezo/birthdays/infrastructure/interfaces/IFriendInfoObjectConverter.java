/*
 * Contract for types that can turn themselves into a BirthdayObject.
 */
package com.dormezo.birthdays.infrastructure.interfaces;

import com.dormezo.birthdays.objects.BirthdayObject;

public interface IFriendInfoObjectConverter {

    BirthdayObject toFriendInfoObject();
}
