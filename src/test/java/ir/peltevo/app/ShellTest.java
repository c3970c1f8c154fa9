/*
 * Drives MainActivity through Robolectric as Android would, with share intents, and calls
 * NabzPlugin's methods the way the web shell does. The helpers start an activity, run a plugin
 * call and return its result, register content URIs with Robolectric's resolver, and list the copy
 * folder cacheDir/shared. Each test checks what takeShared then hands over, or how the widgets
 * respond to saveWidgetData.
 */
package ir.peltevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import ir.peltevo.app.widget.Host;
import ir.peltevo.app.widget.WatchWidget;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** MainActivity as the Capacitor shell: shares taken in, and the web shell's calls to NabzPlugin. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * setup() runs create, start and resume, so onCreate has already passed the intent to
     * SharedIntake.
     */
    static ActivityController<MainActivity> start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static JSObject call(MainActivity a, String method, JSObject options) {
        PluginCall call = new PluginCall(options);
        a.callPluginMethod("Nabz", method, call);
        return call.getResult();
    }

    static JSObject take(MainActivity a) {
        return call(a, "takeShared", new JSObject());
    }

    static Intent text(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    /**
     * Makes a content URI under the given authority, standing for another app's provider or this
     * app's own. Reads of the URI return the given stream.
     */
    static Uri file(String authority, String name, InputStream bytes) {
        Uri uri = Uri.parse("content://" + authority + "/files/" + name);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, bytes);
        return uri;
    }

    static File[] sharedDir() {
        File[] files = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared").listFiles();
        // listFiles gives null while the folder does not exist, and that case counts as empty.
        return files == null ? new File[0] : files;
    }

    @Test
    public void sharedTextIsTakenOnce() {
        MainActivity a = start(text("Galaxy A56 کف قیمت")).get();
        assertEquals("Galaxy A56 کف قیمت", take(a).optString("text"));
        // The second take finds nothing, because a share is handed over only once.
        assertEquals(0, take(a).length());
    }

    @Test
    public void sharedFileIsCopiedAndTheFirstOfTwoIsTaken() throws Exception {
        byte[] bytes = "%PDF price list".getBytes("UTF-8");
        Uri first = file("com.other.files", "list.pdf", new ByteArrayInputStream(bytes));
        Uri second = file("com.other.files", "other.txt", new ByteArrayInputStream(new byte[3]));
        // The first of the two streams is taken. It comes back with its name, the intent's type as
        // mime, its byte count and a path to its copy.
        MainActivity a = start(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("application/pdf")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(first, second)))).get();
        JSObject out = take(a);
        assertEquals("list.pdf", out.getString("name"));
        assertEquals("application/pdf", out.getString("mime"));
        assertEquals(bytes.length, out.getLong("size"));
        File copy = new File(out.getString("path"));
        assertEquals(new File(a.getCacheDir(), "shared"), copy.getParentFile());
        assertTrue(Arrays.equals(bytes, Files.readAllBytes(copy.toPath())));
    }

    @Test
    public void refusedSharesLeaveNothingToTake() {
        // Registers a provider under this app's own package and authority, so a stream from it
        // counts as the app's own.
        ProviderInfo own = new ProviderInfo();
        own.authority = "ir.peltevo.app.files";
        own.packageName = "ir.peltevo.app";
        own.name = "ir.peltevo.app.Files";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateProvider(own);
        Intent[] refused = {
                new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/a.pdf")),
                new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM,
                        file("ir.peltevo.app.files", "a.pdf", new ByteArrayInputStream(new byte[1]))),
                new Intent(Intent.ACTION_VIEW, Uri.parse("nabzbazaar://product?n=a56")),
                text("   ")};
        // The intent's text is the failure message, so a failing case names itself.
        for (Intent i : refused) assertEquals(i.toString(), 0, take(start(i).get()).length());
    }

    @Test
    public void streamOverTheCapIsTooBigAndLeavesNoFile() {
        InputStream huge = new InputStream() {
            // One byte past 25 MiB, that is 26,214,401 zero bytes. The bulk read hands out up to
            // len bytes per call and returns -1 once left reaches zero.
            long left = 25L * 1024 * 1024 + 1;
            @Override public int read() { return left-- > 0 ? 0 : -1; }
            @Override public int read(byte[] b, int off, int len) {
                int n = (int) Math.min(len, left);
                left -= n;
                return n > 0 ? n : -1;
            }
        };
        MainActivity a = start(new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, file("com.other.files", "big.bin", huge))).get();
        assertEquals("{\"error\":\"too_big\"}", take(a).toString());
        // The partly written copy is removed, so the folder holds no file.
        assertEquals(0, sharedDir().length);
    }

    @Test
    public void newShareToTheRunningActivityReplacesTheWaitingOne() {
        ActivityController<MainActivity> c = start(text("first"));
        // newIntent goes through onNewIntent, and the later share replaces the first one that was
        // still waiting.
        c.newIntent(text("second"));
        assertEquals("second", take(c.get()).optString("text"));
    }

    @Test
    public void savedMainAndCatalogRedrawWidgetsAndSignOutClearsOverride() throws Exception {
        // Placed before the app starts, so the redraw in saveWidgetData reaches it.
        int watch = Host.place(WatchWidget.class);
        MainActivity a = start(new Intent(Intent.ACTION_MAIN)).get();
        call(a, "saveWidgetData", new JSObject().put("main",
                "{\"signedIn\":true,\"pins\":[{\"n\":\"a56\",\"l\":\"Galaxy A56\",\"f\":1000}]}").put("catalog", "{}"));
        assertEquals("Galaxy A56", Host.text(watch, R.id.row0_n));
        Context ctx = Host.ctx();
        ctx.getSharedPreferences("nabz_widgets", Context.MODE_PRIVATE).edit().putString("over", "{\"at\":1}").apply();
        // The sign-out save passes main alone and must remove the override saved just above.
        call(a, "saveWidgetData", new JSObject().put("main", "{\"signedIn\":false}"));
        assertFalse(ctx.getSharedPreferences("nabz_widgets", Context.MODE_PRIVATE).contains("over"));
        assertEquals("برای دیدن قیمت‌ها وارد اپ نبض بازار شوید", Host.text(watch, R.id.msg));
    }

    @Test
    public void widgetTapOpensTheLinkAndTakesNoShare() {
        int watch = Host.place(WatchWidget.class);
        Host.update(WatchWidget.class, watch);
        Host.view(watch).findViewById(R.id.root).performClick();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("nabzbazaar://home", tap.getDataString());
        // Starting MainActivity with the widget's own link leaves nothing to take.
        assertEquals(0, take(start(tap).get()).length());
    }
}
