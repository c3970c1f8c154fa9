/* Stand-in for Capacitor's PluginCall: the options of one call from the web shell and the
 * result that goes back to it. */
package com.getcapacitor;

/**
 * There is no reject here, unlike Capacitor's PluginCall, so a call can only resolve.
 */
public class PluginCall {
    private final JSObject data;
    private JSObject result;

    public PluginCall(JSObject data) {
        this.data = data;
    }

    /** The string option of that name, or null when it is missing or not a string. */
    public String getString(String name) {
        Object v = data.opt(name);
        return v instanceof String ? (String) v : null;
    }

    public void resolve(JSObject result) {
        this.result = result;
    }

    public void resolve() {
        resolve(new JSObject());
    }

    /** What the call resolved with; null while it has not resolved. */
    public JSObject getResult() {
        return result;
    }
}
