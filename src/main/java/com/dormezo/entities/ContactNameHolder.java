package com.dormezo.entities;

import androidx.annotation.Nullable;

/**
 * A full name split into its parts; parts not found stay null.
 */
public class ContactNameHolder {
    @Nullable
    public String firstName;
    @Nullable
    public String middleName;
    @Nullable
    public String lastName;
    @Nullable
    public String suffix;
}
