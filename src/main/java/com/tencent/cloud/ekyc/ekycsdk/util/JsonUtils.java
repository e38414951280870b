/*
 * Holds a fixed set of five OCR result key names and extracts the string entries of an OcrList
 * array.
 */
package com.tencent.cloud.ekyc.ekycsdk.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public static Set<String> keyFilter;

    static {
        keyFilter = new HashSet<>();
        keyFilter.add("DisableChangeOcrResult");
        keyFilter.add("TryTimes");
        keyFilter.add("ResultCode");
        keyFilter.add("IdCardImage");
        keyFilter.add("Warnings");
    }

    /**
     * 读取 OcrList 数组中的字符串
     */
    public static List<String> readOcrList(JSONObject ocrResult) {
        List<String> jsonList = new ArrayList<>();
        try {
            // A result without OcrList yields an empty list.
            if (ocrResult.has("OcrList")) {
                JSONArray result = ocrResult.getJSONArray("OcrList");
                for (int i = 0; i < result.length(); i++) {
                    // Elements must be strings; any other type fails the cast with
                    // ClassCastException, which the JSONException handler does not catch.
                    jsonList.add((String) result.get(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonList;
    }
}
