// Stand-in for Capacitor's Android API (com.getcapacitor.PluginCall): one call from the web side,
// its options, and the answer that the plugin gives it, kept for the host to read.
package com.getcapacitor;

public class PluginCall {

    private final JSObject options;

    private JSObject result;

    private String error;

    public PluginCall(JSObject options) {
        this.options = options;
    }

    public String getString(String name) {
        Object value = options.opt(name);

        return value instanceof String ? (String) value : null;
    }

    public Boolean getBoolean(String name) {
        Object value = options.opt(name);

        return value instanceof Boolean ? (Boolean) value : null;
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public void resolve(JSObject data) {
        // Kept here for getResult, whereas Capacitor's resolve sends the data to the web side.
        result = data;
    }

    public void reject(String message) {
        error = message;
    }

    public JSObject getResult() {
        return result;
    }

    public String getError() {
        return error;
    }
}
