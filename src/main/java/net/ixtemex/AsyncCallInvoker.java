/*
 * Sends a service method call without blocking. Parameter annotations pick out the caller's OkHttp
 * callback, MultipartRequestBuilder turns the arguments into a request, and the call is enqueued
 * on the shared client. Only the MULTIPART request method is handled; any other value throws.
 */
package net.ixtemex;

import androidx.annotation.NonNull;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.vrest.annotations.HttpRequestMethod;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public class AsyncCallInvoker {

    private final OkHttpClient httpClient;

    public AsyncCallInvoker(OkHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public void executeAsync(String url, @NonNull Method method,
                             Object[] args, Class<?> clazz) throws Exception {

        Annotation[][] paramAnnotations = method.getParameterAnnotations();
        Callback callback = null;

        // The break leaves only the inner loop, so when several parameters are marked, the last
        // one supplies the callback; when none is marked, null is passed to enqueue.
        for (int i = 0; i < paramAnnotations.length; i++) {
            for (Annotation annotation : paramAnnotations[i]) {
                if (annotation instanceof
                        com.vrest.annotations.Callback) {
                    callback = (Callback) args[i];
                    break;
                }
            }
        }

        HttpRequestMethod requestMethod = method.getAnnotation(HttpRequestMethod.class);
        switch (requestMethod.value()) {
            case MULTIPART:
                Request.Builder requestBuilder = new MultipartRequestBuilder().buildMultipartRequest(method,
                        args, clazz);
                requestBuilder.url(url);
                httpClient.newCall(requestBuilder.build()).enqueue(callback);
                break;
            default:
                throw new Exception("not implemented");
        }
    }
}
