/*
 * Configuration screen that ties one ProductWidget instance to a product picked from the locally
 * saved catalog. onCreate reads the widget id, copies the catalog rows into memory and builds the
 * whole UI in code. Each keystroke reruns filter, which refills shown for the adapter. Tapping a
 * row calls pick, which saves the name under the widget id, redraws that widget, forces a price
 * refresh and returns the id to the host.
 */
package ir.peltevo.app.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import ir.peltevo.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

/** انتخاب کالاهای ویجت‌قیمتِ انفرادی — کالاها از کاتالوگ اندیس‌شده در محل می‌آیند. */
public class ProductPickActivity extends Activity {
    private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Filled once in onCreate; pick stores index 0, filter searches indexes 0 and 1, and index 2
     * appears only as a row's second line.
     */
    private final List<String[]> all = new ArrayList<>();   // {name, display, meta}
    /**
     * The filtered subset of all, at most 200 rows; the adapter and the click listener both index
     * this list, so list positions map straight onto it.
     */
    private final List<String[]> shown = new ArrayList<>();
    private BaseAdapter adapter;
    private Typeface regular, bold;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        // Set first so that leaving with back, or through the early finish below, reports
        // cancellation to the widget host; only pick replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);
        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        regular = ResourcesCompat.getFont(this, R.font.vazir);
        bold = ResourcesCompat.getFont(this, R.font.vazir_bold);

        boolean dark = (getResources().getConfiguration().uiMode
                & android.content.res.Configuration.UI_MODE_NIGHT_MASK)
                == android.content.res.Configuration.UI_MODE_NIGHT_YES;
        int bg = getColor(R.color.w_bg), ink = getColor(R.color.w_ink), muted = getColor(R.color.w_muted);
        getWindow().setStatusBarColor(bg);
        getWindow().setNavigationBarColor(bg);
        if (!dark)  // آیکن‌های نوار روشن
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // A catalog entry is kept only if it is an array, and missing fields come back from
        // optString as empty strings. An exception stops loading but keeps the rows already added.
        try {
            JSONArray cat = WidgetStore.catalog(this).optJSONArray("catalog");
            if (cat != null) {
                for (int i = 0; i < cat.length(); i++) {
                    JSONArray g = cat.optJSONArray(i);
                    if (g != null)
                        all.add(new String[]{g.optString(0), g.optString(1), g.optString(2)});
                }
            }
        } catch (Exception ignored) {
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        root.setBackgroundColor(bg);
        int p = dp(16);
        root.setPadding(p, dp(28), p, p);

        root.addView(text("کالای ویجت را انتخاب کنید", 19, ink, bold));
        TextView hint = text(all.isEmpty()
                        ? "فهرست کالاها هنوز آماده نیست؛ یک بار اپ نبض بازار را باز کنید و وارد شوید، بعد دوباره ویجت را اضافه کنید."
                        : "نشان\u200cشده\u200cها اول آمده\u200cاند؛ برای پیدا کردن، نام مدل را بنویسید.",
                13, muted, regular);
        hint.setPadding(0, dp(4), 0, dp(12));
        root.addView(hint);

        EditText search = new EditText(this);
        search.setHint("جستجو: مثلاً A56 یا iPhone 17");
        search.setSingleLine(true);
        search.setTypeface(regular);
        search.setTextColor(ink);
        search.setHintTextColor(muted);
        search.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        root.addView(search, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(52)));

        ListView list = new ListView(this);
        list.setDivider(null);
        adapter = new BaseAdapter() {
            @Override public int getCount() { return shown.size(); }
            @Override public Object getItem(int i) { return shown.get(i); }
            @Override public long getItemId(int i) { return i; }
            @Override public View getView(int i, View reuse, ViewGroup parent) {
                // A recycled view is reused only if it is a LinearLayout; otherwise a new row with
                // both TextViews is built, so getChildAt(0) and getChildAt(1) exist.
                LinearLayout row = reuse instanceof LinearLayout ? (LinearLayout) reuse : null;
                if (row == null) {
                    row = new LinearLayout(ProductPickActivity.this);
                    row.setOrientation(LinearLayout.VERTICAL);
                    row.setPadding(dp(4), dp(10), dp(4), dp(10));
                    row.addView(text("", 15, ink, bold));
                    row.addView(text("", 12, muted, regular));
                }
                String[] it = shown.get(i);
                ((TextView) row.getChildAt(0)).setText(it[1]);
                ((TextView) row.getChildAt(1)).setText(it[2]);
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, v, pos, id) -> pick(shown.get(pos)[0]));
        root.addView(list, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        search.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void onTextChanged(CharSequence s, int a, int b, int c) { filter(s.toString()); }
            @Override public void afterTextChanged(Editable s) {}
        });
        // Runs after the adapter is assigned because filter calls notifyDataSetChanged; an empty
        // query gives one empty token, which is skipped, so the first 200 catalog rows appear.
        filter("");
        setContentView(root);
    }

    /** رقم‌های فارسی/عربی را به لاتین تبدیل می‌کند. */
    private static String toLatin(String s) {
        // Maps both digit ranges by their offset from that range's zero: U+06F5 gives '0' + 5 =
        // '5'; every other char passes through unchanged.
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if (c >= '\u06f0' && c <= '\u06f9') b.append((char) ('0' + c - '\u06f0'));
            else if (c >= '\u0660' && c <= '\u0669') b.append((char) ('0' + c - '\u0660'));
            else b.append(c);
        }
        return b.toString();
    }

    /** هر کلمهٔ جستجو باید در نام یا عنوان کالا باشد. */
    private void filter(String qRaw) {
        // The query is converted to Latin digits and lowercase, then split on whitespace; "A56
        // ۱۲۸" becomes the tokens a56 and 128, and a row matches only if its lowercased name plus
        // display contains both.
        String[] toks = toLatin(qRaw).toLowerCase(Locale.US).trim().split("\\s+");
        shown.clear();
        for (String[] it : all) {
            String hay = (it[0] + " " + it[1]).toLowerCase(Locale.US);
            boolean ok = true;
            for (String t : toks) if (!t.isEmpty() && !hay.contains(t)) { ok = false; break; }
            if (ok) shown.add(it);
            // Scanning stops at the 200th match, so later catalog rows show up only once the query
            // cuts the matches below that.
            if (shown.size() >= 200) break;  // سقف لیست
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The name is stored before WidgetRender.update so the redraw can read it; the forced refresh
     * skips the ten-minute gap but not a fetch already running. The result intent carries the
     * widget id, as the host expects with RESULT_OK.
     */
    private void pick(String name) {
        WidgetStore.setProduct(this, widgetId, name);
        AppWidgetManager mgr = AppWidgetManager.getInstance(this);
        WidgetRender.update(this, mgr, ProductWidget.class, new int[]{widgetId});
        WidgetRefresh.refresh(this, true, null);
        Intent res = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, res);
        finish();
    }

    private TextView text(String t, float sp, int color, Typeface f) {
        TextView tv = new TextView(this);
        tv.setText(t);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        tv.setTypeface(f);
        tv.setGravity(Gravity.RIGHT);
        return tv;
    }

    private int dp(int v) {
        // Converts dp to pixels with rounding; at density 2.75, dp(16) = round(44.0) = 44.
        return Math.round(v * getResources().getDisplayMetrics().density);
    }
}
