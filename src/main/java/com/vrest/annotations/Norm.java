package com.vrest.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Normalizer applied to the argument before it is sent; needs a public no-argument constructor. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface Norm {
    @SuppressWarnings("rawtypes")
    Class<? extends app.http.Normalizer> value();
}
