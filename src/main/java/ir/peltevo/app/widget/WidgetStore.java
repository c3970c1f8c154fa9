/*
 * Keeps widget data on the device: one SharedPreferences file holds the app's main state, the
 * fetched over object, a product name per price widget and the lastFetch stamp that WidgetRefresh
 * writes. The catalog lives in a file under the app's files directory. Readers return an empty
 * JSONObject for missing or unparsable data, so callers read fields with the opt methods.
 */
package ir.peltevo.app.widget;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ذخیرهٔ سمت بومی ویجت‌ها.
 * - وضعیت اصلی (main) + کاتالوگ: از سوی اپ با saveMain نوشته می‌شود.
 * - کالای هر ویجت‌قیمت: هنگام انتخاب کالا؛ داده‌های تازهٔ شخصی (over): توسط همگام‌ساز پس‌زمینه.
 */
public final class WidgetStore {
    private static final String PREFS = "nabz_widgets";
    private static final String CATALOG = "widget_catalog.json";

    private WidgetStore() {
    }

    static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Writes main and, in the same edit, removes over when main's signedIn is false or absent; if
     * mainJson does not parse, over is kept. A null catalogJson leaves the existing catalog file
     * as it is.
     */
    public static void saveMain(Context ctx, String mainJson, String catalogJson) {
        SharedPreferences.Editor e = prefs(ctx).edit().putString("main", mainJson);
        // خروج از حساب: داده‌های شخصی (over) پاک می‌شود
        try {
            if (!new JSONObject(mainJson).optBoolean("signedIn")) e.remove("over");
        } catch (Exception ignored) {
        }
        e.apply();
        if (catalogJson != null) {
            // Write errors are swallowed; a partly written file then fails to parse, and catalog
            // returns an empty object.
            try (FileOutputStream out = new FileOutputStream(new File(ctx.getFilesDir(), CATALOG))) {
                out.write(catalogJson.getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        }
    }

    static JSONObject main(Context c) {
        try {
            return new JSONObject(prefs(c).getString("main", "{}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    static JSONObject over(Context c) {
        try {
            return new JSONObject(prefs(c).getString("over", "{}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * Replaces the whole stored over object instead of merging into it.
     */
    static void saveOver(Context c, JSONObject o) {
        prefs(c).edit().putString("over", o.toString()).apply();
    }

    static JSONObject catalog(Context c) {
        File f = new File(c.getFilesDir(), CATALOG);
        if (!f.exists()) return new JSONObject();
        try (FileInputStream in = new FileInputStream(f)) {
            // Sizes the buffer from the file length, reads until it is full or read stops, then
            // decodes only the off bytes actually read.
            byte[] b = new byte[(int) f.length()];
            int off = 0, n;
            while (off < b.length && (n = in.read(b, off, b.length - off)) > 0) off += n;
            return new JSONObject(new String(b, 0, off, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    // ---- کالای هر ویجت‌قیمت ----
    static String product(Context c, int widgetId) {
        // Null when no product has been picked for this widget id.
        return prefs(c).getString("prod_" + widgetId, null);
    }

    static void setProduct(Context c, int widgetId, String name) {
        prefs(c).edit().putString("prod_" + widgetId, name).apply();
    }

    /**
     * Called from ProductWidget.onDeleted, so removed widgets no longer add names to fetches.
     */
    static void forget(Context c, int widgetId) {
        prefs(c).edit().remove("prod_" + widgetId).apply();
    }

    /** همهٔ نام‌های لازم برای واکشی: pins + حاشیه + حرکت‌ها + کالاهای ویجت‌های قیمت. */
    static Set<String> names(Context c, int[] productWidgetIds) {
        // LinkedHashSet drops duplicates and keeps insertion order: pins, margin, movers down then
        // up, then the picked products; widgets without a pick add nothing.
        Set<String> s = new LinkedHashSet<>();
        JSONObject m = main(c);
        addNames(s, m.optJSONArray("pins"));
        addNames(s, m.optJSONArray("margin"));
        JSONObject mv = m.optJSONObject("movers");
        if (mv != null) {
            addNames(s, mv.optJSONArray("down"));
            addNames(s, mv.optJSONArray("up"));
        }
        for (int id : productWidgetIds) {
            String n = product(c, id);
            if (n != null) s.add(n);
        }
        return s;
    }

    /**
     * Only object entries count, and each one adds its n field.
     */
    private static void addNames(Set<String> s, JSONArray a) {
        if (a == null) return;
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null) s.add(o.optString("n"));
        }
    }
}
