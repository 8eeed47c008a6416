/*
 * Rewrites the preview image paths of an emoticon category's JSON into full urls, then maps the
 * JSON to DCEmoticonResponse. It reuses GreetingCardDeserializer's keys and categoryOf, so
 * emoticons come from the category object's cards array. The tree is changed in place before a
 * plain Gson, with no custom deserializers registered, maps it.
 */
package com.dormezo.birthdays.guice.deserializers;

import com.dormezo.birthdays.web_services.third_party.amazon.response.DCEmoticonResponse;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads an emoticon category; each emoticon's previewImage, relative to the category's
 * url_base_prefix, becomes a full url.
 */
public class EmoticonDeserializer implements JsonDeserializer<DCEmoticonResponse> {
    private static final String KEY_PREVIEW_IMAGE = "previewImage";

    private final Gson mGson = new Gson();

    @Override
    public DCEmoticonResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject category = GreetingCardDeserializer.categoryOf(json);
        // Without a category object, a prefix or a cards array, the JSON is mapped unchanged.
        if (category != null && category.has(GreetingCardDeserializer.KEY_URL_BASE_PREFIX)
                && category.get(GreetingCardDeserializer.KEY_CARDS) != null && category.get(GreetingCardDeserializer.KEY_CARDS).isJsonArray()) {
            String prefix = category.get(GreetingCardDeserializer.KEY_URL_BASE_PREFIX).getAsString();
            for (JsonElement emoticon : category.getAsJsonArray(GreetingCardDeserializer.KEY_CARDS)) {
                if (!emoticon.isJsonObject()) {
                    continue;
                }
                JsonObject emoticonObject = emoticon.getAsJsonObject();
                JsonElement preview = emoticonObject.get(KEY_PREVIEW_IMAGE);
                // Entries that are not objects, or whose previewImage is missing or not a
                // primitive, stay as they are.
                if (preview != null && preview.isJsonPrimitive()) {
                    emoticonObject.addProperty(KEY_PREVIEW_IMAGE, join(prefix, preview.getAsString()));
                }
            }
        }
        return mGson.fromJson(json, DCEmoticonResponse.class);
    }

    private static String join(String prefix, String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        boolean prefixSlash = prefix.endsWith("/");
        boolean pathSlash = path.startsWith("/");
        if (prefixSlash && pathSlash) {
            return prefix + path.substring(1);
        }
        return prefixSlash || pathSlash ? prefix + path : prefix + "/" + path;
    }
}
