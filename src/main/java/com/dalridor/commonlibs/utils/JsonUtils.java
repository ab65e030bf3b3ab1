/*
 * Wraps one shared Gson instance and one JsonParser in static helpers that turn JSON text into
 * objects, typed lists, string maps or a JsonObject, and turn objects back into JSON text.
 */
package com.dalridor.commonlibs.utils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class JsonUtils {
    private static Gson sGson = new Gson();

    private static JsonParser sJsonParser = new JsonParser();

    public static <T> T parse(String json, Class<T> classOfT) throws JsonSyntaxException {
        return sGson.fromJson(json, classOfT);
    }

    public static <T> T parse(String json, Type type) throws JsonSyntaxException {
        return sGson.fromJson(json, type);
    }

    public static JsonObject toJsonObject(String json) {
        // getAsJsonObject throws IllegalStateException when the top-level JSON value is not an
        // object, for example an array or a plain string.
        return sJsonParser.parse(json).getAsJsonObject();
    }

    public static String toString(Object object) {
        return sGson.toJson(object);
    }

    public static <T> List<T> parseJsons(String json, Class<T> classOfT) throws JsonSyntaxException {
        // List<classOfT>, so that the elements are deserialized as classOfT
        Type listType = $Gson$Types.newParameterizedTypeWithOwner(null, List.class, classOfT);

        return sGson.fromJson(json, listType);

    }

    public static Map<String, String> jsonToMap(String jsonString) {
        // The anonymous TypeToken subclass keeps the full Map<String, String> type, which a class
        // literal would lose to erasure.
        Type type = new TypeToken<Map<String, String>>() {
        }.getType();
        return sGson.fromJson(jsonString, type);

    }

}
