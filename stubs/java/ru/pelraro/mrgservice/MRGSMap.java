// Stand-in for the maker's SDK MRGSMap: a plain HashMap with the key-value helpers the SDK code
// calls (chained addObject, valueForKey, getFromPath through nested maps).
package ru.pelraro.mrgservice;

import java.util.HashMap;

public class MRGSMap extends HashMap<Object, Object> {

    public MRGSMap() {
    }

    public MRGSMap(Object key, Object value) {
        put(key, value);
    }

    /**
     * Puts the pair and returns this map, so calls can be chained.
     */
    public MRGSMap addObject(Object key, Object value) {
        put(key, value);
        return this;
    }

    public void setObject(Object key, Object value) {
        put(key, value);
    }

    public Object valueForKey(Object key) {
        return get(key);
    }

    public Object objectForKey(Object key) {
        return get(key);
    }

    /**
     * Walks nested maps by the given keys, e.g. getFromPath("A", "B") is get("A").get("B"). Returns
     * null when a step is missing or is not a map.
     */
    public Object getFromPath(Object... path) {
        Object value = this;
        for (Object key : path) {
            if (!(value instanceof MRGSMap)) {
                return null;
            }
            value = ((MRGSMap) value).get(key);
        }
        return value;
    }
}
