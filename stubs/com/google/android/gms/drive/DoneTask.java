// Stand-in for play-services-drive (not served here): a task already finished on the calling thread.
package com.google.android.gms.drive;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/** Listeners and continuations run at once on the caller's thread. */
final class DoneTask<T> extends Task<T> {
    private final T result;
    private final Exception exception;

    private DoneTask(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    static <T> Task<T> run(Callable<T> work) {
        try {
            return new DoneTask<>(work.call(), null);
        } catch (Exception e) {
            return new DoneTask<>(null, e);
        }
    }

    @NonNull
    @Override
    public Task<T> addOnSuccessListener(@NonNull OnSuccessListener<? super T> listener) {
        // Runs the listener at once on the calling thread, where Play services Tasks post
        // listeners added without an executor to the main thread.
        if (exception == null) listener.onSuccess(result);
        return this;
    }

    @NonNull
    @Override
    public Task<T> addOnSuccessListener(@NonNull Activity activity, @NonNull OnSuccessListener<? super T> listener) {
        // The activity is ignored, so the listener is not removed when it stops, unlike the
        // activity-scoped listeners of Play services Tasks.
        return addOnSuccessListener(listener);
    }

    @NonNull
    @Override
    public Task<T> addOnSuccessListener(@NonNull Executor executor, @NonNull OnSuccessListener<? super T> listener) {
        if (exception == null) executor.execute(() -> listener.onSuccess(result));
        return this;
    }

    @NonNull
    @Override
    public Task<T> addOnFailureListener(@NonNull OnFailureListener listener) {
        if (exception != null) listener.onFailure(exception);
        return this;
    }

    @NonNull
    @Override
    public Task<T> addOnFailureListener(@NonNull Activity activity, @NonNull OnFailureListener listener) {
        return addOnFailureListener(listener);
    }

    @NonNull
    @Override
    public Task<T> addOnFailureListener(@NonNull Executor executor, @NonNull OnFailureListener listener) {
        if (exception != null) executor.execute(() -> listener.onFailure(exception));
        return this;
    }

    @NonNull
    @Override
    public Task<T> addOnCompleteListener(@NonNull OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    @NonNull
    @Override
    public <R> Task<R> continueWith(@NonNull Continuation<T, R> continuation) {
        // The continuation runs here at once on the calling thread, not on the main thread as in
        // Play services Tasks.
        return run(() -> continuation.then(this));
    }

    @NonNull
    @Override
    public <R> Task<R> continueWithTask(@NonNull Continuation<T, Task<R>> continuation) {
        Task<R> next;
        try {
            next = continuation.then(this);
        } catch (Exception e) {
            return new DoneTask<>(null, e);
        }
        return next != null ? next : new DoneTask<>(null, new NullPointerException("Continuation returned null"));
    }

    @Override
    public Exception getException() {
        return exception;
    }

    @Override
    public T getResult() {
        if (exception != null) throw new RuntimeExecutionException(exception);
        return result;
    }

    @Override
    public <X extends Throwable> T getResult(@NonNull Class<X> type) throws X {
        if (type.isInstance(exception)) throw type.cast(exception);
        return getResult();
    }

    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public boolean isComplete() {
        return true;
    }

    @Override
    public boolean isSuccessful() {
        return exception == null;
    }
}
