/*
 * Reads a string from a JSONObject without throwing: a null object, a missing key or any exception
 * from getString all yield an empty string.
 */
package com.galbedor.managepro.util;

import org.json.JSONObject;

/**
 * JSON工具包
 */

public class JsonUtil {
    public static String safeGetString(JSONObject jsonObject ,String key){
        String result = "";
        try {
            if (jsonObject==null){
                return result;
            }
            if (jsonObject.has(key)){
                result = jsonObject.getString(key);
            }
        } catch (Exception e) {
            return result;
        }
        return result;
    }
}
