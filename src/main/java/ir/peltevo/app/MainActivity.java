/*
 * Hosts the web app and passes every incoming intent to SharedIntake. This happens both at first
 * launch and when the running activity is reused.
 */
package ir.peltevo.app;

import android.content.Intent;
import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

/** The Capacitor shell: hosts the web app, which the widgets' taps open, and takes in shares. */
public class MainActivity extends BridgeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate, because that call builds the Capacitor bridge, which
        // must already know the plugin.
        registerPlugin(NabzPlugin.class);
        super.onCreate(savedInstanceState);
        SharedIntake.accept(this, getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SharedIntake.accept(this, intent);
    }
}
