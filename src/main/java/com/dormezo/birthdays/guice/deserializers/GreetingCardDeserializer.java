/*
 * Copies a greeting card category's url_base_prefix into each of its cards that lacks one. It then
 * maps the JSON to DCGreetingCardResponse with a plain Gson that has no custom deserializers. The
 * key constants and categoryOf are package-visible and shared with EmoticonDeserializer.
 */
package com.dormezo.birthdays.guice.deserializers;

import com.dormezo.birthdays.web_services.third_party.amazon.response.DCGreetingCardResponse;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads a greeting card category; each card gets the category's url_base_prefix unless it has its
 * own, since the card's image paths are relative to it.
 */
public class GreetingCardDeserializer implements JsonDeserializer<DCGreetingCardResponse> {
    static final String KEY_CATEGORY = "category";
    static final String KEY_CARDS = "cards";
    static final String KEY_URL_BASE_PREFIX = "url_base_prefix";

    private final Gson mGson = new Gson();

    @Override
    public DCGreetingCardResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject category = categoryOf(json);
        if (category != null && category.has(KEY_URL_BASE_PREFIX) && category.get(KEY_CARDS) != null && category.get(KEY_CARDS).isJsonArray()) {
            JsonElement prefix = category.get(KEY_URL_BASE_PREFIX);
            for (JsonElement card : category.getAsJsonArray(KEY_CARDS)) {
                // A card with its own url_base_prefix keeps it; entries that are not objects are
                // skipped.
                if (card.isJsonObject() && !card.getAsJsonObject().has(KEY_URL_BASE_PREFIX)) {
                    // The same prefix element is added to every card, and the tree is only read
                    // afterwards.
                    card.getAsJsonObject().add(KEY_URL_BASE_PREFIX, prefix);
                }
            }
        }
        return mGson.fromJson(json, DCGreetingCardResponse.class);
    }

    /**
     * Null when json is null or not an object, or when its category member is missing or not an
     * object.
     */
    static JsonObject categoryOf(JsonElement json) {
        if (json == null || !json.isJsonObject()) {
            return null;
        }
        JsonElement category = json.getAsJsonObject().get(KEY_CATEGORY);
        return category != null && category.isJsonObject() ? category.getAsJsonObject() : null;
    }
}
