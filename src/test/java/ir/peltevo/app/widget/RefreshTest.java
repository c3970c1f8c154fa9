/*
 * Runs the widgets' background refresh against the local price server. The server starts once per
 * class and logs each request in PriceServer.REQUESTS, and the log is cleared before every test.
 * signIn sets what a refresh reads: the token in CapacitorStorage and main in WidgetStore. The
 * tests check which names are asked for and with which token, the sign-in fallback, that a guest
 * sends nothing, and that refreshes are spaced unless forced.
 */
package ir.peltevo.app.widget;

import static ir.peltevo.app.widget.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import ir.peltevo.app.R;

import java.net.URI;
import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import priceserver.PriceServer;

/** The background refresh against the stand-in price server, at the nabz.site that surefire sets. */
@RunWith(RobolectricTestRunner.class)
public class RefreshTest {
    /**
     * Pins, margin and movers each name products, so a refresh has several lists to collect names
     * from.
     */
    static final String MAIN = "{\"signedIn\":true,\"t\":1000,"
            + "\"pins\":[{\"n\":\"sam-a56\",\"l\":\"Galaxy A56\",\"f\":1,\"c\":0}],"
            + "\"margin\":[{\"n\":\"mg\",\"l\":\"M\"}],"
            + "\"movers\":{\"down\":[{\"n\":\"mv-down\",\"l\":\"D\"}],\"up\":[{\"n\":\"mv-up\",\"l\":\"U\"}]}}";
    static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PriceServer.start(URI.create(System.getProperty("nabz.site")).getPort(),
                Path.of("stubs/price-server/prices.json"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void clearLog() {
        PriceServer.REQUESTS.clear();
    }

    static void signIn(String token, String main) {
        Context c = Host.ctx();
        // A null token writes nothing.
        if (token != null)
            c.getSharedPreferences("CapacitorStorage", Context.MODE_PRIVATE).edit().putString("nabz_token", token).apply();
        WidgetStore.saveMain(c, main, null);
    }

    @Test
    public void signedInRefreshAsksForTheWidgetsNamesAndShowsServerPrices() {
        signIn("demo-token", MAIN);
        int product = Host.place(ProductWidget.class);
        WidgetStore.setProduct(Host.ctx(), product, "ip17");
        int watch = Host.place(WatchWidget.class), glance = Host.place(GlanceWidget.class);
        Host.update(WatchWidget.class, watch);
        String req = PriceServer.REQUESTS.get(0);
        assertTrue(req, req.startsWith("POST /nabzapi.php?action=app_widget demo-token "));
        // Names come in this order: pins, margin, movers down, movers up, and last the products
        // chosen for placed product widgets. The request body follows the token.
        assertTrue(req, req.endsWith("{\"names\":[\"sam-a56\",\"mg\",\"mv-down\",\"mv-up\",\"ip17\"]}"));
        // The server's prices replace the pin's own f of 1 and c of 0.
        assertEquals("۲۴٬۵۰۰٬۰۰۰", text(watch, R.id.row0_v));
        assertEquals("\u2066\u2212۲٫۱٪\u2069", text(watch, R.id.row0_c));
        assertEquals("۸۸٬۰۰۰٬۰۰۰", text(product, R.id.price));
        assertEquals("۱۰۸٫۵", text(glance, R.id.idx));
        assertEquals("۹۸٬۵۰۰ ت", text(glance, R.id.usd));
    }

    @Test
    public void refusedTokenShowsSignIn() {
        signIn("stale-token", MAIN);
        int watch = Host.place(WatchWidget.class);
        Host.update(WatchWidget.class, watch);
        // The server refuses this token, so the widget falls back to the sign-in message.
        assertEquals(WidgetRender.SIGN_IN, text(watch, R.id.msg));
    }

    @Test
    public void guestMakesNoRequestAndKeepsOverride() throws Exception {
        signIn(null, MAIN);
        WidgetStore.saveOver(Host.ctx(), new org.json.JSONObject("{\"at\":5,\"usd\":1}"));
        int watch = Host.place(WatchWidget.class);
        Host.update(WatchWidget.class, watch);
        assertEquals("{\"at\":5,\"usd\":1}", WidgetStore.over(Host.ctx()).toString());
        // Clearing lastFetch rules out the ten-minute wait as the reason no request follows.
        WidgetStore.prefs(Host.ctx()).edit().remove("lastFetch").apply();
        // A token now exists but main says signed out, and still nothing is sent.
        signIn("demo-token", "{\"signedIn\":false}");
        Host.update(WatchWidget.class, watch);
        assertEquals(0, PriceServer.REQUESTS.size());
    }

    @Test
    public void secondRefreshWaitsTenMinutesUnlessForced() throws Exception {
        signIn("demo-token", MAIN);
        WidgetStore.saveMain(Host.ctx(), MAIN, "{\"catalog\":[[\"ip17\",\"iPhone 17\",\"\"]]}");
        int product = Host.place(ProductWidget.class);
        Host.update(ProductWidget.class, product);
        // One refresh of this product widget logs two requests.
        assertEquals(2, PriceServer.REQUESTS.size());
        // This update comes too soon after the first, so it sends nothing.
        Host.update(ProductWidget.class, product);
        assertEquals(2, PriceServer.REQUESTS.size());
        // Kept so that awaitRefresh can tell when the picker's refresh stamps a new time.
        long last = WidgetStore.prefs(Host.ctx()).getLong("lastFetch", 0);
        ProductPickActivity picker = Robolectric.buildActivity(ProductPickActivity.class, new Intent()
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, product)).setup().get();
        // Picking a product forces a refresh despite the wait, which adds two more requests.
        shadowOf((ListView) ProductPickTest.find(picker, ListView.class)).performItemClick(0);
        Host.awaitRefresh(last);
        assertEquals(4, PriceServer.REQUESTS.size());
    }
}
