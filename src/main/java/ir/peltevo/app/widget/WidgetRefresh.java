/*
 * Fetches personal prices and the dollar rate for the widgets on a background thread, saves them
 * as the over object, then redraws every widget. refresh gates calls with the running flag and a
 * ten-minute gap since lastFetch. fetch skips the network for guests, POSTs the names the widgets
 * need, then GETs the currency rates. http returns a body only on status 200.
 */
package ir.peltevo.app.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** واکشی سبک قیمت‌ها برای ویجت‌ها، با کف فاصلهٔ ۱۰ دقیقه میان دو واکشی. */
public final class WidgetRefresh {
    private WidgetRefresh() {
    }

    private static final String SITE = System.getProperty("nabz.site", "https://widget-prices.example");
    private static final long MIN_GAP = 10 * 60 * 1000L;   // کف فاصله: ۱۰ دقیقه
    private static volatile boolean running = false;
    /**
     * Read from the package info in fetch before any request and sent in two headers; it stays
     * empty until then, or if that lookup fails.
     */
    private static String ver = "";

    /**
     * done runs on both paths: at once on the caller's thread when the call is skipped, or on the
     * worker after the redraw; NabzWidget passes PendingResult.finish here. force bypasses the gap
     * but not a fetch in progress.
     */
    public static void refresh(Context ctx, boolean force, Runnable done) {
        final Context app = ctx.getApplicationContext();
        long last = WidgetStore.prefs(app).getLong("lastFetch", 0);
        // For example, with the last fetch 300000 ms ago, 300000 < 600000, so a call without force
        // is skipped.
        if (running || (!force && System.currentTimeMillis() - last < MIN_GAP)) {
            if (done != null) done.run();
            return;
        }
        running = true;

        new Thread(() -> {
            try {
                fetch(app);
            } catch (Exception ignored) {
            } finally {
                running = false;
                // Stamped in finally, so failed and guest attempts also start a new ten-minute
                // gap.
                WidgetStore.prefs(app).edit()
                        .putLong("lastFetch", System.currentTimeMillis()).apply();
                // Runs whether or not fetch saved anything.
                WidgetRender.updateAll(app);
                if (done != null) done.run();
            }
        }).start();
    }

    /**
     * Returns before any request when there is no token or main lacks signedIn true, leaving over
     * untouched; otherwise it builds a fresh over that replaces the stored one whole, so a failed
     * call keeps only at and perhaps usd.
     */
    private static void fetch(Context app) throws Exception {
        String token = app.getSharedPreferences("CapacitorStorage", Context.MODE_PRIVATE)
                .getString("nabz_token", null);
        // مهمان: بدون هیچ درخواست شبکه
        if (token == null || token.isEmpty() || !WidgetStore.main(app).optBoolean("signedIn")) return;

        // نام کالاهایی که ویجت لازم دارد — فقط همین‌ها به سرور می‌روند
        int[] ids = AppWidgetManager.getInstance(app)
                .getAppWidgetIds(new ComponentName(app, ProductWidget.class));
        Set<String> names = WidgetStore.names(app, ids);
        try {
            ver = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (Exception e) {
            /* ignore */ }

        // The body is {"names": [...]}, holding the deduplicated names from WidgetStore.names.
        JSONObject body = new JSONObject().put("names", new JSONArray(names));
        JSONObject over = new JSONObject();
        int[] code = new int[1];
        String resp = http(SITE + "/nabzapi.php?action=app_widget", token, body.toString(), code);
        // A 401 marks over as unauth and carries no items.
        if (code[0] == 401) {
            over.put("unauth", true);
        } else if (resp != null) {
            JSONObject j;
            try {
                j = new JSONObject(resp);
            } catch (JSONException e) {
                j = new JSONObject();   // a 200 body that is not JSON counts as a failed call
            }
            // Without success true, over gets no items, index, filtered or locked.
            if (j.optBoolean("success")) {
                over.put("items", j.optJSONObject("items"));
                over.put("index", j.optJSONObject("index"));
                over.put("filtered", j.optBoolean("filtered"));
                over.put("locked", j.optBoolean("locked"));
            }
        }

        String curr = http(SITE + "/currency_api.php", null, null, new int[1]);
        if (curr != null) {
            JSONObject c;
            try {
                c = new JSONObject(curr).optJSONObject("currencies");
            } catch (JSONException e) {
                c = null;   // a 200 body that is not JSON counts as a failed call
            }
            // The rate is kept only when positive; for example, USD 1000000 stores 100000.0.
            if (c != null && c.optDouble("USD", 0) > 0)
                over.put("usd", c.optDouble("USD") / 10.0);   // ریال ← تومان
        }
        over.put("at", System.currentTimeMillis());           // زمان این واکشی
        WidgetStore.saveOver(app, over);
    }

    /**
     * POSTs JSON when body is non-null and does a plain GET otherwise; the token header is added
     * only when one is given. Returns null for any non-200 status, and on an exception sets the
     * code to 0, so a 401 stays distinguishable.
     */
    private static String http(String url, String token, String body, int[] codeOut) {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(15000);
            c.setReadTimeout(25000);
            c.setRequestProperty("Accept", "application/json");
            c.setRequestProperty("User-Agent", "NabzBazaarApp/" + ver + " (Android; widget)");
            c.setRequestProperty("X-Nabz-App", "android/" + ver);
            if (token != null) c.setRequestProperty("X-Nabz-Token", token);
            if (body != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream os = c.getOutputStream()) {
                    os.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            codeOut[0] = c.getResponseCode();
            if (codeOut[0] != 200) return null;
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[16384];
                int n;
                while ((n = in.read(chunk)) > 0) buf.write(chunk, 0, n);
                return buf.toString("UTF-8");
            }
        } catch (Exception e) {
            codeOut[0] = 0;
            return null;
        } finally {
            if (c != null) c.disconnect();
        }
    }
}
