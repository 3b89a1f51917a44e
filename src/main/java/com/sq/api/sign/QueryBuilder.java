/*
 * Turns a JSON-like value into the canonical string used for signing. flatten walks objects,
 * arrays, maps and lists depth first, collecting only leaf values and dropping keys. toQueryString
 * then URI-encodes each value, sorts them and ends each with &.
 */
package com.sq.api.sign;

import android.net.Uri;
import android.text.TextUtils;

import com.sq.api.core.util.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryBuilder {


    /**
     * 生成请求参数值的查询字符串（编码后排序，以 & 连接）
     */
    public static String toQueryString(Object input) {
        List<String> paramList = new ArrayList<>();
        flatten(paramList, input);
        String[] params = new String[paramList.size()];
        for (int i = 0; i < paramList.size(); i++) {
            String e = paramList.get(i);
            // A null leaf is left null in params and skipped by the join loop below.
            if (e == null) {
                continue;
            }
            params[i] = Uri.encode(e);
        }
        // Sorting follows the encoded text, e.g. values b, a, 1 give "1&a&b&".
        Arrays.sort(params);
        StringBuilder sb = new StringBuilder();
        for (String param : params) {
            if (TextUtils.isEmpty(param)) {
                continue;
            }
            // Every value is followed by &, so a non-empty result ends with it, and empty values
            // are left out.
            sb.append(param).append("&");
        }
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '&') {
            sb.append("&");
        }
        return sb.toString();
    }


    public static List<String> flatten(JSONObject jsonObject) {
        List<String> vals = new ArrayList<>();
        if (jsonObject == null) {
            return vals;
        }
        // Keys are not collected, so {"a":"1"} and {"b":"1"} flatten to the same list.
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.opt(key);
            flatten(vals, value);
        }
        return vals;
    }

    public static List<String> flatten(JSONArray jsonArray) {
        List<String> vals = new ArrayList<>();
        if (jsonArray == null) {
            return vals;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            Object value = jsonArray.opt(i);
            flatten(vals, value);
        }
        return vals;
    }

    public static void flatten(List<String> vals, Object value) {
        if (value == null) {
            // A JSON null read through opt is JSONObject.NULL, not Java null, so it reaches the
            // last branch and becomes "null".
            vals.add(null);
        } else if (value instanceof JSONObject) {
            vals.addAll(flatten((JSONObject) value));
        } else if (value instanceof JSONArray) {
            vals.addAll(flatten((JSONArray) value));
        } else if (value instanceof Map) {
            // Maps and lists are round-tripped through Gson into org.json types so they flatten
            // the same way; a conversion failure drops their values.
            try {
                String json = JsonUtils.toJson(value);
                JSONObject object = new JSONObject(json);
                vals.addAll(flatten(object));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (value instanceof List) {
            try {
                String json = JsonUtils.toJson(value);
                JSONArray array = new JSONArray(json);
                vals.addAll(flatten(array));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Other leaves use their string form, e.g. 2 becomes "2" and true becomes "true".
            vals.add(String.valueOf(value));
        }
    }

}
