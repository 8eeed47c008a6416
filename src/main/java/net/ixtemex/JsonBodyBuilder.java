/*
 * Turns a service method call into a JSON POST request. Arguments of FormParam parameters become
 * fields of one JSONObject, first run through a Norm-given Normalizer when one is present, while a
 * JsonData argument replaces the object built so far. The constructor's params map is merged
 * afterwards, overwriting fields with the same key. The text is gzip-compressed when a GzipHelper
 * returns data. It is then either handed to the encryptor or posted with a media type from the
 * service class's Content annotation.
 */
package net.ixtemex;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.http.Normalizer;

import com.google.gson.Gson;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.vrest.annotations.Content;
import com.vrest.annotations.FormParam;
import com.vrest.annotations.JsonData;
import com.vrest.annotations.Norm;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class JsonBodyBuilder {

    private final Gson gson = new Gson();
    private @NonNull final Map<String, Object> params;

    public JsonBodyBuilder(@NonNull Map<String, Object> params) {
        this.params = params;
    }


    @SuppressWarnings("unchecked")
    public Request.Builder buildJsonRequest(String url, Method method, Object[] args, Class<?> clazz,
                                    @Nullable RequestEncryptor encryptor, GzipHelper gzipHelper
    ) throws Exception {

        JSONObject obj = new JSONObject();

        Annotation[][] paramAnnotations = method.getParameterAnnotations();
        Class<?>[] classes = method.getParameterTypes();
        for (int i = 0; i < paramAnnotations.length; i++) {
            Object value = args[i];
            // Null arguments are skipped, so their keys are absent from the JSON rather than set
            // to null.
            if (value == null) continue;
            for (Annotation annotation : paramAnnotations[i]) {
                if (annotation instanceof FormParam) {
                    for (Annotation annotation1 : paramAnnotations[i]) {
                        if (annotation1 instanceof Norm) {
                            Norm norm = (Norm) annotation1;
                            // Normalize the given value
                            Normalizer normalizer = (Normalizer) norm.value().newInstance();
                            if (args[i] instanceof Collection) {
                                // Any Collection is cast to List, so a Set argument throws
                                // ClassCastException here.
                                value = normalizer.normalizeCollection((List) args[i]);
                            } else {
                                value = normalizer.normalize(args[i]);
                            }
                            break;
                        }
                    }
                    if (value instanceof Collection) {
                        String json = gson.toJson(value, value.getClass().getTypeParameters()[0].getBounds()[0]);
                        obj.put(((FormParam) annotation).value(), new JSONArray(json));
                    } else if (!classes[i].isPrimitive()
                            && !classes[i].equals(String.class)
                            && !(value instanceof Number) && !(value instanceof Boolean)
                            && !(value instanceof Character)) {
                        // Other reference types, such as a plain bean, are serialized by Gson and
                        // nested as a JSON object; strings, boxed numbers, booleans and characters
                        // go in as they are.
                        obj.put(((FormParam) annotation).value(), new JSONObject(gson.toJson(value)));
                    } else {
                        obj.put(((FormParam) annotation).value(), value);
                    }
                    break;
                } else if (annotation instanceof JsonData) {
                    // Replaces the whole object, so FormParam fields from earlier parameters are
                    // discarded, while later ones are added to the supplied object.
                    obj = (JSONObject) args[i];
                    break;
                }
            }
        }

        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value == null) continue;
            Class<?> valueClass = value.getClass();
            if (value instanceof Collection) {
                String json = gson.toJson(value, valueClass.getTypeParameters()[0].getBounds()[0]);
                obj.put(entry.getKey(), new JSONArray(json));
            } else if (valueClass.equals(String.class)) {
                obj.put(entry.getKey(), value);
            } else {
                try {
                    // asSubclass either returns or throws, so numbers are stored as they are and
                    // every other value falls to the catch; Boolean true, for example, is stored
                    // as the string "true", not as a boolean.
                    Class<? extends Number> number = valueClass.asSubclass(Number.class);
                    if (number != null)
                        obj.put(entry.getKey(), value);
                } catch (ClassCastException e) {
                    obj.put(entry.getKey(), gson.toJson(value));
                }
            }
        }

        String json = obj.toString();
        Request.Builder requestBuilder = new Request.Builder().url(url);
        byte[] data = json.getBytes();

        if (gzipHelper != null) {
            byte[] gzipData;
            gzipData = gzipHelper.compress(json, requestBuilder);
            if (gzipData != null) {
                data = gzipData;
            }
        }

        if (encryptor != null) {
            // No body is posted in this branch; setting one on the builder is left to the
            // encryptor, which gets the gzip bytes whenever compress returned data.
            encryptor.encryptRequest(data, requestBuilder);
        } else {
            Content contentAnn = clazz.getAnnotation(Content.class);
            // Without a Content annotation the media type is "application/json;charset=utf-8".
            requestBuilder.post(RequestBody.create(
                    MediaType.parse((contentAnn == null ? "application/json" : contentAnn.Type()) + ";"
                            + (contentAnn == null ? "charset=utf-8" : contentAnn.Encoding())),
                    data));
        }

        return requestBuilder;
    }
}
