/* Stand-in for Capacitor's Plugin base class: a plugin that BridgeActivity creates, with the
 * activity as its context. */
package com.getcapacitor;

import android.content.Context;

public class Plugin {
    private Context context;

    /**
     * This cannot be overridden, unlike Capacitor's public load() hook.
     */
    void load(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
