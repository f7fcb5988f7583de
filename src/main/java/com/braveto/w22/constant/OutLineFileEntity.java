/*
 * Turns a map of string pairs into JSON text held in data, alongside one or two file-name and
 * field-name pairs and a url. The four-argument constructor passes empty strings for the second
 * pair.
 */
package com.braveto.w22.constant;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打包离线数据实体类
 */
public class OutLineFileEntity {

    public String fileName;
    public String fieldName;

    public String fileName1;
    public String fieldName1;
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "OutLineEntity [time="
                + "]";
    }


    public OutLineFileEntity(Map<String, String> name, String fileName, String fieldName, String url) {
        this(name, fileName, fieldName, "", "", url);
    }

    public OutLineFileEntity(Map<String, String> name, String fileName, String fieldName, String fileName1, String fieldName1, String url) {

        // Each map entry becomes a JSON property under the same key, so a map of "a" to "1" gives
        // data {"a":"1"}. A JSONException on one key is printed, and the loop goes on with the
        // rest. A null map throws NullPointerException here.
        Set<String> keys = name.keySet();
        JSONObject object = new JSONObject();
        for (String key : keys) {
            try {
                object.put(key, name.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        data = object.toString();
        this.fileName = fileName;
        this.fieldName = fieldName;
        this.fileName1 = fileName1;
        this.fieldName1 = fieldName1;
        this.url = url;
    }
}
