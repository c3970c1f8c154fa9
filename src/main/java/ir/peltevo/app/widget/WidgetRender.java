/*
 * Builds the home-screen views for five widget providers from JSON cached by WidgetStore, with no
 * network access. updateAll finds the placed widget ids of each provider, and update takes one
 * Data snapshot per call and hands it to the matching builder: watch, glance, product, movers or
 * margin. The builders share the formatting helpers fa, money, pct, badge and foot, and get their
 * tap actions from link and productLink. Data merges the main cache with an override object and
 * prefers override values only when the override's timestamp is strictly newer. Every builder
 * checks Data.signedIn first and shows only the sign-in prompt when it is false.
 */
package ir.peltevo.app.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import ir.peltevo.app.MainActivity;
import ir.peltevo.app.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/** Builds the RemoteViews of all bazaar widgets from the data cached in {@link WidgetStore}. */
public final class WidgetRender {
    /**
     * These five arrays run in parallel: index i gives the row container, name, spec, value and
     * change view ids of one list row, so the list widgets show at most six entries.
     */
    private static final int[] ROW = {R.id.row0, R.id.row1, R.id.row2, R.id.row3, R.id.row4, R.id.row5};
    private static final int[] ROW_N = {R.id.row0_n, R.id.row1_n, R.id.row2_n, R.id.row3_n, R.id.row4_n, R.id.row5_n};
    private static final int[] ROW_S = {R.id.row0_s, R.id.row1_s, R.id.row2_s, R.id.row3_s, R.id.row4_s, R.id.row5_s};
    private static final int[] ROW_V = {R.id.row0_v, R.id.row1_v, R.id.row2_v, R.id.row3_v, R.id.row4_v, R.id.row5_v};
    private static final int[] ROW_C = {R.id.row0_c, R.id.row1_c, R.id.row2_c, R.id.row3_c, R.id.row4_c, R.id.row5_c};

    private WidgetRender() {}

    // ── فراخوانی ───────────────────────────────────────────────────────────────

    /** هر پنج ویجت را با داده‌های ذخیره‌شده به‌روز کن (فقط از کش — بدون اینترنت). */
    public static void updateAll(Context c) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(c);
        // Only these five provider classes are refreshed; widgets of any other provider are not
        // touched here.
        Class<?>[] all = {WatchWidget.class, GlanceWidget.class, ProductWidget.class,
                MoversWidget.class, MarginWidget.class};
        for (Class<?> p : all) {
            int[] ids = mgr.getAppWidgetIds(new ComponentName(c, p));
            // Providers with no placed widgets are skipped, so no Data snapshot is built for them.
            if (ids.length > 0) update(c, mgr, p, ids);
        }
    }

    /**
     * One Data snapshot is shared by all ids in the call, so every widget shows the same cache
     * state; any provider not matched below is drawn as the watch list.
     */
    static void update(Context c, AppWidgetManager mgr, Class<?> provider, int[] ids) {
        Data d = new Data(c);
        for (int id : ids) {
            RemoteViews rv;
            if (provider == GlanceWidget.class) rv = glance(c, d);
            else if (provider == ProductWidget.class) rv = product(c, d, id);
            else if (provider == MoversWidget.class) rv = movers(c, d);
            else if (provider == MarginWidget.class) rv = margin(c, d);
            else rv = watch(c, d);
            // An exception for one id is swallowed so the remaining ids in the loop still get
            // their update.
            try {
                mgr.updateAppWidget(id, rv);
            } catch (Exception ignored) {}
        }
    }

    // ── قالب‌بندی ──────────────────────────────────────────────────────────────

    /** ارقام لاتین → فارسی؛ نقطهٔ اعشار → U+066B. */
    static String fa(String s) {
        // Each ASCII digit maps to the Extended Arabic-Indic digit at offset 0x06F0, and '.' maps
        // to U+066B; for example "12.5" becomes "۱۲٫۵", and all other characters pass through
        // unchanged.
        StringBuilder sb = new StringBuilder(s.length());
        for (char ch : s.toCharArray()) {
            sb.append(ch >= '0' && ch <= '9' ? (char) (0x06F0 + (ch - '0'))
                    : ch == '.' ? (char) 0x066B : ch);
        }
        return sb.toString();
    }

    /** تومان با جداکنندهٔ هزارگان U+066C؛ صفر یا منفی → ناموجود. */
    static String money(double v) {
        // The negated test also sends NaN to the unavailable text, along with zero and negative
        // values.
        if (!(v > 0)) return "ناموجود";
        // The value is rounded to a long and grouped with US commas, then the digits are converted
        // and the commas become U+066C; for example 1234567.6 gives "1,234,568" in Persian digits.
        return fa(String.format(Locale.US, "%,d", Math.round(v)))
                .replace(',', '\u066C');
    }

    /** درصد با علامت + یا −، ارقام فارسی و ٪، درون LRI…PDI؛ قدر مطلق زیر ۰٫۰۰۵ بی‌علامت. */
    static String pct(double p, int decimals) {
        if (Double.isNaN(p)) return "—";
        // The absolute value is formatted, then trailing zeros and a dangling point are stripped:
        // 2.50 gives "2.5", 10.0 gives "10", and 0.00 gives "0".
        String s = String.format(Locale.US, "%." + decimals + "f", Math.abs(p))
                .replaceAll("\\.?0+$", "");
        // The 0.0049 threshold keeps values that print as zero unsigned; for example -0.003 at two
        // decimals shows "0" with no sign, and negatives use U+2212 rather than a hyphen.
        String sign = p > 0.0049 ? "+" : p < -0.0049 ? "\u2212" : "";
        // The LRI (U+2066) and PDI (U+2069) marks isolate the signed number so it reads left to
        // right inside right-to-left text.
        return "\u2066" + sign + fa(s) + "٪\u2069";
    }

    static String foot(Data d) {
        // A timestamp of zero or less means nothing is cached, so the footer stays empty.
        if (d.at <= 0) return "";
        // SimpleDateFormat uses the device's default time zone, and its HH:mm output is converted
        // to Persian digits.
        return "به\u200cروز " + fa(new SimpleDateFormat("HH:mm", Locale.US).format(new Date(d.at)));
    }

    /** حباب رنگی درصد. حالت عادی: کاهش بیش از ۰٫۰۵ سبز، افزایش بیش از ۰٫۰۵ قرمز، بقیه خنثی؛
     *  higherIsBetter: نامنفی سبز، منفی قرمز. */
    static void badge(Context c, RemoteViews rv, int id, double p, boolean higherIsBetter) {
        // In normal mode, p = -0.3 is green, p = 0.03 is neutral and p = 0.3 is red; with
        // higherIsBetter there is no neutral case, so 0.03 is green and -0.01 is red.
        int bg, fg;
        if (Double.isNaN(p)) { bg = R.drawable.widget_badge_neu; fg = R.color.w_muted; }
        else if (higherIsBetter ? (p >= 0) : (p < -0.05)) { bg = R.drawable.widget_badge_pos; fg = R.color.w_pos; }
        else if (!higherIsBetter && !(p > 0.05)) { bg = R.drawable.widget_badge_neu; fg = R.color.w_muted; }
        else { bg = R.drawable.widget_badge_neg; fg = R.color.w_neg; }
        // setInt calls setBackgroundResource on the remote view when the widget host applies it.
        rv.setInt(id, "setBackgroundResource", bg);
        rv.setTextColor(id, c.getColor(fg));
    }

    // ── تپ → باز کردن اپ ────────────────────────────────────────────────────────

    static PendingIntent link(Context c, String spec, int rc) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("nabzbazaar://" + spec),
                c, MainActivity.class);
        // NEW_TASK is required when starting an activity from a non-activity context; CLEAR_TOP
        // brings an existing MainActivity forward and removes the activities above it.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The caller's request code keeps each widget kind's PendingIntent separate (101 to 105
        // for the home links); UPDATE_CURRENT replaces the extras of a matching one.
        return PendingIntent.getActivity(c, rc, i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    static PendingIntent productLink(Context c, String n) {
        // The product id is URI-encoded so spaces or '&' survive as one query value, and the
        // request code is derived from the id's hash.
        return link(c, "product?n=" + Uri.encode(n), ("p:" + n).hashCode());
    }

    // ── چارچوب مشترک ───────────────────────────────────────────────────────────

    /** پیام را نشان بده و نماهای داده‌شده را پنهان کن. */
    static void message(RemoteViews rv, String text, int... hideIds) {
        // With no hideIds, only the message changes visibility; the list builders hide their rows
        // before calling this.
        rv.setViewVisibility(R.id.msg, View.VISIBLE);
        rv.setTextViewText(R.id.msg, text);
        for (int id : hideIds) rv.setViewVisibility(id, View.GONE);
    }

    /**
     * This shared prompt is shown by every builder whenever Data.signedIn is false.
     */
    static final String SIGN_IN = "برای دیدن قیمت‌ها وارد اپ نبض بازار شوید";

    /** ۱) دیده‌بان من — تا ۶ کالای سنجاقی. */
    static RemoteViews watch(Context c, Data d) {
        RemoteViews rv = new RemoteViews(c.getPackageName(), R.layout.widget_list);
        rv.setTextViewText(R.id.title, "دیده‌بان من");
        rv.setOnClickPendingIntent(R.id.root, link(c, "home", 101));
        // All rows start hidden, so the sign-in and empty branches show no rows and the loop below
        // reveals only the n filled ones.
        for (int id : ROW) rv.setViewVisibility(id, View.GONE);
        if (!d.signedIn) {
            message(rv, SIGN_IN);
            rv.setTextViewText(R.id.sub, "");
            rv.setTextViewText(R.id.foot, "");
            return rv;
        }
        JSONArray pins = d.main.optJSONArray("pins");
        // A missing pins array counts as empty, and longer arrays are cut to the six available
        // rows.
        int n = pins == null ? 0 : Math.min(pins.length(), ROW.length);
        if (n == 0) {
            message(rv, "در اپ روی سنجاقِ کالاهای مهم بزنید تا قیمتشان اینجا بیاید");
            rv.setTextViewText(R.id.sub, "");
        } else {
            rv.setViewVisibility(R.id.msg, View.GONE);
            rv.setTextViewText(R.id.sub, fa(String.valueOf(n)) + " مدل · کف بازار");
            for (int i = 0; i < n; i++) {
                JSONObject pin = pins.optJSONObject(i);
                // The pin itself is the price payload: its "f" and "c" give the floor price and
                // change, and newer override values replace them.
                double[] pr = d.price(pin.optString("n"), pin);
                rv.setViewVisibility(ROW[i], View.VISIBLE);
                rv.setTextViewText(ROW_N[i], pin.optString("l"));
                rv.setTextViewText(ROW_S[i], pin.optString("s"));
                rv.setTextViewText(ROW_V[i], money(pr[0]));
                rv.setTextViewText(ROW_C[i], pct(pr[1], 1));
                // In normal mode a falling price is shown green and a rising one red.
                badge(c, rv, ROW_C[i], pr[1], false);
                rv.setOnClickPendingIntent(ROW[i], productLink(c, pin.optString("n")));
            }
        }
        rv.setTextViewText(R.id.foot, foot(d));
        return rv;
    }

    /** ۲) نبض بازار — شاخص + دلار. */
    static RemoteViews glance(Context c, Data d) {
        RemoteViews rv = new RemoteViews(c.getPackageName(), R.layout.widget_glance);
        rv.setTextViewText(R.id.title, "نبض بازار");
        rv.setOnClickPendingIntent(R.id.root, link(c, "home", 102));
        if (!d.signedIn) {
            // The body container is hidden so only the message shows.
            message(rv, SIGN_IN, R.id.body);
            rv.setTextViewText(R.id.foot, "");
            return rv;
        }
        rv.setViewVisibility(R.id.msg, View.GONE);
        rv.setViewVisibility(R.id.body, View.VISIBLE);

        JSONArray s = d.index();
        // At least two points are needed for a day-over-day change, and the last element is the
        // latest value.
        if (s != null && s.length() >= 2) {
            double last = s.optDouble(s.length() - 1);
            double prev = s.optDouble(s.length() - 2);
            // The change is a percent of the previous value; for example prev 200 and last 203
            // give (1.015 - 1) * 100 = 1.5.
            double d1 = (last / prev - 1) * 100;
            rv.setTextViewText(R.id.idx, fa(String.format(Locale.US, "%.1f", last)));
            rv.setTextViewText(R.id.idx_d1, pct(d1, 2));
            badge(c, rv, R.id.idx_d1, d1, false);
            // The weekly comparison uses the entry seven places before the last, so it needs eight
            // or more points.
            if (s.length() >= 8) {
                double w = s.optDouble(s.length() - 8);
                double dw = (last / w - 1) * 100;
                rv.setTextViewText(R.id.idx_d7, "نسبت به هفته\u0654 قبل " + pct(dw, 1));
            } else {
                rv.setTextViewText(R.id.idx_d7, "");
            }
        } else {
            rv.setTextViewText(R.id.idx, "—");
            rv.setTextViewText(R.id.idx_d1, "");
            rv.setTextViewText(R.id.idx_d7, "");
        }
        double usd = d.usd();
        // A zero or missing dollar rate shows a dash rather than the unavailable text.
        rv.setTextViewText(R.id.usd, usd > 0 ? money(usd) + " ت" : "—");
        rv.setTextViewText(R.id.foot, foot(d));
        return rv;
    }

    /** ۳) ویجت یک کالا — اگر کالایی انتخاب نشده، تپ صفحهٔ انتخاب را باز می‌کند. */
    static RemoteViews product(Context c, Data d, int appWidgetId) {
        RemoteViews rv = new RemoteViews(c.getPackageName(), R.layout.widget_product);
        // The chosen product is stored per widget id, so each placed product widget can follow a
        // different item.
        String n = WidgetStore.product(c, appWidgetId);
        if (!d.signedIn) {
            message(rv, SIGN_IN, R.id.body);
            rv.setOnClickPendingIntent(R.id.root, link(c, "home", 103));
            return rv;
        }
        // With no stored product, a tap opens ProductPickActivity with this widget's id; adding
        // 5000 to the id keeps its request code apart from the fixed home-link codes.
        if (n == null) {
            message(rv, "برای انتخاب کالا بزنید", R.id.body);
            Intent i = new Intent(c, ProductPickActivity.class)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            rv.setOnClickPendingIntent(R.id.root, PendingIntent.getActivity(c,
                    appWidgetId + 5000, i,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return rv;
        }
        rv.setViewVisibility(R.id.msg, View.GONE);
        rv.setViewVisibility(R.id.body, View.VISIBLE);

        // Catalog entries are arrays of [id, name, spec]; the first entry whose id matches
        // supplies the labels, and otherwise the id and an empty spec remain.
        JSONObject cat = WidgetStore.catalog(c);
        // fb is a fallback payload in the same {"f","c"} shape that Data.price reads from other
        // payloads.
        JSONObject fb = new JSONObject();
        String name = n, spec = "";
        try {
            JSONArray list = cat.optJSONArray("catalog");
            if (list != null) for (int i = 0; i < list.length(); i++) {
                JSONArray e = list.optJSONArray(i);
                if (e != null && n.equals(e.optString(0))) {
                    name = e.optString(1, n);
                    spec = e.optString(2, "");
                    break;
                }
            }
            // قیمت پایه از prices کاتالوگ؛ Data.price آن را با override تازه‌تر جایگزین می‌کند.
            JSONObject prices = cat.optJSONObject("prices");
            JSONArray p0 = prices == null ? null : prices.optJSONArray(n);
            if (p0 != null) {
                fb.put("f", p0.optDouble(0, 0));
                // A JSON null change is kept as null, so Data.price turns it into NaN and pct
                // shows a dash.
                fb.put("c", p0.isNull(1) ? JSONObject.NULL : p0.optDouble(1));
            }
        } catch (Exception ignored) {
            // نام و قیمت پایه همان مقادیر تا این لحظه می‌مانند
        }
        // If neither the catalog nor a newer override has a positive floor price, pr[0] is 0 and
        // money shows the unavailable text.
        double[] pr = d.price(n, fb);
        rv.setTextViewText(R.id.name, name);
        rv.setTextViewText(R.id.spec, spec);
        rv.setTextViewText(R.id.price, money(pr[0]));
        rv.setTextViewText(R.id.chg, pct(pr[1], 1));
        badge(c, rv, R.id.chg, pr[1], false);
        rv.setTextViewText(R.id.foot, foot(d));
        rv.setOnClickPendingIntent(R.id.root, productLink(c, n));
        return rv;
    }

    /**
     * These arrays are the three row slots of the falling column (D) and the rising column (U).
     */
    private static final int[] D = {R.id.d0, R.id.d1, R.id.d2}, D_N = {R.id.d0_n, R.id.d1_n, R.id.d2_n},
            D_C = {R.id.d0_c, R.id.d1_c, R.id.d2_c};
    private static final int[] U = {R.id.u0, R.id.u1, R.id.u2}, U_N = {R.id.u0_n, R.id.u1_n, R.id.u2_n},
            U_C = {R.id.u0_c, R.id.u1_c, R.id.u2_c};

    /** ۴) بیشترین تغییر امروز — دو ستون کاهش و افزایش، کفِ بازار. */
    static RemoteViews movers(Context c, Data d) {
        RemoteViews rv = new RemoteViews(c.getPackageName(), R.layout.widget_movers);
        rv.setTextViewText(R.id.title, "بیشترین تغییر امروز");
        rv.setTextViewText(R.id.sub, "کف بازار · گوشی");
        rv.setOnClickPendingIntent(R.id.root, link(c, "home", 104));
        if (!d.signedIn) {
            message(rv, SIGN_IN, R.id.cols);
            rv.setTextViewText(R.id.foot, "");
            return rv;
        }
        JSONObject mv = d.main.optJSONObject("movers");
        JSONArray down = mv == null ? null : mv.optJSONArray("down");
        JSONArray up = mv == null ? null : mv.optJSONArray("up");
        // The message replaces the columns only when both lists are empty or missing; one empty
        // column still shows, with its rows kept invisible.
        if ((down == null || down.length() == 0) && (up == null || up.length() == 0)) {
            message(rv, "امروز هنوز تغییر قابل‌توجهی در قیمت گوشی‌ها ثبت نشده", R.id.cols);
        } else {
            rv.setViewVisibility(R.id.msg, View.GONE);
            rv.setViewVisibility(R.id.cols, View.VISIBLE);
            fillCol(c, rv, d, down, D, D_N, D_C);
            fillCol(c, rv, d, up, U, U_N, U_C);
        }
        rv.setTextViewText(R.id.foot, foot(d));
        return rv;
    }

    private static void fillCol(Context c, RemoteViews rv, Data d, JSONArray arr,
                                int[] rows, int[] nIds, int[] cIds) {
        for (int i = 0; i < rows.length; i++) {
            // A missing array, an index past its end, or a non-object element all leave that slot
            // blank.
            JSONObject m = arr != null && i < arr.length() ? arr.optJSONObject(i) : null;
            if (m == null) {
                rv.setViewVisibility(rows[i], View.INVISIBLE); // فضا می‌ماند — ستون‌ها هم‌قد
                continue;
            }
            // Each mover entry is its own price payload, so a newer override can update the change
            // shown here.
            double[] pr = d.price(m.optString("n"), m);
            rv.setViewVisibility(rows[i], View.VISIBLE);
            rv.setTextViewText(nIds[i], m.optString("l"));
            rv.setTextViewText(cIds[i], pct(pr[1], 1));
            badge(c, rv, cIds[i], pr[1], false);
            rv.setOnClickPendingIntent(rows[i], productLink(c, m.optString("n")));
        }
    }

    /** ۵) سود واردات — تا ۶ کالا، فقط برای اشتراک paid. */
    static RemoteViews margin(Context c, Data d) {
        RemoteViews rv = new RemoteViews(c.getPackageName(), R.layout.widget_list);
        rv.setTextViewText(R.id.title, "سود واردات کالاها");
        rv.setOnClickPendingIntent(R.id.root, link(c, "home", 105));
        for (int id : ROW) rv.setViewVisibility(id, View.GONE);
        if (!d.signedIn) {
            message(rv, SIGN_IN);
            rv.setTextViewText(R.id.sub, "");
            rv.setTextViewText(R.id.foot, "");
            return rv;
        }
        JSONArray mg = d.main.optJSONArray("margin");
        // Data defaults the tier to "paid" when main has none; any other tier, or a missing margin
        // array, shows the upsell message with no footer.
        if (!"paid".equals(d.tier) || mg == null) {
            message(rv, "سود واردات کالاها مخصوص اشتراک کامل نبض بازار است. برای دیدن جزئیات بزنید.");
            rv.setTextViewText(R.id.sub, "");
            rv.setTextViewText(R.id.foot, "");
            return rv;
        }
        // مرتب: بیشترین حاشیهٔ سود اول؛ حاشیه از قیمت کف و قیمت ارزیِ وارداتی بازمحاسبه می‌شود.
        double usd = d.usd();
        List<Object[]> rows = new ArrayList<>();
        for (int i = 0; i < mg.length(); i++) {
            JSONObject m = mg.optJSONObject(i);
            if (m == null) continue;
            double[] pr = d.price(m.optString("n"), m);
            // The payload's "m" is the fallback margin, and NaN is used when it is absent.
            double marginPct = m.optDouble("m", Double.NaN), u = m.optDouble("u", 0), ip = m.optDouble("ip", 0);
            if (usd > 0 && u > 0 && pr[0] > 0) {
                // For example u = 100, usd = 60000 and ip = 10 give an ideal of 6,600,000; a floor
                // price of 7,260,000 then gives a margin of 10%.
                double ideal = Math.round(u * usd * (ip / 100 + 1));
                marginPct = 100 * ((pr[0] - ideal) / ideal);
            }
            // Each row holds the payload, the floor price and the margin as boxed values, which
            // the sort and display code cast back.
            rows.add(new Object[]{m, pr[0], marginPct});
        }
        // Rows are sorted by margin in descending order, so the highest margin is shown first;
        // a NaN margin counts as lowest and goes last.
        Collections.sort(rows, (a, b) -> Double.compare(Double.isNaN((Double) b[2]) ? Double.NEGATIVE_INFINITY : (Double) b[2],
                Double.isNaN((Double) a[2]) ? Double.NEGATIVE_INFINITY : (Double) a[2]));
        // Only the six highest margins after sorting are displayed.
        int n = Math.min(rows.size(), ROW.length);
        if (n == 0) {
            message(rv, "کالایی با قیمت ارزیِ به‌روز پیدا نشد");
        } else {
            rv.setViewVisibility(R.id.msg, View.GONE);
            for (int i = 0; i < n; i++) {
                JSONObject m = (JSONObject) rows.get(i)[0];
                double price = (Double) rows.get(i)[1], marginPct = (Double) rows.get(i)[2];
                rv.setViewVisibility(ROW[i], View.VISIBLE);
                rv.setTextViewText(ROW_N[i], m.optString("l"));
                rv.setTextViewText(ROW_S[i], m.optString("s"));
                rv.setTextViewText(ROW_V[i], money(price));
                rv.setTextViewText(ROW_C[i], pct(marginPct, 1));
                // higherIsBetter is true, so any non-negative margin is green and a negative one
                // red.
                badge(c, rv, ROW_C[i], marginPct, true);
                rv.setOnClickPendingIntent(ROW[i], productLink(c, m.optString("n")));
            }
        }
        // The subtitle is set after both branches, so it also appears with the empty-list message.
        rv.setTextViewText(R.id.sub, "مارجین واردکننده · کف بازار");
        rv.setTextViewText(R.id.foot, foot(d));
        return rv;
    }

    /** دادهٔ مشترک همهٔ ویجت‌ها: main و override تازه‌تر از آن. */
    static final class Data {
        /**
         * main and over come from WidgetStore once per snapshot; every later lookup reads these
         * two objects.
         */
        final JSONObject main, over;
        final boolean overNewer, unauth, signedIn;
        final String tier;
        final long at;

        Data(Context c) {
            main = WidgetStore.main(c);
            over = WidgetStore.over(c);
            // main's timestamp key is "t" and the override's is "at", and a missing key counts as
            // 0.
            long tm = main.optLong("t", 0), to = over.optLong("at", 0);
            overNewer = to > tm;
            // An unauth flag is honoured only from an override that is newer than main.
            unauth = overNewer && over.optBoolean("unauth");
            // override تازه‌تر با unauth، ورود ثبت‌شده در main را لغو می‌کند.
            signedIn = main.optBoolean("signedIn") && !unauth;
            tier = main.optString("tier", "paid");
            // The footer time is the later of the two timestamps.
            at = Math.max(tm, to);
        }

        /** [قیمت کف، تغییر٪]؛ در صورت تازه‌تر بودن override، مقادیر آن جایگزین می‌شوند. */
        double[] price(String symbol, JSONObject payload) {
            // A null payload gives a floor of 0 and a NaN change.
            double f = payload == null ? 0 : payload.optDouble("f", 0);
            // On Android, isNull is true for both a missing key and a JSON null, so either gives
            // NaN.
            double ch = payload == null || payload.isNull("c") ? Double.NaN : payload.optDouble("c", Double.NaN);
            if (overNewer) {
                JSONObject it = over.optJSONObject("items") == null ? null : over.optJSONObject("items").optJSONObject(symbol);
                if (it != null) {
                    // The override's floor replaces the payload's only when it is present and
                    // positive, so a zero override cannot blank a known price.
                    if (!it.isNull("f") && it.optDouble("f", 0) > 0) f = it.optDouble("f");
                    // A non-numeric override change falls back to the payload's value through the
                    // optDouble default.
                    if (!it.isNull("c")) ch = it.optDouble("c", ch);
                }
            }
            return new double[]{f, ch};
        }

        /** دلار: از override اگر تازه‌تر و مثبت باشد، وگرنه از main. */
        double usd() {
            // A zero or missing override rate falls back to main's rate, and 0 means no rate.
            return (overNewer && over.optDouble("usd", 0) > 0) ? over.optDouble("usd") : main.optDouble("usd", 0);
        }

        /** سری شاخص (s) از override تازه‌تر یا از main. */
        JSONArray index() {
            // The whole override is used only when it is newer and has an index object; the series
            // is its "s" array, or null if absent.
            JSONObject ix = (overNewer && over.optJSONObject("index") != null) ? over : main;
            JSONObject o = ix.optJSONObject("index");
            return o == null ? null : o.optJSONArray("s");
        }
    }
}
