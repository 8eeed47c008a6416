/*
 * Abstract checked exception for failed requests. Each inherited method it overrides is declared
 * final and only calls the superclass, so subclasses cannot change cloning, finalization,
 * stack-trace handling or cause chaining, and they supply only getMessage.
 */
package com.dormezo.sn_managers.base.exceptions;

import androidx.annotation.NonNull;

public abstract class SMRequestException extends Exception {
    private static final long serialVersionUID = 1L;

    @Override
    @NonNull
    protected final Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public final String getLocalizedMessage() {
        return super.getLocalizedMessage();
    }

    @Override
    public final void setStackTrace(@NonNull final StackTraceElement[] stackTrace) {
        super.setStackTrace(stackTrace);
    }

    @Override
    @NonNull
    public final Throwable fillInStackTrace() {
        return super.fillInStackTrace();
    }

    @Override
    public final void printStackTrace() {
        super.printStackTrace();
    }

    @Override
    @NonNull
    public final Throwable initCause(Throwable cause) {
        return super.initCause(cause);
    }

    @Override
    public final Throwable getCause() {
        return super.getCause();
    }

    /**
     * Abstract so each subclass defines its own text; the final getLocalizedMessage delegates to
     * Throwable's default, which returns getMessage().
     */
    @Override
    public abstract String getMessage();
}
