/*
 * Runs the whole app once in Robolectric against the local price server and prints what each
 * widget and the share intake show. Data moves in the order the real app sees it: the launch
 * intent reaches MainActivity, the token goes where the refresh reads it, and saveWidgetData
 * stores main and catalog. Then the widgets are placed, updated and read, and takeShared comes
 * last. The server is stopped in finally even when a step throws.
 */
package ir.peltevo.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.sun.net.httpserver.HttpServer;

import ir.peltevo.app.widget.GlanceWidget;
import ir.peltevo.app.widget.Host;
import ir.peltevo.app.widget.MarginWidget;
import ir.peltevo.app.widget.MoversWidget;
import ir.peltevo.app.widget.ProductWidget;
import ir.peltevo.app.widget.WatchWidget;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import priceserver.PriceServer;

/**
 * Starts the app in its host, Robolectric, with the stand-in price server running; run only when
 * named (README, "Start"). It plays Android's part (starts MainActivity with the -Dshare text or
 * nabzbazaar:// link, places the five widgets) and the web shell's (hands the -Dmain and
 * -Dcatalog files and the -Dtoken to the app, calls take), then prints what shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    static final Class<?>[] WIDGETS = {WatchWidget.class, GlanceWidget.class, ProductWidget.class,
            MoversWidget.class, MarginWidget.class};

    @Test
    public void start() throws Exception {
        // Only the port of nabz.site is used, so the server listens where the app's requests go.
        // With the property unset, URI.create gets null and throws.
        HttpServer server = PriceServer.start(URI.create(System.getProperty("nabz.site")).getPort(),
                Path.of("stubs/price-server/prices.json"));
        try {
            String share = System.getProperty("share", "");
            Intent intent = share.isEmpty() ? new Intent(Intent.ACTION_MAIN)
                    : share.startsWith("nabzbazaar://") ? new Intent(Intent.ACTION_VIEW, Uri.parse(share))
                    : new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, share);
            MainActivity app = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

            String token = System.getProperty("token", "");
            // Written to the CapacitorStorage preferences under nabz_token, where RefreshTest also
            // puts the token a refresh sends. With no -Dtoken nothing is written.
            if (!token.isEmpty()) app.getSharedPreferences("CapacitorStorage", Context.MODE_PRIVATE)
                    .edit().putString("nabz_token", token).apply();
            app.callPluginMethod("Nabz", "saveWidgetData", new PluginCall(new JSObject()
                    .put("main", read("main", "src/test/resources/start/main.json"))
                    .put("catalog", read("catalog", "src/test/resources/start/catalog.json"))));

            // All widgets are placed before any update, so each refresh sees every placed widget.
            // All are drawn before any is read.
            int[] ids = new int[WIDGETS.length];
            for (int i = 0; i < WIDGETS.length; i++) ids[i] = Host.place(WIDGETS[i]);
            for (int i = 0; i < WIDGETS.length; i++) Host.update(WIDGETS[i], ids[i]);
            for (int i = 0; i < WIDGETS.length; i++) {
                StringBuilder shown = new StringBuilder();
                texts(Host.view(ids[i]), shown);
                System.out.println(WIDGETS[i].getSimpleName() + ":" + shown);
            }
            PluginCall take = new PluginCall(new JSObject());
            app.callPluginMethod("Nabz", "takeShared", take);
            System.out.println("take: " + take.getResult());
        } finally {
            server.stop(0);
        }
    }

    /**
     * Reads the file named by the system property, or the bundled example when the property is
     * unset.
     */
    static String read(String property, String example) throws Exception {
        return Files.readString(Path.of(System.getProperty(property, example)));
    }

    /**
     * Walks the tree depth first and skips each hidden view together with all its children. Each
     * non-empty text is appended after " | ".
     */
    static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.append(" | ").append(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }
}
