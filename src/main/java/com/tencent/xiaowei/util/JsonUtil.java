/*
 * Converts between JSON text and Java objects through one shared converter that is built once when
 * the class loads. Object and list parsing return null instead of throwing when the text is empty
 * or cannot be read. Single-field lookups use the platform's org.json parser instead of the shared
 * converter.
 */
package com.tencent.xiaowei.util;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.GsonParser;
import unnamed.JsonConverterFactory;
import unnamed.JsonElement;
import unnamed.JsonTreeParser;

/**
 * 解析json格式的数据
 */
public class JsonUtil {

    private static GsonParser gson;

    /**
     * Configures and builds the shared converter once when the class loads, so toJson, getObject
     * and getObjectList all reuse the same instance.
     */
    static
    {
        JsonConverterFactory jcf = new JsonConverterFactory();
        jcf.configure();
        gson = jcf.build();
    }

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    /**
     * 从source里解析class的对象
     *
     * @param source json格式的文本
     * @param classOb json对象对应的java类
     * @param <T> 类型
     * @return 返回classOb表示类型的对象
     */
    public static <T> T getObject(String source, Class<T> classOb){
        T obj = null;
        if(TextUtils.isEmpty(source)){
            return obj;
        }
        try{
            // A conversion failure is only printed, so the caller gets the same null as it would
            // for empty input.
            obj = gson.fromJson(source, classOb);
        }catch(Exception e){
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 从source里解析classOb的对象列表
     *
     * @param source 类型的json文本
     * @param classOb json对象对应的java类
     * @param <T> 类型
     * @return 返回classOb表示类型的对象列表
     */
    public static <T> ArrayList<T> getObjectList(String source, Class<T> classOb){
        if(TextUtils.isEmpty(source)){
            return null;
        }
        try{
            ArrayList<T> mObjList = new ArrayList<>();
            JsonTreeParser parse = new JsonTreeParser();
            JsonElement el = parse.parse(source);

            // Any exception while parsing the tree or converting an element discards the partial
            // list, so the caller gets null rather than a list with only some of the items.
            for (JsonElement elt : el.getAsJsonArray())
            {
                mObjList.add((gson.fromJson(elt, classOb)));
            }
            return mObjList;
        }catch(Exception e){
            return null;
        }
    }

    /**
     * 从json文本里获取指定字段对应的字符串值。
     *
     * @param json json文本
     * @param key json里key字段
     * @return 响应字段的值
     */
    public static String getValue(String json, String key)
    {
        String value = null;
        if(TextUtils.isEmpty(json)){
            return null;
        }
        try {
            JSONObject mKeyJsonObj = new JSONObject(json);
            // getString throws JSONException when the key is absent, so both a missing key and
            // malformed text yield null.
            value = mKeyJsonObj.getString(key);
        } catch (JSONException e) {
        }
        return value;
    }

}
