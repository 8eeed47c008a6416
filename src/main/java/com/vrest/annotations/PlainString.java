package com.vrest.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The response body is returned as a String instead of parsed JSON. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface PlainString {
}
