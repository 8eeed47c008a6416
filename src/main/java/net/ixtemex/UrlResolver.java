/*
 * Builds the request URL for a service method from its annotations. A CustomUrl method takes the
 * URL straight from its Url-marked argument. Otherwise the URL is put together from the class's
 * EndPoint and Path and the method's Path, and PlaceHolder arguments fill in the braces. Each
 * result passes through resolve, which can send listed hosts to a backend named by a system
 * property. The values map holds global parameters that RestClient hands to its synchronous
 * executor.
 */
package net.ixtemex;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vrest.annotations.CustomUrl;
import com.vrest.annotations.EndPoint;
import com.vrest.annotations.Path;
import com.vrest.annotations.PlaceHolder;
import com.vrest.annotations.Url;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class UrlResolver {

    protected final Map<String, Object> values = new HashMap<>();

    public void setGlobalParam(@NonNull String key, @Nullable Object value) {
        values.put(key, value);
    }

    @NonNull
    protected String buildUrl(@NonNull Class<?> clazz, @NonNull Method method, Object[] args) {

        CustomUrl customAnn = method.getAnnotation(CustomUrl.class);
        if (customAnn != null) {
            Annotation[][] paramAnnotations = method.getParameterAnnotations();
            for (int i = 0; i < paramAnnotations.length; i++) {
                for (Annotation annotation : paramAnnotations[i]) {
                    // With CustomUrl but no Url parameter, the loop ends and the annotation-based
                    // path below is used.
                    if (annotation instanceof Url)
                        return resolve(args[i].toString());
                }
            }
        }

        Path methodPath = method.getAnnotation(Path.class);
        String myUrl;

        // The method's Path is required; without it methodPath is null and this throws
        // NullPointerException.
        if (methodPath.isFull()) {
            myUrl = methodPath.value();

        } else {
            // EndPoint "B", class Path "v1" and method Path "users/{id}" give "B/v1/users/{id}";
            // without a class Path the result is "B/users/{id}".
            myUrl = clazz.getAnnotation(EndPoint.class).value() +
                    (clazz.getAnnotation(Path.class) == null ? "" : "/" + clazz.getAnnotation(Path.class).value()) + "/" + methodPath.value();
        }

        Annotation[][] paramAnnotations = method.getParameterAnnotations();
        for (int i = 0; i < paramAnnotations.length; i++) {
            for (Annotation annotation : paramAnnotations[i]) {
                if (annotation instanceof PlaceHolder) {
                    String value = args[i].toString();
                    PlaceHolder param = (PlaceHolder) annotation;
                    if (param.removeSpecialChars()) {
                        // Drops every run of non-alphanumeric characters, so "ab-12 c" becomes
                        // "ab12c"; the replace below then fills every "{name}" occurrence.
                        value = value.replaceAll("[^a-zA-Z\\d]+", "");
                    }
                    myUrl = myUrl.replace("{" + param.value() + "}", value);
                }
            }
        }
        return resolve(myUrl);
    }

    /** System property with the base URL of a stand-in backend, e.g. "http://127.0.0.1:8080". */
    public static final String BACKEND_PROPERTY = "dormezo.backend";

    /**
     * Points a URL of the app's own servers, or of Instagram's API (i.instagram.com), at the backend
     * named by BACKEND_PROPERTY, keeping the host as the first path segment: "https://api.example/api/x"
     * becomes "http://127.0.0.1:8080/api.example/api/x". Other URLs, or no property, are returned as given.
     */
    @NonNull
    public static String resolve(@NonNull String url) {
        String backend = System.getProperty(BACKEND_PROPERTY);
        if (backend == null || backend.isEmpty()) return url;
        int start = url.indexOf("://");
        if (start < 0) return url;
        // The host ends at the first slash after the scheme, and a URL with no path is all host
        // with an empty rest. A port stays in the host, so the host "a.example:8443" does not end
        // in ".example" and is not rerouted.
        int end = url.indexOf('/', start + 3);
        String host = end < 0 ? url.substring(start + 3) : url.substring(start + 3, end);
        String rest = end < 0 ? "" : url.substring(end);
        boolean own = host.endsWith(".example") || host.equals("i.instagram.com") || (host.equals("s3.amazonaws.com") && rest.startsWith("/callerapp-misc/"));
        if (!own) return url;
        // Removing one trailing slash keeps a backend ending in "/" from putting a double slash
        // before the host.
        if (backend.endsWith("/")) backend = backend.substring(0, backend.length() - 1);
        return backend + "/" + host + rest;
    }
}
