/*
 * Draws each of the five widgets from one fixed main object and checks their texts and which rows
 * show. show stores main, places the widget and sends an update, so each test reads what the
 * provider drew. No token is stored here, and RefreshTest shows that then no request goes out, so
 * only the stored data is drawn.
 */
package ir.peltevo.app.widget;

import static ir.peltevo.app.widget.Host.place;
import static ir.peltevo.app.widget.Host.shown;
import static ir.peltevo.app.widget.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import ir.peltevo.app.MainActivity;
import ir.peltevo.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The five widgets drawn from the data that the app hands over through WidgetStore.saveMain. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    static final String MAIN = "{\"signedIn\":true,\"t\":1700000000000,\"tier\":\"paid\",\"usd\":60000,"
            + "\"pins\":[{\"n\":\"a56\",\"l\":\"Galaxy A56\",\"s\":\"256GB\",\"f\":25000000,\"c\":-1.5},"
            + "{\"n\":\"ip17\",\"l\":\"iPhone 17\",\"s\":\"128GB\",\"f\":90000000,\"c\":2}],"
            + "\"index\":{\"s\":[100,101,102,103,104,105,106,110]},"
            + "\"movers\":{\"down\":[{\"n\":\"a56\",\"l\":\"Galaxy A56\",\"c\":-1.5}],"
            + "\"up\":[{\"n\":\"ip17\",\"l\":\"iPhone 17\",\"c\":2}]},"
            + "\"margin\":[{\"n\":\"m1\",\"l\":\"Low\",\"s\":\"x\",\"f\":7920000,\"u\":100,\"ip\":20,\"m\":99},"
            + "{\"n\":\"m2\",\"l\":\"High\",\"s\":\"y\",\"f\":8640000,\"u\":100,\"ip\":20,\"m\":1}]}";

    /**
     * The shape every percent text takes: isolate marks around the signed number and the percent
     * sign.
     */
    static String pct(String s) {
        return "\u2066" + s + "٪\u2069";
    }

    static int show(Class<?> provider, String main) {
        WidgetStore.saveMain(Host.ctx(), main, null);
        int id = place(provider);
        Host.update(provider, id);
        return id;
    }

    @Test
    public void watchShowsPinnedProducts() {
        int id = show(WatchWidget.class, MAIN);
        assertEquals("۲ مدل · کف بازار", text(id, R.id.sub));
        assertEquals("Galaxy A56", text(id, R.id.row0_n));
        assertEquals("256GB", text(id, R.id.row0_s));
        assertEquals("۲۵٬۰۰۰٬۰۰۰", text(id, R.id.row0_v));
        assertEquals(pct("\u2212۱٫۵"), text(id, R.id.row0_c));
        assertEquals(pct("+۲"), text(id, R.id.row1_c));
        assertTrue(shown(id, R.id.row1));
        // Two pins fill rows 0 and 1, so row 2 and the message stay hidden.
        assertFalse(shown(id, R.id.row2));
        assertFalse(shown(id, R.id.msg));
    }

    @Test
    public void watchAsksGuestToSignInAndUserToPin() {
        int guest = show(WatchWidget.class, "{\"signedIn\":false}");
        assertEquals(WidgetRender.SIGN_IN, text(guest, R.id.msg));
        assertFalse(shown(guest, R.id.row0));
        // Signed in with no pins shows the pin hint instead of rows.
        int empty = show(WatchWidget.class, "{\"signedIn\":true,\"pins\":[]}");
        assertEquals("در اپ روی سنجاقِ کالاهای مهم بزنید تا قیمتشان اینجا بیاید", text(empty, R.id.msg));
    }

    @Test
    public void glanceShowsIndexChangesAndDollar() {
        int id = show(GlanceWidget.class, MAIN);
        // The index is the last of the eight values, 110. The day change compares it with 106,
        // giving 4/106 = +3.77%, and the week change compares it with the first value, 100, giving
        // +10%.
        assertEquals("۱۱۰٫۰", text(id, R.id.idx));
        assertEquals(pct("+۳٫۷۷"), text(id, R.id.idx_d1));
        assertEquals("نسبت به هفته\u0654 قبل " + pct("+۱۰"), text(id, R.id.idx_d7));
        assertEquals("۶۰٬۰۰۰ ت", text(id, R.id.usd));
    }

    @Test
    public void moversShowsFallingAndRisingColumns() {
        int id = show(MoversWidget.class, MAIN);
        assertEquals("Galaxy A56", text(id, R.id.d0_n));
        assertEquals(pct("\u2212۱٫۵"), text(id, R.id.d0_c));
        assertEquals("iPhone 17", text(id, R.id.u0_n));
        assertEquals(pct("+۲"), text(id, R.id.u0_c));
        // There is one entry per column, so the second down row is hidden.
        assertFalse(shown(id, R.id.d1));
    }

    @Test
    public void marginRecomputesAndSortsForPaidTierOnly() {
        int id = show(MarginWidget.class, MAIN);
        // The stored m values, 99 and 1, would put Low first. The expected +10% and +20% are
        // 7,920,000 and 8,640,000 measured against 100 × 60,000 × 1.2 = 7,200,000.
        assertEquals("High", text(id, R.id.row0_n));
        assertEquals(pct("+۲۰"), text(id, R.id.row0_c));
        assertEquals("Low", text(id, R.id.row1_n));
        assertEquals(pct("+۱۰"), text(id, R.id.row1_c));
        // The same data on the free tier shows the subscription message and no rows.
        int free = show(MarginWidget.class, MAIN.replace("\"paid\"", "\"free\""));
        assertTrue(text(free, R.id.msg).startsWith("سود واردات کالاها مخصوص اشتراک کامل"));
        assertFalse(shown(free, R.id.row0));
    }

    @Test
    public void resizedWidgetIsRedrawnFromStoredData() {
        int id = show(WatchWidget.class, "{\"signedIn\":false}");
        WidgetStore.saveMain(Host.ctx(), MAIN, null);
        // A resize redraws from what WidgetStore holds now, so the signed-out view gives way to
        // the pins.
        Host.send(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, new Bundle()), WatchWidget.class);
        assertEquals("Galaxy A56", text(id, R.id.row0_n));
    }

    @Test
    public void tapOpensMainActivityWithItsLink() {
        Class<?>[] providers = {WatchWidget.class, GlanceWidget.class, MoversWidget.class, MarginWidget.class,
                ProductWidget.class};
        WidgetStore.saveMain(Host.ctx(), MAIN, null);
        for (Class<?> p : providers) {
            int id = place(p);
            // Every widget gets a product, but only the product widget puts it in its link, with
            // the space percent-encoded.
            WidgetStore.setProduct(Host.ctx(), id, "a56 5G");
            Host.update(p, id);
            Host.view(id).findViewById(R.id.root).performClick();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(p == ProductWidget.class ? "nabzbazaar://product?n=a56%205G" : "nabzbazaar://home",
                    started.getDataString());
        }
    }
}
