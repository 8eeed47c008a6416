package com.vrest.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Media type and encoding of the request bodies of a service interface. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Content {
    String Type() default "application/json";

    String Encoding() default "utf-8";

    String Template() default "%s";
}
