/*
 * Stand-in for the price site that WidgetRefresh calls (the real one can't be reached here).
 * A small working server on 127.0.0.1 for its two endpoints, serving the data file given:
 *   POST /nabzapi.php?action=app_widget  X-Nabz-Token, body {"names":[...]}: 401 for a token
 *        that is not in the file's "tokens"; else the file's "items" for the names asked for,
 *        with its "index", "filtered" and "locked".
 *   GET  /currency_api.php  {"currencies": the file's "currencies"}, USD in rials.
 * Start: java stubs/price-server/PriceServer.java 8099 stubs/price-server/prices.json
 */
package priceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PriceServer {
    /** One line a request: method, path, token and body, as the log prints them. */
    public static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<>());

    private PriceServer() {}

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("price server on http://127.0.0.1:" + args[0]);
    }

    @SuppressWarnings("unchecked")
    public static HttpServer start(int port, Path dataFile) throws IOException {
        Map<String, Object> data = (Map<String, Object>) new Json(Files.readString(dataFile)).value();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/nabzapi.php", ex -> {
            String token = ex.getRequestHeaders().getFirst("X-Nabz-Token");
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            log(ex, token + " " + body);
            if (!"POST".equals(ex.getRequestMethod())
                    || !"action=app_widget".equals(ex.getRequestURI().getQuery())) {
                send(ex, 404, "{}");
            } else if (token == null || !((List<Object>) data.get("tokens")).contains(token)) {
                send(ex, 401, "{\"success\":false}");
            } else {
                Map<String, Object> all = (Map<String, Object>) data.get("items");
                Map<String, Object> items = new LinkedHashMap<>();
                Object names = ((Map<String, Object>) new Json(body).value()).get("names");
                for (Object n : (List<Object>) names) if (all.containsKey(n)) items.put((String) n, all.get(n));
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("success", true);
                out.put("items", items);
                out.put("index", data.get("index"));
                out.put("filtered", data.get("filtered"));
                out.put("locked", data.get("locked"));
                send(ex, 200, Json.write(out));
            }
        });
        server.createContext("/currency_api.php", ex -> {
            log(ex, "");
            send(ex, 200, Json.write(Map.of("currencies", data.get("currencies"))));
        });
        server.start();
        return server;
    }

    private static void log(HttpExchange ex, String detail) {
        String line = ex.getRequestMethod() + " " + ex.getRequestURI() + " " + detail;
        REQUESTS.add(line);
        System.out.println("price server: " + line);
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    /** Just enough JSON for the data file and the request body: objects, arrays, strings,
     *  numbers, true, false and null. */
    static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                while (skip() != '}') {
                    String k = (String) value();
                    skip();
                    i++; // ':'
                    m.put(k, value());
                    if (skip() == ',') i++;
                }
                i++;
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                while (skip() != ']') {
                    l.add(value());
                    if (skip() == ',') i++;
                }
                i++;
                return l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch == '\\') {
                        ch = s.charAt(++i);
                        // Escapes other than u, n and t keep only the letter, so \r, \b and \f
                        // become r, b and f rather than the control characters JSON defines.
                        if (ch == 'u') { ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16); i += 4; }
                        else if (ch == 'n') ch = '\n';
                        else if (ch == 't') ch = '\t';
                    }
                    b.append(ch);
                }
                i++;
                return b.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \n\r\t".indexOf(s.charAt(i)) < 0) i++;
            String word = s.substring(start, i);
            if (word.equals("null")) return null;
            if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
            // Every number becomes a Double, unlike JSON's own integers, so an index of 42 in the
            // data file is sent back by write as 42.0.
            return Double.valueOf(word);
        }

        private char skip() {
            while (Character.isWhitespace(s.charAt(i))) i++;
            return s.charAt(i);
        }

        static String write(Object v) {
            if (v instanceof Map) {
                StringBuilder b = new StringBuilder("{");
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
                    b.append(b.length() > 1 ? "," : "").append(write(e.getKey())).append(':').append(write(e.getValue()));
                return b.append('}').toString();
            }
            if (v instanceof List) {
                StringBuilder b = new StringBuilder("[");
                for (Object o : (List<?>) v) b.append(b.length() > 1 ? "," : "").append(write(o));
                return b.append(']').toString();
            }
            if (v instanceof String) {
                StringBuilder b = new StringBuilder("\"");
                for (char c : ((String) v).toCharArray())
                    b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
                return b.append('"').toString();
            }
            return String.valueOf(v);
        }
    }
}
