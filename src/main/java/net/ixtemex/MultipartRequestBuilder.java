/*
 * Builds a multipart/form-data POST from a service method's arguments. Each parameter marked Part
 * becomes one form part, its value first passed through a Norm-given Normalizer when one is
 * present. The Part's type decides how the value is added: text as a plain field, images and text
 * files as file parts with a media type. The returned builder has a body but no URL;
 * AsyncCallInvoker sets the URL afterwards.
 */
package net.ixtemex;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import app.http.Normalizer;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.vrest.annotations.Norm;
import com.vrest.annotations.Part;
import com.vrest.annotations.PartType;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public class MultipartRequestBuilder {

    @SuppressWarnings("unchecked")
    public Request.Builder buildMultipartRequest(Method method, Object[] args, Class<?> clazz) throws Exception {

        MultipartBuilder builder = new MultipartBuilder();

        Annotation[][] paramAnnotations = method.getParameterAnnotations();
        for (int i = 0; i < paramAnnotations.length; i++) {
            for (Annotation annotation : paramAnnotations[i]) {
                if (annotation instanceof Part) {
                    Object value = args[i];
                    // continue moves to the parameter's next annotation, so a null argument adds
                    // no part.
                    if (value == null) continue;
                    for (Annotation annotation1 : paramAnnotations[i]) {
                        if (annotation1 instanceof Norm) {
                            Norm norm = (Norm) annotation1;
                            // Normalize the given value
                            Normalizer normalizer = (Normalizer) norm.value().newInstance();
                            value = normalizer.normalize(args[i]);
                            break;
                        }
                    }

                    Part anno = (Part) annotation;
                    PartType type = anno.type();
                    switch (type) {
                        case TEXT:
                            // After normalization the value must be a String, or the cast throws
                            // ClassCastException.
                            builder.addFormDataPart(anno.name(), (String) value);
                            break;
                        case IMAGE:
                            File imageFile = (File) value;
                            String mimeType = "image/png";
                            // The +1 makes this the index just after the last dot. For
                            // "/sdcard/pic.jpg" the extension is "jpg", which MimeTypeMap turns
                            // into a media type, and an unknown extension falls back to image/png.
                            int lastIndexOfDot = imageFile.getAbsolutePath().lastIndexOf(".") + 1;
                            if (lastIndexOfDot != -1) {
                                String fileExtension = imageFile.getAbsolutePath().substring(lastIndexOfDot);
                                if (!TextUtils.isEmpty(fileExtension)) {
                                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
                                    if (mimeType == null)
                                        mimeType = "image/png";
                                }
                            }
                            builder.addFormDataPart(anno.name(), imageFile.getName(),
                                    RequestBody.create(MediaType.parse(mimeType),
                                            imageFile));
                            break;
                        case TEXT_FILE:
                            File textFile = (File) value;
                            builder.addFormDataPart(anno.name(), textFile.getName(),
                                    RequestBody.create(MediaType.parse("text/plain"),
                                            textFile));
                            break;
                        // Any other part type adds nothing for that parameter.
                        default:
                            break;
                    }
                    break;
                }
            }
        }
        // Sets the multipart/form-data content type; parts keep the order of the parameters.
        builder.type(MultipartBuilder.FORM);

        return new Request.Builder().post(builder.build());
    }
}
