// Stand-in for squidb's annotations (not served).
package com.yahoo.squidb.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PrimaryKey {
}
