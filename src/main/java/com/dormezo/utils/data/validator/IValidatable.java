package com.dormezo.utils.data.validator;

/**
 * Something whose input can be checked; validate() also shows any error to the user.
 */
public interface IValidatable {
    boolean validate();
}
