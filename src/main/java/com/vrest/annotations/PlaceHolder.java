package com.vrest.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Replaces {value} in the URL with the argument. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface PlaceHolder {
    String value();

    /** Keep only ASCII letters and digits of the argument. */
    boolean removeSpecialChars() default false;
}
