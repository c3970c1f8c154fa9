/*
 * Tests the product widget's picker: the catalog list, narrowing by typed text, what a pick stores
 * and draws, and how the picker ends with or without a widget. Most tests first store main and
 * catalog through WidgetStore.saveMain, as the app would, and then start ProductPickActivity with
 * the configure intent.
 */
package ir.peltevo.app.widget;

import static ir.peltevo.app.widget.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import ir.peltevo.app.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The product widget's picker, started as the home screen starts a configure activity. */
@RunWith(RobolectricTestRunner.class)
public class ProductPickTest {
    static final String MAIN = "{\"signedIn\":true,\"t\":1000}";
    /**
     * Each catalog row is [name, label, spec], and prices maps a name to [price, change in
     * percent].
     */
    static final String CATALOG = "{\"catalog\":[[\"sam-a56\",\"Galaxy A56\",\"256GB · Samsung\"],"
            + "[\"ip17\",\"iPhone 17\",\"128GB · Apple\"]],\"prices\":{\"sam-a56\":[25000000,-1.5]}}";

    static Activity start(Integer widgetId) {
        Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        // A null id leaves the extra out, and the picker then finishes during setup.
        if (widgetId != null) i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return Robolectric.buildActivity(ProductPickActivity.class, i).setup().get();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(Activity a, Class<T> type) {
        // Returns the first direct child of the activity's content view that has the given type,
        // or null.
        ViewGroup root = (ViewGroup) a.findViewById(android.R.id.content);
        ViewGroup content = (ViewGroup) root.getChildAt(0);
        for (int i = 0; i < content.getChildCount(); i++)
            if (type.isInstance(content.getChildAt(i))) return (T) content.getChildAt(i);
        return null;
    }

    static String row(ListView list, int i) {
        // Has the adapter build the row and joins its first two texts, label then spec.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
        return ((TextView) row.getChildAt(0)).getText() + " | " + ((TextView) row.getChildAt(1)).getText();
    }

    @Test
    public void listShowsCatalogAndTypingNarrowsIt() {
        WidgetStore.saveMain(Host.ctx(), MAIN, CATALOG);
        Activity a = start(Host.place(ProductWidget.class));
        ListView list = find(a, ListView.class);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Galaxy A56 | 256GB · Samsung", row(list, 0));
        // Matching ignores case and reads Persian digits as Latin ones, so only the first row
        // stays.
        find(a, EditText.class).setText("galaxy A۵۶");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Galaxy A56 | 256GB · Samsung", row(list, 0));
        // Each word matches a different row and no row holds both, so the list empties.
        find(a, EditText.class).setText("galaxy 17");
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void pickingStoresDrawsAndReturnsTheWidget() throws Exception {
        WidgetStore.saveMain(Host.ctx(), MAIN, CATALOG);
        int id = Host.place(ProductWidget.class);
        Activity a = start(id);
        shadowOf(find(a, ListView.class)).performItemClick(0);
        // lastFetch was 0 before the pick, so this waits until the refresh that the pick starts
        // has stamped a time and redrawn.
        Host.awaitRefresh(0);
        assertEquals("sam-a56", WidgetStore.product(Host.ctx(), id));
        assertEquals("Galaxy A56", text(id, R.id.name));
        assertEquals("256GB · Samsung", text(id, R.id.spec));
        assertEquals("۲۵٬۰۰۰٬۰۰۰", text(id, R.id.price));
        assertEquals("\u2066\u2212۱٫۵٪\u2069", text(id, R.id.chg));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The widget id goes back in the result, as a configure activity must return it.
        assertEquals(id, shadowOf(a).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void backingOutMissingIdAndMissingCatalog() {
        Activity a = start(Host.place(ProductWidget.class));
        assertEquals(0, find(a, ListView.class).getAdapter().getCount());
        // With no catalog the list is empty, and the view after it shows a message.
        assertTrue(((TextView) ((ViewGroup) find(a, ListView.class).getParent()).getChildAt(1))
                .getText().toString().contains("اپ نبض بازار را باز کنید و وارد شوید"));
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertTrue(start(null).isFinishing());
    }

    @Test
    public void unchosenWidgetAsksAndItsTapStartsThePicker() {
        WidgetStore.saveMain(Host.ctx(), MAIN, CATALOG);
        int id = Host.place(ProductWidget.class);
        Host.update(ProductWidget.class, id);
        assertEquals("برای انتخاب کالا بزنید", text(id, R.id.msg));
        Host.view(id).findViewById(R.id.root).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProductPickActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void deletingTheWidgetForgetsItsProduct() {
        int id = Host.place(ProductWidget.class);
        WidgetStore.setProduct(Host.ctx(), id, "ip17");
        Host.send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id), ProductWidget.class);
        assertNull(WidgetStore.product(Host.ctx(), id));
    }

    @Test
    public void catalogPriceUnderNewerOverrideAndListCap() throws Exception {
        StringBuilder many = new StringBuilder("{\"catalog\":[");
        for (int i = 0; i < 250; i++) many.append(i == 0 ? "" : ",").append("[\"p").append(i).append("\",\"P\",\"m\"]");
        WidgetStore.saveMain(Host.ctx(), MAIN, many + "]}");
        // The list shows 200 of the 250 entries. Widget id 1 is never placed, because only the
        // count is checked.
        assertEquals(200, find(start(1), ListView.class).getAdapter().getCount());

        WidgetStore.saveMain(Host.ctx(), MAIN, CATALOG);
        WidgetStore.setProduct(Host.ctx(), 7, "sam-a56");
        // An at of 2000 is newer than t of 1000, so the override counts. Its zero price is not
        // positive, so the catalog's 25,000,000 stays, while its change of 3 replaces −1.5.
        WidgetStore.saveOver(Host.ctx(), new JSONObject("{\"at\":2000,\"items\":{\"sam-a56\":{\"f\":0,\"c\":3}}}"));
        // Draws product widget 7 straight from WidgetRender, without placing it, into a throwaway
        // parent.
        View v = WidgetRender.product(Host.ctx(), new WidgetRender.Data(Host.ctx()), 7)
                .apply(Host.ctx(), new FrameLayout(Host.ctx()));
        assertEquals("۲۵٬۰۰۰٬۰۰۰", ((TextView) v.findViewById(R.id.price)).getText().toString());
        assertEquals("\u2066+۳٪\u2069", ((TextView) v.findViewById(R.id.chg)).getText().toString());
    }
}
