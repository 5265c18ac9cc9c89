/*
 * Converts between JSON text and objects through one shared Gson instance; getData gives null
 * rather than throwing when the text does not parse or does not fit the class, and the registered
 * adapter carries org.json JSONObject values through both ways as plain JSON.
 */
package com.peltavex.yige.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import org.json.JSONObject;

import java.lang.reflect.Type;

/**
 * JSON 与对象互转。解析失败返回 null。Yige 保存的原始 JSONObject 按 JSON 原样读写。
 */
public class GsonUtils {

    static final Gson gson = new GsonBuilder().registerTypeAdapter(JSONObject.class, new JSONObjectAdapter()).create();

    public static <T> T getData(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A null object gives null; otherwise its JSON text goes through the String overload, so a bad
     * fit also ends as null.
     */
    public static <T> T getData(JSONObject json, Class<T> cls) {
        if (json == null) {
            return null;
        }
        return getData(json.toString(), cls);
    }

    public static String toString(Object obj) {
        return gson.toJson(obj);
    }

    static class JSONObjectAdapter implements JsonSerializer<JSONObject>, JsonDeserializer<JSONObject> {
        @Override
        public JsonElement serialize(JSONObject src, Type type, JsonSerializationContext context) {
            // The object's text is parsed into a Gson tree, so it is written as a nested JSON
            // object and not built by reflection over its fields.
            return new JsonParser().parse(src.toString());
        }

        @Override
        public JSONObject deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            try {
                return new JSONObject(json.toString());
            } catch (Exception e) {
                throw new JsonParseException(e);
            }
        }
    }
}
