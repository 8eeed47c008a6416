/*
 * Builds an OkHttp request from a method's HttpRequestMethod annotation and its arguments, runs it
 * synchronously on the calling thread, and turns the reply into the method's return value. POST
 * bodies come from JsonBodyBuilder using the shared params map, and multipart bodies come from
 * MultipartRequestBuilder; the shared headers map is added only to POST and GET requests. With
 * FullResponse the raw Response is returned. Otherwise a failed status throws, and the body bytes
 * pass through the optional encryptor and then the gzip helper. They are then parsed with Gson, or
 * returned as a String when PlainString is present.
 */
package net.ixtemex;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.report.CrashReporter;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.vrest.annotations.FullResponse;
import com.vrest.annotations.HttpRequestMethod;
import com.vrest.annotations.PlainString;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

/**
 * Executes the HTTP request described by an annotated interface method synchronously.
 */
public class SyncRequestExecutor {
    private final Gson gson;
    private final OkHttpClient httpClient;
    private final Map<String, String> headers;
    @NonNull
    private final Map<String, Object> params;

    @Nullable
    private final ValueSink listener;

    SyncRequestExecutor(OkHttpClient httpClient, Gson gson, @NonNull Map<String, Object> params,
                        Map<String, String> headers,
                        @Nullable ValueSink listener) {
        this.httpClient = httpClient;
        this.gson = gson;
        this.params = params;
        this.headers = headers;
        this.listener = listener;
        // The protocol list is set on the given client object itself, so other requests made
        // through that same instance also use only HTTP/1.1.
        httpClient.setProtocols(Arrays.asList(Protocol.HTTP_1_1));
    }

    /**
     * Appends every entry and leaves the builder unchanged when the map is null; addHeader adds a
     * value rather than replacing one, so a name already on the builder ends up with two values.
     */
    private Request.Builder addHeaders(Request.Builder builder) {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        return builder;
    }


    /**
     * The method must carry HttpRequestMethod, since its value picks the request shape; an
     * unsupported value throws "not implemented".
     */
    public Object execute(String url, @NonNull Method method, Object[] args,
                          @NonNull Class<?> returnParameterClazz,
                          @Nullable RequestEncryptor encryptor, @Nullable GzipHelper gzipHelper) throws Exception {
        HttpRequestMethod requestMethodAnnotation = method.getAnnotation(HttpRequestMethod.class);
        PlainString plainStringAnnotation = method.getAnnotation(PlainString.class);
        FullResponse fullResponseAnnotation = method.getAnnotation(FullResponse.class);

        Request request;
        switch (requestMethodAnnotation.value()) {
            case POST:
                JsonBodyBuilder jsonBodyBuilder = new JsonBodyBuilder(params);
                request = addHeaders(jsonBodyBuilder.buildJsonRequest(url, method, args, returnParameterClazz, encryptor, gzipHelper)).build();
                break;

            case GET:
                request = addHeaders(new Request.Builder()).get().url(url).build();
                break;
            case MULTIPART:
                MultipartRequestBuilder multipartRequestBuilder = new MultipartRequestBuilder();
                request = multipartRequestBuilder.buildMultipartRequest(method, args, returnParameterClazz)
                        .url(url)
                        .build();
                break;
            case HEAD:
                request = new Request.Builder().head().url(url).build();
                break;
            default:
                throw new Exception("not implemented");
        }

        new StringBuilder().append("url= ").append(url);
        new StringBuilder().append("request= ").append(request);

        Response response = httpClient.newCall(request).execute();

        new StringBuilder().append("url= ").append(url);
        new StringBuilder().append("response= ").append(response);

        // This return comes before the status check, so the caller also receives error responses
        // and must close their body.
        if (fullResponseAnnotation != null) {
            return response;
        }

        ResponseBody body = response.body();
        // isSuccessful means a code from 200 to 299; a 404, for example, is logged, its body is
        // closed and a message-less Exception is thrown.
        if (!response.isSuccessful()) {
            CrashReporter.INSTANCE.log("SyncRequestExecutor execute error code:" + response.code(), null);
            if (body != null)
                body.close();
            throw new Exception();
        }

        byte[] bytes;
        // With an encryptor, the decryptor reads the response itself instead of body.bytes(), and
        // gzip decompression runs on the already decrypted bytes.
        if (encryptor == null) {
            bytes = body.bytes();
        }
        else
            bytes = encryptor.decryptResponse(response);

        if (gzipHelper != null)
            bytes = gzipHelper.decompress(bytes, response);

        if (plainStringAnnotation == null) {
            try (InputStreamReader inputStreamReader = new InputStreamReader(new ByteArrayInputStream(bytes))) {
                // The generic return type keeps type arguments, so a method returning List<Foo>
                // gets Foo elements rather than raw maps; the listener sees the same parsed object
                // that is returned.
                Object someobj = gson.fromJson(inputStreamReader, method.getGenericReturnType());
                if (listener != null)
                    listener.set(url, someobj);
                return someobj;
            }
        } else
            return new String(bytes);
    }
}
