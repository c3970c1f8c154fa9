/* Stand-in for Capacitor's BridgeActivity: no WebView and no JavaScript. It creates the
 * registered plugins when the activity is created, and callPluginMethod stands for a message
 * from the web shell. */
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeActivity extends Activity {
    private final List<Class<? extends Plugin>> registered = new ArrayList<>();
    private final Map<String, Plugin> plugins = new HashMap<>();

    /** Registers a plugin class; call it before super.onCreate. */
    public void registerPlugin(Class<? extends Plugin> pluginClass) {
        registered.add(pluginClass);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (Class<? extends Plugin> c : registered) {
            try {
                Plugin p = c.getDeclaredConstructor().newInstance();
                p.load(this);
                plugins.put(c.getAnnotation(CapacitorPlugin.class).name(), p);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plugin " + c.getName(), e);
            }
        }
    }

    /** The web shell's message: calls the @PluginMethod of that name on the plugin of that name. */
    public void callPluginMethod(String pluginName, String methodName, PluginCall call) {
        Plugin p = plugins.get(pluginName);
        if (p == null) throw new IllegalArgumentException("no plugin " + pluginName);
        try {
            Method m = p.getClass().getMethod(methodName, PluginCall.class);
            if (!m.isAnnotationPresent(PluginMethod.class))
                throw new IllegalArgumentException(methodName + " is not a @PluginMethod");
            // The method runs at once on the caller's thread, unlike Capacitor's bridge, which
            // posts each plugin call to its own background thread.
            m.invoke(p, call);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot call " + pluginName + "." + methodName, e);
        }
    }
}
