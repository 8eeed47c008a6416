// Stand-in for squidb's annotations (not served): kept for the spec classes, no processor runs.
package com.yahoo.squidb.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TableModelSpec {
    String className();

    String tableName();

    String tableConstraint() default "";
}
