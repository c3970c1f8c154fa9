package ir.peltevo.app;

import com.getcapacitor.JSObject;

/** Captures incoming share intents so the shell can pick them up. One file/text per share. */
final class SharedIntake {
    /**
     * 25 MiB, i.e. 26,214,400 bytes; a copy that exceeds it is discarded and reported as error
     * too_big.
     */
    private static final long MAX_BYTES = 25L * 1024 * 1024;
    /**
     * Holds at most one result; a later accept overwrites one that was never taken.
     */
    private static JSObject pending;

    private SharedIntake() {}

    /** Pulls the waiting intake (consumed once). */
    static synchronized JSObject take() {
        JSObject out = pending;
        pending = null;
        return out;
    }

    /** Inspects the intent; stores a file (EXTRA_STREAM) or text (EXTRA_TEXT). True if it was
     *  a share intent and was consumed. */
    static synchronized boolean accept(android.app.Activity activity, android.content.Intent intent) {
        if (intent == null || intent.getAction() == null) return false;
        String action = intent.getAction();
        android.net.Uri stream = null;
        String text = null;
        if (android.content.Intent.ACTION_SEND.equals(action)) {
            // For SEND a stream wins; the text extra is read only when no stream is attached.
            stream = intent.getParcelableExtra(android.content.Intent.EXTRA_STREAM);
            if (stream == null) text = intent.getStringExtra(android.content.Intent.EXTRA_TEXT);
        } else if (android.content.Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            java.util.ArrayList<android.net.Uri> streams =
                intent.getParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM);
            if (streams != null && !streams.isEmpty()) stream = streams.get(0); // one per intake
        } else if (android.content.Intent.ACTION_VIEW.equals(action) && intent.getData() != null
                   && !"nabzbazaar".equals(intent.getData().getScheme())) {
            // Content opened via VIEW, other than the app's own scheme.
            stream = intent.getData();
        } else return false;

        // Rejected URIs return false without touching pending, so any earlier untaken intake
        // survives.
        if (stream != null && !isExternalContent(activity, stream)) return false;

        JSObject out = new JSObject();
        if (stream != null) {
            try {
                String name = displayName(activity, stream);
                String mime = activity.getContentResolver().getType(stream);
                if (mime == null) mime = intent.getType();
                java.io.File dir = new java.io.File(activity.getCacheDir(), "shared");
                // Keep only the newest intake.
                java.io.File[] old = dir.listFiles();
                if (old != null) for (java.io.File f : old) f.delete();
                dir.mkdirs();
                // Timestamp prefix plus the name with separators, reserved characters and
                // whitespace runs collapsed to one underscore, e.g. "my file:1.pdf" becomes
                // "<millis>-my_file_1.pdf".
                java.io.File dst = new java.io.File(dir, System.currentTimeMillis() + "-"
                    + name.replaceAll("[\\\\/:*?\"<>|\\s]+", "_"));
                long size = 0;
                try (java.io.InputStream in = activity.getContentResolver().openInputStream(stream);
                     java.io.OutputStream fo = new java.io.FileOutputStream(dst)) {
                    // A null stream ends the call without setting pending.
                    if (in == null) return false;
                    byte[] buf = new byte[65536];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        size += n;
                        // The chunk that crosses the limit is counted but not written; the partial
                        // file is deleted after the streams close.
                        if (size > MAX_BYTES) { out.put("error", "too_big"); break; }
                        fo.write(buf, 0, n);
                    }
                }
                if (out.has("error")) { dst.delete(); }
                else {
                    out.put("path", dst.getAbsolutePath());
                    out.put("name", name);
                    out.put("mime", mime == null ? "" : mime);
                    out.put("size", size);
                }
            } catch (Exception e) {
                // Any provider or I/O failure still stores a result carrying only error
                // read_failed, and accept returns true.
                out.put("error", "read_failed");
            }
        } else {
            if (text == null || text.trim().isEmpty()) return false;
            // Text longer than 20,000 characters is cut to its first 20,000.
            out.put("text", text.length() > 20000 ? text.substring(0, 20000) : text);
        }
        pending = out;
        return true;
    }

    /** Only content:// URIs served by another app's provider are read; file:// and this
     *  app's own providers are not. */
    private static boolean isExternalContent(android.app.Activity a, android.net.Uri uri) {
        if (!android.content.ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) return false;
        String authority = uri.getAuthority();
        if (authority == null || authority.isEmpty()) return false;
        android.content.pm.ProviderInfo info =
            a.getPackageManager().resolveContentProvider(authority, 0);
        // An authority that resolves to no provider counts as external; only providers owned by
        // this package are refused.
        return info == null || !a.getPackageName().equals(info.packageName);
    }

    private static String displayName(android.app.Activity a, android.net.Uri uri) {
        String name = null;
        try (android.database.Cursor c = a.getContentResolver().query(
                uri, new String[]{android.provider.OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst()) name = c.getString(0);
        } catch (Exception ignored) {}
        // Name falls back from the provider's DISPLAY_NAME to the URI's last path segment, then to
        // "shared".
        if (name == null || name.isEmpty()) name = uri.getLastPathSegment();
        return name == null || name.isEmpty() ? "shared" : name;
    }
}
