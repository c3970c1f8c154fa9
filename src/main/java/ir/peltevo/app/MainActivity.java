package ir.peltevo.app;

import android.app.Activity;

/** The shell's activity, which the widgets' taps open. */
public class MainActivity extends Activity {
}
