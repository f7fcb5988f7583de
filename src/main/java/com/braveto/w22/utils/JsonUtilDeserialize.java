/*
 * Owns one lazily created Jackson ObjectMapper that ignores unknown JSON properties, and wraps it
 * in serialize and a set of deserialize overloads for classes and type references. Each method
 * goes through getInstance, which JsonUtil also calls once for its own field, so parsing in both
 * classes shares one configuration. Failures become null results, mostly with a printed stack
 * trace.
 */
package com.braveto.w22.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * 
 * @ClassName: JsonUtilDeserialize
 * @Description: 反序列化解析
 */
public class JsonUtilDeserialize {
    
    /**
     * Null until the first getInstance call, then reused for the life of the process.
     */
    private static ObjectMapper objectMapper;

    /**
     * Being synchronized keeps two threads calling at once from each building a mapper; both
     * branches return the same field.
     */
    public static synchronized ObjectMapper getInstance() {
        if (objectMapper == null) {
            objectMapper = new ObjectMapper();
            // Turning off FAIL_ON_UNKNOWN_PROPERTIES lets response fields that have no matching
            // bean property be skipped instead of failing the whole read.
            objectMapper
                    .configure(
                            DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
                            false);
        } else {
            return objectMapper;
        }
        return objectMapper;
    }

    /**
     * 序列化 java->json
     * 
     * @param object
     * @return
     */
    public static String serialize(Object object) {
        // On a write failure the exception is printed and null is returned, so no partial JSON
        // string reaches the caller.
        StringWriter sw = new StringWriter();
        try {
            getInstance().writeValue(sw, object);
        } catch (JsonGenerationException e) {
            e.printStackTrace();
            return null;
        } catch (JsonMappingException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return sw.toString();
    }

    /**
     * 反序列化 json->java
     * 
     * @param json
     * @param cls
     * @return
     */
    public static <T> T deserialize(String json, Class<T> cls) {
        T t = null;
        try {
            // Any exception, including parse and mapping errors, is caught, so a failed read
            // returns null rather than throwing.
            t = getInstance().readValue(json, cls);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(" Gson", "JsonParseException when serialize object to json");
        }
        return t;
    }

    /**
     * 反序列化 json->java
     * 
     * @param json
     * @param cls
     * @return
     */
    public static <T> T deserialize(Activity activity, String json,
            Class<T> cls) {
        // Same conversion and null-on-failure result as the plain Class overload; only the log tag
        // differs.
        T t = null;
        try {
            t = getInstance().readValue(json, cls);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("parseHttpTypeReference deserialize JSONException",
                    "\ufffd\ufffd\ufffd\u077d\ufffd\ufffd\ufffd\ufffd\ucce3!");
        }
        return t;
    }

    /**
     * 反序列化 json->java
     * 
     * @param json
     * @param cls
     * @return
     */
    public static <T> T deserialize(Context activity, String json, Class<T> cls) {
        T t = null;
        try {
            t = getInstance().readValue(json, cls);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("parseHttpTypeReference deserialize JSONException",
                    "\ufffd\ufffd\ufffd\u077d\ufffd\ufffd\ufffd\ufffd\ucce3!");
        }
        return t;
    }

    /**
     * 反序列化 json->java
     * 
     * @param json
     * @param typeReference
     * @return
     */
    public static <T> T deserialize(Activity activity, String json,
            TypeReference<T> typeReference) {
        T t = null;
        try {
            // Type references keep generic element types, such as a list of beans, that a Class
            // argument cannot express; a failure returns null.
            t = getInstance().readValue(json, typeReference);
        } catch (Exception e) {
            Log.i("parseHttpTypeReference deserialize JSONException",
                    "\ufffd\ufffd\ufffd\u077d\ufffd\ufffd\ufffd\ufffd\ucce3!");
            e.printStackTrace();
        }

        return t;
    }

    /**
     * 反序列化 json->java
     * 
     * @param json
     * @param typeReference
     * @return
     */
    public static <T> T deserialize(Context activity, String json,
            TypeReference<T> typeReference) {
        T t = null;
        try {
            t = getInstance().readValue(json, typeReference);
        } catch (Exception e) {
            Log.i("parseHttpTypeReference deserialize JSONException",
                    "\ufffd\ufffd\ufffd\u077d\ufffd\ufffd\ufffd\ufffd\ucce3!");
            e.printStackTrace();
        }

        return t;
    }

    /**
     * 反序列化
     * 
     * @param json
     * @param typeReference
     * @return
     */
    public static <T> T deserialize(String json,
            TypeReference<T> typeReference) {
        // Only the three listed exceptions are handled: a parse error returns null with no output,
        // mapping and I/O errors are printed, and runtime exceptions go to the caller.
        try {
            return getInstance().readValue(json, typeReference);
        } catch (JsonParseException e) {
            // 解析失败时静默返回null
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
