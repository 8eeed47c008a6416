package com.vrest.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The method returns the raw HTTP response, whatever its status. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface FullResponse {
}
