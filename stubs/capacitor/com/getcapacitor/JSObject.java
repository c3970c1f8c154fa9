/*
 * Stand-in for Capacitor's JSObject (Capacitor is not served by Maven and its bridge needs the
 * web shell, which this project does not hold). A JSON object whose put forms return the object
 * and throw no checked exception.
 */
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the String and long puts return JSObject here; Capacitor's JSObject also has other forms.
 */
public class JSObject extends JSONObject {
    public JSObject put(String key, String value) {
        return putValue(key, value);
    }

    @Override
    public JSObject put(String key, long value) {
        return putValue(key, value);
    }

    private JSObject putValue(String key, Object value) {
        try {
            super.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }
}
