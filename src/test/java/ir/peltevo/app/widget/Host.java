/*
 * Acts as the launcher in tests: it gives out widget ids, binds them to providers, delivers
 * broadcasts to one provider and blocks until the work they start ends. Tests call place, then
 * update or send, then read the drawn views through view, text or shown. These read the
 * RemoteViews that the provider last set on Robolectric's AppWidgetManager shadow.
 */
package ir.peltevo.app.widget;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Plays the home screen's part in tests: places widgets and sends them Android's broadcasts. */
public final class Host {
    /**
     * Ids start at 1 and only grow, so every widget a test places gets its own id.
     */
    private static int nextId = 1;

    private Host() {}

    public static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** Places a widget of the provider without calling onUpdate, as a launcher binds one. */
    public static int place(Class<?> provider) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(ctx());
        shadowOf(mgr).setAllowedToBindAppWidgets(true);
        int id = nextId++;
        mgr.bindAppWidgetIdIfAllowed(id, new ComponentName(ctx(), provider));
        return id;
    }

    /** Sends APPWIDGET_UPDATE to the provider and waits until its background refresh is done. */
    public static void update(Class<?> provider, int... ids) {
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids), provider);
    }

    public static void send(Intent intent, Class<?> provider) {
        // Robolectric also hands a broadcast to every receiver whose filter matches its action, not
        // only to the named component as Android does; a data URI keeps the filters from matching.
        intent.setComponent(new ComponentName(ctx(), provider)).setData(Uri.parse("widget:" + provider.getSimpleName()));
        ctx().sendBroadcast(intent);
        // Runs the receiver's onReceive, which the broadcast has only queued on the main looper.
        ShadowLooper.idleMainLooper();
        for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(intent)) {
            BroadcastReceiver.PendingResult pr = shadowOf(r).getOriginalPendingResult();
            // Receivers that never called goAsync finished inside onReceive. The others are
            // awaited through their pending result's future, for at most 20 seconds.
            if (pr == null || !shadowOf(r).wentAsync()) continue;
            try {
                shadowOf(pr).getFuture().get(20, TimeUnit.SECONDS);
            } catch (Exception e) {
                // A timeout or a failed refresh stops the test here, instead of letting later
                // assertions read old views.
                throw new AssertionError("the widget's refresh did not finish", e);
            }
        }
    }

    /** Waits for a refresh started without a callback (the picker's): its thread stamps lastFetch
     *  anew (it was lastFetch before), then redraws the widgets and ends. */
    public static void awaitRefresh(long lastFetch) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // Loops while lastFetch still holds the old stamp or any thread runs WidgetRefresh code.
        // After 20 seconds it returns without failing, and the test's own checks then report.
        while ((WidgetStore.prefs(ctx()).getLong("lastFetch", 0) == lastFetch || refreshing())
                && System.currentTimeMillis() < end) Thread.sleep(20);
    }

    private static boolean refreshing() {
        // The prefix match also catches nested and anonymous classes of WidgetRefresh.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement f : stack)
                if (f.getClassName().startsWith(WidgetRefresh.class.getName())) return true;
        return false;
    }

    public static View view(int id) {
        return shadowOf(AppWidgetManager.getInstance(ctx())).getViewFor(id);
    }

    public static String text(int id, int viewId) {
        return ((TextView) view(id).findViewById(viewId)).getText().toString();
    }

    public static boolean shown(int id, int viewId) {
        return view(id).findViewById(viewId).getVisibility() == View.VISIBLE;
    }
}
