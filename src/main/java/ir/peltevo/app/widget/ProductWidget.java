package ir.peltevo.app.widget;

import android.content.Context;

/** ویجت قیمت یک کالای دلخواه. */
public class ProductWidget extends NabzWidget {
    /**
     * Removes the stored product key for each deleted widget so prod_ entries do not pile up in
     * prefs.
     */
    @Override
    public void onDeleted(Context ctx, int[] ids) {
        for (int id : ids) WidgetStore.forget(ctx, id);
    }
}
