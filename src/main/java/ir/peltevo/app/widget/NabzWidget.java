package ir.peltevo.app.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;

/** پایهٔ ویجت‌ها: پس از هر به‌روزرسانی، داده را از نبض می‌گیرد. */
public abstract class NabzWidget extends AppWidgetProvider {
    @Override
    public void onUpdate(Context ctx, AppWidgetManager mgr, int[] ids) {
        // Draw at once from the stored data, then refresh in the background.
        WidgetRender.update(ctx, mgr, this.getClass(), ids);
        // goAsync keeps the broadcast alive past onUpdate, so finish must run on every path.
        // refresh calls done both when it skips and in its finally block.
        final PendingResult pr = goAsync();
        WidgetRefresh.refresh(ctx, false, () -> pr.finish());
    }

    @Override
    public void onAppWidgetOptionsChanged(Context ctx, AppWidgetManager mgr, int id, Bundle opts) {
        // اندازه عوض شده → فقط چینش را با همان داده‌های ذخیره‌شدهٔ قبلی بساز
        WidgetRender.update(ctx, mgr, this.getClass(), new int[]{id});
    }
}
