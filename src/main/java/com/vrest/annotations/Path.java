package com.vrest.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** URL path of a service interface or method; method paths are appended to EndPoint and the class Path. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface Path {
    String value();

    /** When true, value is the whole URL. */
    boolean isFull() default false;
}
