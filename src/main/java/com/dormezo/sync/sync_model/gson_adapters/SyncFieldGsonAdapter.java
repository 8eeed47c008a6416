/*
 * Writes any SyncField as a wrapper object with its concrete class name under "type" and its own
 * fields under "properties", and rebuilds it by loading that class and handing "properties" back
 * to Gson as that class. This lets a value declared as SyncField come back as its concrete
 * subclass; serialize and deserialize must agree on both key names.
 */
package com.dormezo.sync.sync_model.gson_adapters;

import androidx.annotation.NonNull;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.dormezo.sync.sync_model.SyncField;

import java.lang.reflect.Type;

public class SyncFieldGsonAdapter implements JsonSerializer<SyncField>, JsonDeserializer<SyncField> {
    @Override
    public SyncField deserialize(@NonNull final JsonElement jsonElement,
                                 final Type typeOfT,
                                 final JsonDeserializationContext context) throws JsonParseException {
        final JsonObject jsonObject = jsonElement.getAsJsonObject();
        final String type = jsonObject.get("type").getAsString();
        final JsonElement element = jsonObject.get("properties");
        final Class<?> clazz;
        try {
            // The class is loaded with initialize set to false, so naming it in the JSON does not
            // run its static initializers.
            clazz = Class.forName(type, false, SyncFieldGsonAdapter.class.getClassLoader());
        } catch (final ClassNotFoundException e) {
            throw new JsonParseException("Unknown element type: " + type, e);
        }
        // A class that loads but is not a SyncField subtype is rejected here, before Gson tries to
        // build it.
        if (!SyncField.class.isAssignableFrom(clazz)) {
            throw new JsonParseException("Unknown element type: " + type);
        }
        return context.deserialize(element, clazz);
    }

    @NonNull
    @Override
    public JsonElement serialize(final SyncField syncField,
                                 final Type typeOfSrc,
                                 @NonNull final JsonSerializationContext context) {
        final JsonObject result = new JsonObject();
        // The type string is the package name, a dot and the simple name: an EmailSyncField in
        // com.dormezo.sync.sync_model gives "com.dormezo.sync.sync_model.EmailSyncField".
        result.add("type", new JsonPrimitive(syncField.getClass().getPackage().getName() + "." + syncField.getClass().getSimpleName()));
        result.add("properties", context.serialize(syncField, syncField.getClass()));
        return result;
    }
}
