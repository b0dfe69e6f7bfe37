// Stand-in for Capacitor's Android API (com.getcapacitor.JSObject): a JSONObject whose put
// returns it and throws no checked exception.
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

public class JSObject extends JSONObject {

    public JSObject() {
    }

    public JSObject(String json) throws JSONException {
        super(json);
    }

    @Override
    public JSObject put(String name, Object value) {
        try {
            super.put(name, value);
        } catch (JSONException exception) {
            throw new RuntimeException(exception);
        }

        return this;
    }

    @Override
    public JSObject put(String name, long value) {
        return put(name, (Object) value);
    }

    @Override
    public JSObject put(String name, boolean value) {
        return put(name, (Object) value);
    }
}
