/*
 * Checks WidgetRender's helpers directly, without any placed widget: digit, money and percent
 * formatting, the badge colour for a change, and how Data merges main with an override depending
 * on which is newer.
 */
package ir.peltevo.app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import ir.peltevo.app.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the widgets rest on: formatting, badge colours and the newer-override rule. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRenderTest {
    @Test
    public void formatsDigitsMoneyAndPercent() {
        assertEquals("۱۲٫۵", WidgetRender.fa("12.5"));
        // Money rounds to whole units and groups by thousands. Zero and NaN give the same fixed
        // label.
        assertEquals("۱٬۲۳۴٬۵۶۷", WidgetRender.money(1234567.4));
        assertEquals("ناموجود", WidgetRender.money(0));
        assertEquals("ناموجود", WidgetRender.money(Double.NaN));
        // Percent text sits between the isolate marks U+2066 and U+2069 and carries an explicit
        // sign. The second argument caps the decimals and trailing zeros are dropped, so 2.50
        // shows as 2.5, and −0.004 at two decimals rounds to an unsigned zero.
        assertEquals("\u2066+۲٫۵٪\u2069", WidgetRender.pct(2.50, 2));
        assertEquals("\u2066\u2212۳٪\u2069", WidgetRender.pct(-3, 1));
        assertEquals("\u2066۰٪\u2069", WidgetRender.pct(-0.004, 2));
        assertEquals("—", WidgetRender.pct(Double.NaN, 1));
    }

    private static int badgeColor(double p, boolean higherIsBetter) {
        Context c = Host.ctx();
        RemoteViews rv = new RemoteViews(c.getPackageName(), R.layout.widget_product);
        WidgetRender.badge(c, rv, R.id.chg, p, higherIsBetter);
        // Applies the RemoteViews to a real view so the colour set on it can be read back.
        return ((TextView) rv.apply(c, new FrameLayout(c)).findViewById(R.id.chg)).getCurrentTextColor();
    }

    @Test
    public void badgeColoursAFallAsGoodUnlessHigherIsBetter() {
        int pos = Host.ctx().getColor(R.color.w_pos), neg = Host.ctx().getColor(R.color.w_neg),
                neu = Host.ctx().getColor(R.color.w_muted);
        // By default a fall is good: −0.06 is positive and 0.06 negative, while 0.05 is still
        // neutral.
        assertEquals(pos, badgeColor(-0.06, false));
        assertEquals(neu, badgeColor(0.05, false));
        assertEquals(neg, badgeColor(0.06, false));
        assertEquals(neu, badgeColor(Double.NaN, false));
        // With higherIsBetter, zero already counts as good and −0.01 as bad.
        assertEquals(pos, badgeColor(0, true));
        assertEquals(neg, badgeColor(-0.01, true));
    }

    @Test
    public void newerOverrideReplacesPositivePricesAndSignIn() throws Exception {
        Context c = Host.ctx();
        JSONObject pin = new JSONObject("{\"f\":100,\"c\":1}");
        WidgetStore.saveMain(c, "{\"signedIn\":true,\"t\":1000,\"usd\":50}", null);
        WidgetStore.saveOver(c, new JSONObject("{\"at\":1000,\"usd\":70,\"items\":{\"a\":{\"f\":200,\"c\":2}}}"));
        WidgetRender.Data equal = new WidgetRender.Data(c);
        // An at equal to t is not newer, so the pin's price of 100 and main's usd of 50 hold.
        assertEquals(100, equal.price("a", pin)[0], 0);
        assertEquals(50, equal.usd(), 0);

        WidgetStore.saveOver(c, new JSONObject("{\"at\":2000,\"usd\":70,\"items\":{\"a\":{\"f\":0,\"c\":2}}}"));
        WidgetRender.Data newer = new WidgetRender.Data(c);
        // Once the override is newer, its usd and change apply, but its price of 0 is not
        // positive, so the pin's 100 stays.
        assertEquals(100, newer.price("a", pin)[0], 0);
        assertEquals(2, newer.price("a", pin)[1], 0);
        assertEquals(70, newer.usd(), 0);
        assertTrue(newer.signedIn);

        WidgetStore.saveOver(c, new JSONObject("{\"at\":2000,\"unauth\":true}"));
        // A newer override with unauth turns signedIn off, whatever main says.
        assertFalse(new WidgetRender.Data(c).signedIn);
    }
}
