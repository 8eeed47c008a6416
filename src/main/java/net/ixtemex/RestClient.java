/*
 * Turns annotated service interfaces into working clients. createServiceWithParams returns a
 * dynamic proxy that routes every method call through dispatch. dispatch builds the URL from
 * annotations and then either runs the request synchronously and returns its result, or, for an
 * Async method, hands it to AsyncCallInvoker and returns null. The Gson settings, global values,
 * value sink and gzip helper are shared by every service created from one instance.
 */
package net.ixtemex;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.squareup.okhttp.OkHttpClient;
import com.vrest.annotations.Async;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

public class RestClient extends UrlResolver {

    private final GsonBuilder gsonBuilder = new GsonBuilder();
    private @NonNull final OkHttpClient okHttpClient;
    /**
     * The no-argument constructor leaves this and gzipHelper null, and they are passed on as null.
     */
    private @Nullable ValueSink valueSink;
    private @Nullable GzipHelper gzipHelper;

    public RestClient() {
        okHttpClient = createHttpClient();
    }

    @NonNull
    private OkHttpClient createHttpClient() {
        return new OkHttpClient();
    }

    public RestClient(@NonNull OkHttpClient client,
                      @NonNull ValueSink valueSink,
                      @NonNull GzipHelper gzipHelper) {
        okHttpClient = client;
        this.valueSink = valueSink;
        this.gzipHelper = gzipHelper;
    }

    private Object dispatch(Class serviceClass, Map params, RequestEncryptor encryptor, Object proxy, Method method, Object[] args) throws Throwable {
        String url = buildUrl(serviceClass, method, args);
        Async async = method.getAnnotation(Async.class);

        if (async == null) {
            // A new Gson is created from the builder on each synchronous call, so type adapters
            // registered later also apply to services created earlier.
            SyncRequestExecutor executor = new SyncRequestExecutor(
                    okHttpClient,
                    gsonBuilder.create(),
                    values,
                    params,
                    valueSink
            );
            return executor.execute(url, method, args, serviceClass, encryptor, gzipHelper);
        } else {
            AsyncCallInvoker callInvoker = new AsyncCallInvoker(
                    okHttpClient
            );
            // Async proxy methods get null back, so they need a void or reference return type;
            // null for a primitive return type makes the proxy throw NullPointerException.
            callInvoker.executeAsync(url, method, args, serviceClass);
        }
        return null;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public <T> T createService(@NonNull Class<T> clazz) {
        return createServiceWithParams(clazz, null, null);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public <T> T createServiceWithParams(@NonNull Class<T> clazz,
                                         @Nullable final Map<String, String> params,
                                         @Nullable final RequestEncryptor encryptor) {
        return (T) Proxy.newProxyInstance(clazz.getClassLoader(), new Class[]{clazz},
                (proxy, method, args) -> dispatch(clazz, params, encryptor, proxy, method, args)
        );
    }

    public void registerTypeAdapter(@NonNull Class<?> type, @NonNull JsonDeserializer<?> deserializer) {
        gsonBuilder.registerTypeAdapter(type, deserializer);
    }
}
