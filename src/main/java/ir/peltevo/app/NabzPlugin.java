/*
 * Exposes two calls to the web shell as the Capacitor plugin "Nabz". One hands over the share that
 * SharedIntake holds. The other stores widget data in WidgetStore and then has WidgetRender redraw
 * every placed widget.
 */
package ir.peltevo.app;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import ir.peltevo.app.widget.WidgetRender;
import ir.peltevo.app.widget.WidgetStore;

/** What the web shell calls natively: the waiting share, and the data that the widgets draw. */
@CapacitorPlugin(name = "Nabz")
public class NabzPlugin extends Plugin {
    /** Resolves with the waiting share, once; an empty object when nothing waits. */
    @PluginMethod
    public void takeShared(PluginCall call) {
        JSObject out = SharedIntake.take();
        // A null from take means nothing waits, and the empty object lets the web side test for
        // keys instead of null.
        call.resolve(out == null ? new JSObject() : out);
    }

    /** Stores main and catalog (JSON strings) for the widgets and redraws the placed ones. */
    @PluginMethod
    public void saveWidgetData(PluginCall call) {
        WidgetStore.saveMain(getContext(), call.getString("main"), call.getString("catalog"));
        WidgetRender.updateAll(getContext());
        call.resolve();
    }
}
