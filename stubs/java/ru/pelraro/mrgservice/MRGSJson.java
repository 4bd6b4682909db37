// Stand-in for the maker's SDK MRGSJson: parses a JSON object with org.json into an MRGSMap;
// nested objects become MRGSMaps and arrays become lists.
package ru.pelraro.mrgservice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class MRGSJson {

    /**
     * An empty map when the text is no JSON object.
     */
    static MRGSMap mapWithString(String json) {
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException e) {
            MRGSLog.error("MRGSJson " + json, e);
            return new MRGSMap();
        }
    }

    private static MRGSMap toMap(JSONObject object) throws JSONException {
        MRGSMap map = new MRGSMap();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
