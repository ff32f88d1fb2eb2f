/*
 * A small stand-in for the shop's server, which can't be had here, written for this app's tests
 * and its start command. It answers only what the app calls (<root>/api/v1/<path>), reads
 * what the app sends and computes each reply from
 * stubs/shop-data.json and from what earlier requests stored in memory (users, tokens, orders,
 * wishlists, payment screenshots). It also draws the pictures it names: /media/<name>.png is a
 * solid-colour PNG. Runs on the JDK's HttpServer, bound to 127.0.0.1; JSON is org.json.
 */

package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShopServer {

    /** Ends a request with an HTTP error and a JSON body the app reads (message, errors). */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final JSONObject body;
        Fail(int code, JSONObject body) { super(body.optString("message"), null, false, false); this.code = code; this.body = body; }
    }

    /** A JSONObject whose put does not throw (Android's org.json declares a checked JSONException). */
    private static final class Json extends JSONObject {
        @Override public Json put(String k, Object v) { try { super.put(k, v); } catch (JSONException e) { throw new IllegalArgumentException(e); } return this; }
        @Override public Json put(String k, int v) { return put(k, (Object) v); }
        @Override public Json put(String k, long v) { return put(k, (Object) v); }
        @Override public Json put(String k, boolean v) { return put(k, (Object) v); }
    }

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm:ssXXX");
    private static final long DAY = 86_400_000L, HOUR = 3_600_000L;
    private static final Pattern PHONE = Pattern.compile("9[678]\\d{8}");
    private static final Set<String> STOP_WORDS = new HashSet<>(Arrays.asList(
            "the", "and", "for", "you", "have", "any", "show", "want", "need", "with", "something",
            "what", "whats", "what's", "please", "can", "some", "under", "below", "bust", "waist", "size", "rs"));

    private final HttpServer http;
    private final JSONObject data;
    private final ZoneId zone;
    private final Random random = new Random();
    private final Map<String, String> mediaColours = new HashMap<>();
    private final Map<String, byte[]> pngs = new HashMap<>();
    // In-memory state, per server instance.
    private final Map<String, Json> users = new LinkedHashMap<>();      // id -> user
    private final Map<String, String> passwords = new HashMap<>();            // id -> password
    private final Map<String, String> tokens = new HashMap<>();               // token -> user id
    private final Map<String, Set<Integer>> wishlists = new HashMap<>();      // user id -> product ids
    private final Map<String, Json> orders = new LinkedHashMap<>();     // number -> order
    private final Map<String, String> orderOwners = new HashMap<>();          // number -> user id
    private final Map<String, List<byte[]>> proofs = new HashMap<>();         // number -> screenshots
    private final Map<Integer, Integer> sold = new HashMap<>();               // product id -> units
    private int appVersionCode;
    private String appVersionName;
    private long saleStart, saleEnd;

    private ShopServer(int port, JSONObject data) throws IOException {
        this.data = data;
        JSONObject shop = data.optJSONObject("shop");
        zone = ZoneId.of(shop.optString("timezone", "UTC"));
        JSONObject app = data.optJSONObject("app");
        appVersionCode = app.optInt("versionCode");
        appVersionName = app.optString("versionName");
        JSONObject sale = data.optJSONObject("sale");
        if (sale != null) setSaleHours(sale.optDouble("starts_in_hours"), sale.optDouble("ends_in_hours"));
        JSONObject media = data.optJSONObject("media");
        for (Iterator<String> it = media == null ? Collections.emptyIterator() : media.keys(); it.hasNext(); ) {
            String k = it.next();
            mediaColours.put(k, media.optString(k));
        }
        for (JSONObject p : products()) {
            JSONArray colors = p.optJSONArray("colors");
            for (int i = 0; i < imageCount(p); i++) {
                Color c = Color.decode(colors.optJSONObject(i % colors.length()).optString("hex"));
                if (i >= colors.length()) c = c.darker();
                mediaColours.put(p.optString("slug") + "-" + (i + 1), String.format("#%06X", c.getRGB() & 0xFFFFFF));
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    // ---------------------------------------------------------------- public API

    /** Starts a server on 127.0.0.1; port 0 takes a free port. Data: -Dshop.data or stubs/shop-data.json. */
    public static ShopServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        try {
            String path = System.getProperty("shop.data", "stubs/shop-data.json");
            return new ShopServer(port, new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot start the stand-in shop server: " + e, e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String root() { return "http://127.0.0.1:" + port(); }

    /** The version the info endpoint reports; the data file's versionName is kept. */
    public synchronized void setAppVersion(int code) { appVersionCode = code; }

    public synchronized void setAppVersion(int code, String name) { appVersionCode = code; appVersionName = name; }

    /** Moves the sale window relative to now, e.g. (-1, 72) is live, (24, 96) is coming. */
    public synchronized void setSaleHours(double startsInHours, double endsInHours) {
        saleStart = System.currentTimeMillis() + (long) (startsInHours * HOUR);
        saleEnd = System.currentTimeMillis() + (long) (endsInHours * HOUR);
    }

    /** The payment screenshots uploaded for an order, oldest first. */
    public synchronized List<byte[]> proofs(String orderNumber) {
        return new ArrayList<>(proofs.getOrDefault(orderNumber, Collections.emptyList()));
    }

    public static void main(String[] args) throws InterruptedException {
        ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.root());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- dispatch

    private synchronized void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JSONObject reply;
        try {
            String raw = ex.getRequestURI().getRawPath();
            if (raw.startsWith("/media/")) { serveMedia(ex, decode(raw.substring(7))); return; }
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String me = signedIn(ex);
            if (raw.startsWith("/api/v1/")) {
                List<String> segments = new ArrayList<>();
                for (String part : raw.substring(8).split("/")) if (!part.isEmpty()) segments.add(decode(part));
                boolean post = ex.getRequestMethod().equals("POST");
                if (!post && !ex.getRequestMethod().equals("GET")) throw fail(405, "Method not allowed.");
                String head = segments.isEmpty() ? "" : segments.get(0);
                switch (head) {
                    case "home": case "pages": case "journal": case "updates": case "info":
                        reply = content(segments, q); break;
                    case "products": reply = catalogue(segments, q, me); break;
                    case "bag": case "checkout": case "orders": reply = ordering(ex, segments, me); break;
                    case "auth": case "me": case "wishlist": reply = account(ex, segments, me); break;
                    case "hoy": reply = assistant(body(ex).optString("q", "")); break;
                    default: throw fail(404, "Not found.");
                }
            } else {
                throw fail(404, "Not found.");
            }
        } catch (Fail f) {
            code = f.code;
            reply = f.body;
        } catch (Exception e) {
            code = 500;
            reply = new Json().put("message", "Stand-in server error: " + e);
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    // ---------------------------------------------------------------- home, pages, journal, updates, info

    private JSONObject content(List<String> segments, Map<String, String> q) {
        switch (segments.get(0)) {
            case "home": {
                Json home = new Json();
                JSONObject sale = saleJson();
                if (sale != null) home.put("sale", sale);
                JSONArray cats = new JSONArray();
                for (JSONObject c : list(data.optJSONArray("categories"))) {
                    long n = products().stream().filter(p -> p.optString("category").equals(c.optString("slug"))).count();
                    cats.put(new Json().put("slug", c.optString("slug")).put("name", c.optString("name")).put("count", n));
                }
                home.put("categories", cats);
                home.put("new_arrivals", cards(sorted(filter(this::isNew), "newest"), 8));
                home.put("on_sale", cards(sorted(filter(p -> price(p)[1] > 0), "popular"), 8));
                home.put("journal", articleCards(null, 3));
                JSONObject shop = data.optJSONObject("shop");
                home.put("shop", new Json().put("advance_default", shop.optInt("advance_default")));
                return home;
            }
            case "pages": {
                JSONObject page = segments.size() == 2 ? data.optJSONObject("pages").optJSONObject(segments.get(1)) : null;
                if (page == null) throw fail(404, "This page is no longer available.");
                JSONArray blocks = new JSONArray();
                for (JSONObject b : list(page.optJSONArray("blocks"))) {
                    if (b.optString("type").equals("size_chart")) {
                        blocks.put(row(true, "Size", "Bust", "Waist", "Hip"));
                        for (JSONObject r : list(data.optJSONArray("size_chart")))
                            blocks.put(row(false, r.optString("size"), r.opt("bust") + " in", r.opt("waist") + " in", r.opt("hip") + " in"));
                    } else if (b.optString("type").equals("zone_fees")) {
                        blocks.put(row(true, "Area", "Fee", "Free over", "Time"));
                        JSONObject zones = data.optJSONObject("zones");
                        for (String z : keys(zones)) {
                            JSONObject zoneInfo = zones.optJSONObject(z);
                            blocks.put(row(false, zoneInfo.optString("name"), zoneInfo.isNull("fee") ? "On call" : rupees(zoneInfo.optInt("fee")),
                                    zoneInfo.isNull("free_over") ? "-" : rupees(zoneInfo.optInt("free_over")), zoneInfo.optString("days")));
                        }
                    } else {
                        blocks.put(expand(b));
                    }
                }
                return new Json().put("page", new Json().put("slug", segments.get(1)).put("title", page.optString("title"))
                        .put("intro", page.optString("intro")).put("blocks", blocks));
            }
            case "journal": {
                if (segments.size() == 1) return new Json().put("articles", articleCards(null, 100));
                JSONObject a = list(data.optJSONArray("journal")).stream().filter(j -> j.optString("slug").equals(segments.get(1)))
                        .findFirst().orElseThrow(() -> fail(404, "This story is no longer available."));
                Json article = articleCard(a).put("blocks", expand(a.optJSONArray("blocks")))
                        .put("faq", a.optJSONArray("faq") == null ? new JSONArray() : a.optJSONArray("faq"))
                        .put("share_url", root() + "/journal/" + a.optString("slug"));
                if (a.has("video")) article.put("video", expand(a.optJSONObject("video")));
                return new Json().put("article", article).put("more", articleCards(a.optString("slug"), 2));
            }
            case "updates": {
                int after = parseInt(q.get("after"), 0);
                List<JSONObject> ups = list(data.optJSONArray("updates")).stream().filter(u -> u.optInt("id") > after)
                        .sorted(Comparator.comparingInt((JSONObject u) -> u.optInt("id")).reversed()).collect(Collectors.toList());
                JSONArray out = new JSONArray();
                for (JSONObject u : ups) out.put(update(u));
                return new Json().put("updates", out);
            }
            default: // info
                return new Json().put("app", new Json().put("versionCode", appVersionCode).put("versionName", appVersionName)
                        .put("notes", data.optJSONObject("app").optString("notes")).put("file", data.optJSONObject("app").optString("file")));
        }
    }

    private JSONObject update(JSONObject u) {
        Json out = new Json().put("id", u.optInt("id")).put("kind", u.optString("kind"));
        String title = u.optString("title"), body = u.optString("body"), image = u.optString("image", null), url = null;
        if (u.has("product")) {
            JSONObject p = product(u.optString("product"));
            image = media(p.optString("slug") + "-1");
            url = root() + "/products/" + p.optString("slug");
        } else if (u.optBoolean("sale") && data.has("sale")) {
            JSONObject sale = data.optJSONObject("sale");
            boolean live = saleLive();
            title = sale.optString("name") + (live ? " is on" : " is coming");
            body = sale.optInt("percent") + "% off " + sale.optString("headline") + (live ? ", until " : ", from ")
                    + day(live ? saleEnd : saleStart) + ".";
            image = media(filter(p -> p.optBoolean("in_sale")).get(0).optString("slug") + "-1");
            url = root() + "/sale";
        }
        return out.put("title", title).put("body", body).put("image", image == null ? JSONObject.NULL : expand(image))
                .put("url", url == null ? JSONObject.NULL : url);
    }

    // ---------------------------------------------------------------- products

    private JSONObject catalogue(List<String> segments, Map<String, String> q, String me) {
        if (segments.size() == 2) {
            JSONObject p = product(segments.get(1));
            List<JSONObject> related = new ArrayList<>(sorted(filter(o -> o != p && o.optString("category").equals(p.optString("category"))), "popular"));
            related.addAll(sorted(filter(o -> o != p && !o.optString("category").equals(p.optString("category"))), "popular"));
            return new Json().put("product", full(p, me)).put("related", cards(related, 4));
        }
        if (segments.size() != 1) throw fail(404, "Not found.");
        String category = q.get("category"), collection = q.get("collection"), size = q.get("size");
        String[] words = q.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<JSONObject> found = filter(p -> {
            if (category != null && !p.optString("category").equals(category)) return false;
            if ("sale".equals(collection) && price(p)[1] == 0) return false;
            if ("new-arrivals".equals(collection) && !isNew(p)) return false;
            if (collection != null && !collection.equals("sale") && !collection.equals("new-arrivals")) return false;
            if (size != null && list(p.optJSONArray("sizes")).stream().noneMatch(z -> z.optBoolean("available") && z.optString("size").equalsIgnoreCase(size))) return false;
            String text = (p.optString("name") + " " + p.optString("description")).toLowerCase(Locale.ROOT);
            for (String w : words) if (!w.isEmpty() && !text.contains(w)) return false;
            return true;
        });
        List<JSONObject> out = sorted(found, q.getOrDefault("sort", "newest"));
        return new Json().put("products", cards(out, 100));
    }

    // ---------------------------------------------------------------- bag quote, checkout, orders

    private JSONObject ordering(HttpExchange ex, List<String> segments, String me) throws IOException {
        String head = segments.get(0);
        boolean post = ex.getRequestMethod().equals("POST");
        if ((head.equals("bag") || head.equals("checkout")) && !post) throw fail(405, "Use POST.");
        if (head.equals("bag") && segments.size() == 2 && segments.get(1).equals("quote")) {
            JSONObject b = body(ex);
            String z = b.isNull("zone") ? null : b.optString("zone");
            if (z != null && !data.optJSONObject("zones").has(z)) throw invalid(new Json().put("zone", msgs("Please choose a delivery area.")));
            return quote(b.optJSONArray("items"), z);
        }
        if (head.equals("checkout") && segments.size() == 1) return new Json().put("order", checkout(body(ex), me));
        if (head.equals("orders") && segments.size() >= 3) {
            Json order = orders.get(segments.get(1));
            if (order == null || !order.optString("token").equals(segments.get(2)))
                throw fail(404, "We couldn't find that order. Please check the link.");
            if (segments.size() == 3 && ex.getRequestMethod().equals("GET")) return new Json().put("order", order);
            if (segments.size() == 4 && segments.get(3).equals("payment") && ex.getRequestMethod().equals("POST")) {
                byte[] proof = multipart(ex).get("proof");
                if (proof == null || proof.length == 0) throw invalid(new Json().put("proof", msgs("Please attach the payment screenshot.")));
                if (order.optString("status").equals("cancelled")) throw fail(422, "This order was cancelled.");
                proofs.computeIfAbsent(order.optString("number"), k -> new ArrayList<>()).add(proof);
                if (!order.optString("payment_status").equals("paid"))
                    order.put("payment_status", "submitted").put("payment_status_label", "Screenshot received, checking");
                return new Json().put("order", order)
                        .put("message", "Thank you! We received your screenshot for " + order.optString("number") + " and will confirm it on WhatsApp.");
            }
        }
        throw fail(404, "Not found.");
    }

    /** Prices the bag: lines for what can be sold, notes for what can't, fees for every zone. */
    private Json quote(JSONArray items, String z) {
        JSONArray lines = new JSONArray(), notes = new JSONArray();
        int subtotal = 0;
        for (JSONObject it : items == null ? Collections.<JSONObject>emptyList() : list(items)) {
            JSONObject p = products().stream().filter(o -> o.optInt("id") == it.optInt("id")).findFirst().orElse(null);
            if (p == null) { notes.put("One piece in your bag is no longer in the shop. Please remove it."); continue; }
            String size = it.optString("size");
            JSONObject sz = list(p.optJSONArray("sizes")).stream().filter(o -> o.optString("size").equalsIgnoreCase(size)).findFirst().orElse(null);
            if (sz == null || !sz.optBoolean("available")) {
                notes.put(p.optString("name") + (sz == null ? " has no size " + size : " in size " + size + " is sold out now")
                        + ". Please remove it or choose another size.");
                continue;
            }
            int qty = Math.max(1, Math.min(10, it.optInt("qty", 1))), unit = price(p)[0];
            subtotal += unit * qty;
            lines.put(new Json().put("id", p.optInt("id")).put("slug", p.optString("slug")).put("image", media(p.optString("slug") + "-1"))
                    .put("name", p.optString("name")).put("size", sz.optString("size")).put("qty", qty).put("price", unit).put("line", unit * qty));
        }
        if (items == null || items.length() == 0) notes.put("Your bag is empty.");
        Json fees = new Json();
        JSONObject zones = data.optJSONObject("zones");
        for (String k : keys(zones)) fees.put(k, fee(zones.optJSONObject(k), subtotal));
        Object fee = z == null ? JSONObject.NULL : fees.opt(z);
        int total = subtotal + (fee == JSONObject.NULL ? 0 : (Integer) fee);
        Json advance = new Json();
        for (int pct : ints(data.optJSONObject("shop").optJSONArray("advance_options"))) advance.put(String.valueOf(pct), Math.round(total * pct / 100.0));
        return new Json().put("lines", lines).put("subtotal", subtotal).put("zone", z == null ? JSONObject.NULL : z)
                .put("delivery_fee", fee).put("total", total).put("advance", advance).put("fees", fees).put("notes", notes);
    }

    private Json checkout(JSONObject b, String me) {
        Json errors = new Json();
        String name = b.optString("name").trim(), phone = phone(b.optString("phone")), wa = phone(b.optString("whatsapp"));
        String z = b.optString("zone"), city = b.optString("city").trim(), address = b.optString("address").trim();
        String pay = b.optString("payment");
        JSONArray options = data.optJSONObject("shop").optJSONArray("advance_options");
        JSONObject quote = quote(b.optJSONArray("items"), data.optJSONObject("zones").has(z) ? z : null);
        if (quote.optJSONArray("lines").length() == 0 || quote.optJSONArray("notes").length() > 0)
            errors.put("items", msgs(quote.optJSONArray("notes").length() > 0 ? quote.optJSONArray("notes").optString(0) : "Your bag is empty."));
        if (name.length() < 2) errors.put("name", msgs("Please write your full name."));
        if (!PHONE.matcher(phone).matches()) errors.put("phone", msgs("Please enter a valid 10-digit Nepali mobile number (98XXXXXXXX)."));
        if (!wa.isEmpty() && !PHONE.matcher(wa).matches()) errors.put("whatsapp", msgs("Please enter your WhatsApp number as 10 digits (98XXXXXXXX)."));
        if (!data.optJSONObject("zones").has(z)) errors.put("zone", msgs("Please choose a delivery area."));
        if (city.isEmpty()) errors.put("city", msgs("Please write your city or town."));
        if (address.length() < 4) errors.put("address", msgs("Please write your full address so the courier can find you."));
        if (!pay.equals("cod") && !pay.equals("qr")) errors.put("payment", msgs("Please choose how you'd like to pay."));
        int advance = b.optInt("advance", data.optJSONObject("shop").optInt("advance_default"));
        if (pay.equals("cod") && !ints(options).contains(advance)) errors.put("advance", msgs("Please choose an advance of " + join(options) + "."));
        if (errors.length() > 0) throw invalid(errors);

        String number = data.optJSONObject("shop").optString("order_prefix") + (1001 + orders.size());
        int total = quote.optInt("total"), payNow = pay.equals("cod") ? quote.optJSONObject("advance").optInt(String.valueOf(advance)) : total;
        JSONArray items = new JSONArray(), qr = new JSONArray();
        for (JSONObject l : list(quote.optJSONArray("lines"))) {
            items.put(new Json().put("id", l.optInt("id")).put("slug", l.optString("slug")).put("image", l.optString("image"))
                    .put("name", l.optString("name")).put("size", l.optString("size")).put("qty", l.optInt("qty")).put("price", l.optInt("price")));
            sold.merge(l.optInt("id"), l.optInt("qty"), Integer::sum);
        }
        for (JSONObject t : list(data.optJSONArray("qr"))) qr.put(expand(t));
        String shopWa = data.optJSONObject("shop").optString("whatsapp");
        Json order = new Json().put("number", number).put("token", hex(12))
                .put("placed_at", ISO.format(Instant.now().atZone(zone)))
                .put("status", "placed").put("status_label", "Order placed")
                .put("steps", new JSONArray(Arrays.asList("placed", "confirmed", "packed", "shipped", "delivered")))
                .put("name", name).put("phone", phone)
                .put("city", city).put("address", address).put("zone", z)
                .put("note", b.optString("note").trim())
                .put("payment_method", pay).put("payment_label", pay.equals("cod") ? "Cash on Delivery" : "Full payment by QR")
                .put("payment_status", "pending").put("payment_status_label", "Awaiting payment")
                .put("advance_percent", pay.equals("cod") ? advance : 100).put("pay_now", payNow)
                .put("qr", qr).put("items", items).put("subtotal", quote.optInt("subtotal"))
                .put("delivery_fee", quote.opt("delivery_fee")).put("total", total)
                // "Message us about this order" opens this: the shop's WhatsApp with the order number.
                .put("whatsapp", "https://wa.me/" + shopWa + "?text=" + java.net.URLEncoder.encode("Namaste! About my order " + number, StandardCharsets.UTF_8).replace("+", "%20"));
        orders.put(number, order);
        if (me != null) {
            orderOwners.put(number, me);
            Json user = users.get(me);
            if (user.optString("city").isEmpty()) user.put("city", city);
            if (user.optString("address").isEmpty()) user.put("address", address);
        }
        return order;
    }

    // ---------------------------------------------------------------- accounts and wishlist

    private JSONObject account(HttpExchange ex, List<String> segments, String me) throws IOException {
        String path = String.join("/", segments);
        boolean post = ex.getRequestMethod().equals("POST");
        if (path.equals("auth/register") && post) {
            JSONObject b = body(ex);
            Json errors = new Json();
            String name = b.optString("name").trim(), phone = phone(b.optString("phone")), email = b.optString("email").trim().toLowerCase(Locale.ROOT);
            String password = b.optString("password");
            if (name.length() < 2) errors.put("name", msgs("Please write your full name."));
            if (!PHONE.matcher(phone).matches()) errors.put("phone", msgs("Please enter a valid 10-digit mobile number (98XXXXXXXX)."));
            else if (findUser(phone) != null) errors.put("phone", msgs("An account with this phone already exists. Please sign in."));
            if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.put("email", msgs("Please enter a valid email, or leave it empty."));
            else if (!email.isEmpty() && findUser(email) != null) errors.put("email", msgs("An account with this email already exists."));
            if (password.length() < 8) errors.put("password", msgs("Please use a password of at least 8 characters."));
            if (errors.length() > 0) throw invalid(errors);
            String id = String.valueOf(users.size() + 1);
            users.put(id, new Json().put("id", Integer.parseInt(id)).put("name", name).put("phone", phone)
                    .put("email", email.isEmpty() ? JSONObject.NULL : email).put("avatar", b.optString("avatar", "dress"))
                    .put("city", "").put("address", ""));
            passwords.put(id, password);
            return session(id, "Welcome, " + name.split(" ")[0] + "! Your account is ready.");
        }
        if (path.equals("auth/login") && post) {
            JSONObject b = body(ex);
            String login = b.optString("login").trim();
            String id = findUser(login.contains("@") ? login.toLowerCase(Locale.ROOT) : phone(login));
            if (login.isEmpty() || id == null) throw invalid(new Json().put("login", msgs("No account has that phone or email.")));
            if (!b.optString("password").equals(passwords.get(id)))
                throw invalid(new Json().put("password", msgs("That password is not right. Please try again.")));
            return session(id, "Welcome back, " + users.get(id).optString("name").split(" ")[0] + ".");
        }
        if (me == null) throw fail(401, "Please sign in again.");
        Json user = users.get(me);
        if (path.equals("auth/logout") && post) {
            tokens.remove(bearer(ex));
            return new Json().put("message", "Signed out.");
        }
        if (path.equals("me") && !post) {
            JSONArray mine = new JSONArray();
            List<String> numbers = new ArrayList<>(orders.keySet());
            Collections.reverse(numbers);
            for (String n : numbers) if (me.equals(orderOwners.get(n))) mine.put(orders.get(n));
            List<JSONObject> saved = filter(p -> wishlists.getOrDefault(me, Collections.emptySet()).contains(p.optInt("id")));
            return new Json().put("user", user).put("orders", mine).put("wishlist", cards(saved, 100));
        }
        if (path.equals("me/avatar") && post) {
            String avatar = body(ex).optString("avatar");
            if (!avatar.matches("[a-z]+")) throw invalid(new Json().put("avatar", msgs("Please choose one of the looks.")));
            user.put("avatar", avatar);
            return new Json().put("user", user).put("message", "Your avatar is updated.");
        }
        if (path.equals("me/password") && post) {
            JSONObject b = body(ex);
            if (!b.optString("current_password").equals(passwords.get(me)))
                throw invalid(new Json().put("current_password", msgs("Your current password is not right.")));
            if (b.optString("password").length() < 8) throw invalid(new Json().put("password", msgs("Please use at least 8 characters.")));
            passwords.put(me, b.optString("password"));
            return new Json().put("message", "Your password is changed.");
        }
        if (segments.get(0).equals("wishlist") && segments.size() == 2 && post) {
            int id = product(segments.get(1)).optInt("id");
            Set<Integer> set = wishlists.computeIfAbsent(me, k -> new LinkedHashSet<>());
            boolean saved = set.add(id) || !set.remove(id);
            return new Json().put("saved", saved).put("message", saved ? "Saved to your pieces." : "Removed from your saved pieces.");
        }
        throw fail(404, "Not found.");
    }

    private Json session(String userId, String message) {
        String token = hex(24);
        tokens.put(token, userId);
        return new Json().put("token", token).put("user", users.get(userId)).put("message", message);
    }

    private String findUser(String login) {
        for (JSONObject u : users.values())
            if (u.optString("phone").equals(login) || (!u.isNull("email") && u.optString("email").equals(login))) return String.valueOf(u.optInt("id"));
        return null;
    }

    // ---------------------------------------------------------------- the chat assistant

    /** A plain stand-in: matches the words of q against the catalogue and the shop's data. */
    private Json assistant(String q) {
        String lq = q.toLowerCase(Locale.ROOT).trim();
        Json reply = new Json();
        JSONArray links = new JSONArray(), chips = new JSONArray();
        JSONObject shop = data.optJSONObject("shop"), zones = data.optJSONObject("zones"), sale = saleJson();
        List<JSONObject> items = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        String size = sizeIn(lq);
        Matcher under = Pattern.compile("(?:under|below|less than|within|upto|up to)\\s*(?:rs\\.?|npr)?\\s*([\\d,]+)").matcher(lq);
        int max = under.find() ? parseInt(under.group(1).replace(",", ""), Integer.MAX_VALUE) : Integer.MAX_VALUE;

        if (lq.isEmpty()) {
            text.append("Namaste! I'm the shop's assistant. We have ").append(filter(this::inStock).size()).append(" pieces in stock in ")
                    .append(list(data.optJSONArray("categories")).stream().map(c -> c.optString("name")).collect(Collectors.joining(", "))).append(".");
            if (sale != null) text.append(" ").append(saleSentence(sale));
            text.append(" Tell me what you're looking for, your budget or your bust size.");
            items = sorted(filter(p -> isNew(p) && inStock(p)), "newest");
            for (JSONObject c : list(data.optJSONArray("categories"))) chips.put(c.optString("name"));
            chips.put("Find my size");
        } else if (has(lq, "pay", "esewa", "khalti", "qr\\b", "advance", "cod\\b", "cash")) {
            text.append("You can pay in two ways. Cash on Delivery: pay an advance of ").append(join(data.optJSONObject("shop").optJSONArray("advance_options")))
                    .append(" by QR, and the rest to the courier. Or pay the full amount by QR (")
                    .append(list(data.optJSONArray("qr")).stream().map(t -> t.optString("name")).collect(Collectors.joining(", ")))
                    .append("). After ordering, upload your payment screenshot on the order page.");
            links.put(link("Open my bag", "screen:bag"));
            chips.put("Delivery fees").put("What's new?");
        } else if (has(lq, "deliver", "shipping", "courier", "fees?\\b")) {
            text.append("Delivery: ");
            List<String> parts = new ArrayList<>();
            for (String k : keys(zones)) {
                JSONObject zoneInfo = zones.optJSONObject(k);
                parts.add(zoneInfo.optString("name") + " " + (zoneInfo.isNull("fee") ? "confirmed on call" : rupees(zoneInfo.optInt("fee")))
                        + (zoneInfo.isNull("free_over") ? "" : ", free over " + rupees(zoneInfo.optInt("free_over"))) + " (" + zoneInfo.optString("days") + ")");
            }
            text.append(String.join("; ", parts)).append(". Size exchange within ").append(shop.optInt("exchange_days")).append(" days, unworn with tags.");
            chips.put("How do I pay?").put("What's new?");
        } else if (has(lq, "contact", "team\\b", "call\\b", "whatsapp", "talk", "human", "person")) {
            text.append("Our team replies ").append(shop.optString("hours").toLowerCase(Locale.ROOT)).append(". Message us on WhatsApp or call +977 ").append(shop.optString("phone")).append(".");
            links.put(link("WhatsApp us", "whatsapp:Namaste! I have a question.")).put(link("Call the shop", "call"));
        } else if (has(lq, "account", "password", "sign up", "register")) {
            text.append("Your account keeps your orders and saved pieces. You can change your password there too.");
            links.put(link("Open my account", "screen:account"));
        } else if (has(lq, "how (do|can|to|should) (i |we )?(place an )?order", "place an order")) {
            text.append("Add a piece to your bag, fill in your delivery details, choose Cash on Delivery or QR, and place the order. We call you to confirm, then pack it.");
            links.put(link("Open my bag", "screen:bag"));
            chips.put("How do I pay?").put("Delivery fees");
        } else {
            boolean saleAsked = has(lq, "sale\\b", "offers?\\b", "discount", "deals?\\b", "friday"), newAsked = has(lq, "new", "latest", "arrival", "just in");
            List<String> words = new ArrayList<>();
            for (String w : lq.split("[^a-z0-9-]+")) if (w.length() >= 3 && !STOP_WORDS.contains(w) && !w.matches("\\d+") && !isTopicWord(w)) words.add(w);
            Map<JSONObject, Integer> scores = new LinkedHashMap<>();
            for (JSONObject p : products()) scores.put(p, score(p, words));
            int cap = max;
            // A category named in full ("Kurta sets", "dresses") narrows the search to it.
            Set<String> named = list(data.optJSONArray("categories")).stream().filter(c -> lq.contains(c.optString("name").toLowerCase(Locale.ROOT)))
                    .map(c -> c.optString("slug")).collect(Collectors.toSet());
            items = sorted(filter(p -> inStock(p) && price(p)[0] <= cap && (named.isEmpty() || named.contains(p.optString("category")))
                    && (!saleAsked || price(p)[1] > 0) && (!newAsked || isNew(p)) && (words.isEmpty() || scores.get(p) > 0)
                    && (size == null || list(p.optJSONArray("sizes")).stream().anyMatch(z -> z.optBoolean("available") && z.optString("size").equalsIgnoreCase(size)))),
                    newAsked ? "newest" : "popular");
            items.sort(Comparator.comparingInt((JSONObject p) -> -scores.get(p)));
            if (size != null && has(lq, "bust", "waist")) text.append("From your measurements, size ").append(size).append(" should fit. ");
            if (saleAsked) text.append(sale == null ? "There is no sale on right now, but these pieces are marked down. " : saleSentence(sale) + " ");
            if (items.isEmpty()) {
                text.append("I couldn't find a piece in stock for \"").append(q).append("\" right now. Here is what's newest instead, or ask our team.");
                items = sorted(filter(this::inStock), "newest");
                links.put(link("Ask on WhatsApp", "whatsapp:Namaste! I'm looking for " + q));
            } else {
                text.append(newAsked ? "Just in" : items.size() == 1 ? "I found 1 piece" : "I found " + items.size() + " pieces")
                        .append(size != null ? " in size " + size : "").append(max < Integer.MAX_VALUE ? " under " + rupees(max) : "")
                        .append(": ").append(items.stream().limit(4).map(p -> p.optString("name") + " " + rupees(price(p)[0])).collect(Collectors.joining(", "))).append(".");
                links.put(link("Open my bag", "screen:bag"));
            }
            for (JSONObject c : list(data.optJSONArray("categories"))) if (!lq.contains(c.optString("name").toLowerCase(Locale.ROOT))) chips.put(c.optString("name"));
            chips.put(size == null ? "Find my size" : "How do I pay?");
        }
        JSONArray cards = new JSONArray();
        for (JSONObject p : items.subList(0, Math.min(4, items.size())))
            cards.put(new Json().put("img", media(p.optString("slug") + "-1")).put("title", p.optString("name"))
                    .put("price", rupees(price(p)[0])).put("slug", p.optString("slug")).put("product", card(p)));
        reply.put("text", text.toString().trim()).put("items", cards).put("links", links).put("chips", chips);
        if (size != null) reply.put("size", size);
        return reply;
    }

    private static boolean isTopicWord(String w) {
        return w.matches("sale|offers?|discounts?|deals?|black|friday|new|latest|arrivals?|just|pieces?|things?|clothes|looking|like");
    }

    /** A size named in q: "size M", "XL", "free size", or one computed from "bust 34" / "waist 28". */
    private String sizeIn(String lq) {
        String found = null;
        JSONArray chart = data.optJSONArray("size_chart");
        for (String measure : new String[]{"bust", "waist"}) {
            Matcher m = Pattern.compile(measure + "\\D{0,4}(\\d{2}(?:\\.\\d)?)").matcher(lq);
            if (!m.find()) continue;
            double inches = Double.parseDouble(m.group(1));
            int at = chart.length() - 1;
            for (int i = 0; i < chart.length(); i++) if (chart.optJSONObject(i).optDouble(measure) >= inches) { at = i; break; }
            if (found == null || indexOfSize(found) < at) found = chart.optJSONObject(at).optString("size");
        }
        if (found != null) return found;
        Matcher m = Pattern.compile("\\bsize\\s+(xxl|xl|xs|s|m|l|free)\\b|\\b(xxl|xl|xs)\\b|\\b(free) size\\b").matcher(lq);
        if (!m.find()) return null;
        String s = m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3);
        return s.equals("free") ? "Free" : s.toUpperCase(Locale.ROOT);
    }

    private int indexOfSize(String size) {
        JSONArray chart = data.optJSONArray("size_chart");
        for (int i = 0; i < chart.length(); i++) if (chart.optJSONObject(i).optString("size").equals(size)) return i;
        return -1;
    }

    private int score(JSONObject p, List<String> words) {
        int score = 0;
        String name = p.optString("name").toLowerCase(Locale.ROOT), cat = (p.optString("category") + " " + categoryName(p)).toLowerCase(Locale.ROOT);
        String colours = list(p.optJSONArray("colors")).stream().map(c -> c.optString("name")).collect(Collectors.joining(" ")).toLowerCase(Locale.ROOT);
        String rest = (p.optString("description") + " " + p.optJSONArray("details").toString()).toLowerCase(Locale.ROOT);
        for (String w : words) {
            String stem = w.endsWith("es") && w.length() > 4 ? w.substring(0, w.length() - 2) : w.endsWith("s") ? w.substring(0, w.length() - 1) : w;
            score += (name.contains(stem) ? 3 : 0) + (cat.contains(stem) ? 2 : 0) + (colours.contains(stem) ? 2 : 0) + (rest.contains(stem) ? 1 : 0);
        }
        return score;
    }

    private String saleSentence(JSONObject sale) {
        return sale.optString("name") + ": " + sale.optInt("percent") + "% off " + sale.optString("headline")
                + (sale.optBoolean("live") ? ", until " + day(saleEnd) : ", from " + day(saleStart)) + ".";
    }

    /** "20%, 30% or 50%" */
    private static String join(JSONArray percents) {
        List<String> p = ints(percents).stream().map(i -> i + "%").collect(Collectors.toList());
        return p.size() < 2 ? String.join("", p) : String.join(", ", p.subList(0, p.size() - 1)) + " or " + p.get(p.size() - 1);
    }

    private static List<Integer> ints(JSONArray a) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.optInt(i));
        return out;
    }

    private static Json link(String label, String action) { return new Json().put("label", label).put("action", action); }

    /** True when one of the patterns starts at a word boundary in text. */
    private static boolean has(String text, String... patterns) {
        for (String k : patterns) if (Pattern.compile("\\b" + k).matcher(text).find()) return true;
        return false;
    }

    // ---------------------------------------------------------------- catalogue helpers

    private List<JSONObject> products() { return list(data.optJSONArray("products")); }

    private List<JSONObject> filter(Predicate<JSONObject> keep) { return products().stream().filter(keep).collect(Collectors.toList()); }

    private JSONObject product(String slugOrId) {
        return products().stream().filter(p -> p.optString("slug").equals(slugOrId) || String.valueOf(p.optInt("id")).equals(slugOrId))
                .findFirst().orElseThrow(() -> fail(404, "This piece is no longer in the shop."));
    }

    private List<JSONObject> sorted(List<JSONObject> in, String sort) {
        Comparator<JSONObject> by;
        switch (sort) {
            case "price-low": by = Comparator.comparingInt(p -> price(p)[0]); break;
            case "price-high": by = Comparator.comparingInt((JSONObject p) -> price(p)[0]).reversed(); break;
            case "popular": by = Comparator.comparingInt((JSONObject p) -> popularity(p)).reversed(); break;
            default: by = Comparator.comparingLong((JSONObject p) -> addedAtMillis(p)).reversed();
        }
        List<JSONObject> out = new ArrayList<>(in);
        out.sort(by);
        return out;
    }

    /** The data's popularity plus what this server has seen: units ordered and wishlist saves. */
    private int popularity(JSONObject p) {
        int saves = (int) wishlists.values().stream().filter(w -> w.contains(p.optInt("id"))).count();
        return p.optInt("popularity") + sold.getOrDefault(p.optInt("id"), 0) + saves;
    }

    /** {price, was}: was is 0 when the piece is not reduced. */
    private int[] price(JSONObject p) {
        int base = p.optInt("price");
        if (p.has("was")) return new int[]{base, p.optInt("was")};
        if (p.optBoolean("in_sale") && saleLive()) {
            int pct = data.optJSONObject("sale").optInt("percent");
            return new int[]{(int) Math.round(base * (100 - pct) / 1000.0) * 10, base};
        }
        return new int[]{base, 0};
    }

    private boolean isNew(JSONObject p) { return p.optInt("added_days_ago") <= data.optJSONObject("shop").optInt("new_days"); }

    private boolean inStock(JSONObject p) {
        JSONArray sizes = p.optJSONArray("sizes");
        return sizes.length() == 0 || list(sizes).stream().anyMatch(s -> s.optBoolean("available"));
    }

    private String categoryName(JSONObject p) {
        return list(data.optJSONArray("categories")).stream().filter(c -> c.optString("slug").equals(p.optString("category")))
                .map(c -> c.optString("name")).findFirst().orElse(p.optString("category"));
    }

    private static int imageCount(JSONObject p) { return Math.max(2, p.optJSONArray("colors").length()); }

    private Json card(JSONObject p) {
        int[] pr = price(p);
        return new Json().put("id", p.optInt("id")).put("slug", p.optString("slug")).put("name", p.optString("name"))
                .put("category", p.optString("category")).put("category_name", categoryName(p))
                .put("price", pr[0]).put("was", pr[1] > 0 ? pr[1] : JSONObject.NULL).put("on_sale", pr[1] > 0)
                .put("discount", pr[1] > 0 ? Math.round((pr[1] - pr[0]) * 100.0 / pr[1]) : 0)
                .put("image", media(p.optString("slug") + "-1")).put("image2", media(p.optString("slug") + "-2"))
                .put("sizes", p.optJSONArray("sizes")).put("in_stock", inStock(p)).put("is_new", isNew(p));
    }

    private JSONArray cards(List<JSONObject> ps, int limit) {
        JSONArray out = new JSONArray();
        for (JSONObject p : ps.subList(0, Math.min(limit, ps.size()))) out.put(card(p));
        return out;
    }

    private JSONObject full(JSONObject p, String me) {
        Json out = card(p);
        JSONArray images = new JSONArray();
        for (int i = 1; i <= imageCount(p); i++) images.put(media(p.optString("slug") + "-" + i));
        JSONObject sale = data.optJSONObject("sale");
        boolean upcoming = sale != null && p.optBoolean("in_sale") && System.currentTimeMillis() < saleStart;
        return out.put("images", images).put("colors", p.optJSONArray("colors")).put("summary", p.optString("summary"))
                .put("description", p.optString("description")).put("details", p.optJSONArray("details")).put("fit", p.optString("fit"))
                .put("measurements", p.optJSONObject("measurements")).put("care", p.optString("care"))
                .put("share_url", root() + "/products/" + p.optString("slug"))
                .put("saved", me != null && wishlists.getOrDefault(me, Collections.emptySet()).contains(p.optInt("id")))
                .put("upcoming_sale", upcoming ? new Json().put("name", sale.optString("name")).put("percent", sale.optInt("percent")) : JSONObject.NULL)
                .put("available_until", p.has("available_days")
                        ? ISO.format(Instant.ofEpochMilli(System.currentTimeMillis() + p.optInt("available_days") * DAY).atZone(zone)) : JSONObject.NULL);
    }

    private Json articleCard(JSONObject a) {
        int words = 0;
        for (JSONObject b : list(a.optJSONArray("blocks"))) words += b.optString("text").split("\\s+").length;
        return new Json().put("slug", a.optString("slug")).put("title", a.optString("title")).put("category", a.optString("category"))
                .put("excerpt", a.optString("excerpt")).put("image", expand(a.optString("image"))).put("minutes", Math.max(1, (words + 199) / 200));
    }

    /** Articles newest first, without the one being read. */
    private JSONArray articleCards(String except, int limit) {
        JSONArray out = new JSONArray();
        list(data.optJSONArray("journal")).stream().filter(a -> !a.optString("slug").equals(except))
                .sorted(Comparator.comparingInt(a -> a.optInt("added_days_ago"))).limit(limit).forEach(a -> out.put(articleCard(a)));
        return out;
    }

    private long addedAtMillis(JSONObject o) { return System.currentTimeMillis() - o.optInt("added_days_ago") * DAY; }

    private boolean saleLive() { long now = System.currentTimeMillis(); return data.has("sale") && now >= saleStart && now < saleEnd; }

    /** The home banner: null once the sale is over. */
    private Json saleJson() {
        JSONObject sale = data.optJSONObject("sale");
        if (sale == null || System.currentTimeMillis() >= saleEnd) return null;
        return new Json().put("name", sale.optString("name")).put("percent", sale.optInt("percent")).put("headline", sale.optString("headline"))
                .put("live", saleLive()).put("starts_at", ISO.format(Instant.ofEpochMilli(saleStart).atZone(zone)))
                .put("ends_at", ISO.format(Instant.ofEpochMilli(saleEnd).atZone(zone)));
    }

    private Object fee(JSONObject z, int subtotal) {
        if (z.isNull("fee")) return JSONObject.NULL;
        return !z.isNull("free_over") && subtotal >= z.optInt("free_over") ? 0 : z.optInt("fee");
    }

    // ---------------------------------------------------------------- media

    private String media(String name) { return root() + "/media/" + name + ".png"; }

    /** Copies JSON, turning "media:<name>" into a picture URL and "video:<name>" into a film URL. */
    private Object expand(Object v) {
        if (v instanceof String) {
            String s = (String) v;
            if (s.startsWith("media:")) return media(s.substring(6));
            if (s.startsWith("video:")) return root() + "/media/" + s.substring(6) + ".mp4";
            return s;
        }
        if (v instanceof JSONObject) {
            JSONObject in = (JSONObject) v;
            Json out = new Json();
            for (String k : keys(in)) out.put(k, expand(in.opt(k)));
            return out;
        }
        if (v instanceof JSONArray) {
            JSONArray out = new JSONArray();
            for (int i = 0; i < ((JSONArray) v).length(); i++) out.put(expand(((JSONArray) v).opt(i)));
            return out;
        }
        return v;
    }

    private Json expand(JSONObject o) { return (Json) expand((Object) o); }

    private JSONArray expand(JSONArray a) { return (JSONArray) expand((Object) a); }

    /** A solid-colour PNG: the colour the data gives the name, or one derived from the name. */
    private void serveMedia(HttpExchange ex, String file) throws IOException {
        if (!file.endsWith(".png") || file.contains("/")) throw fail(404, "No such picture.");
        String name = file.substring(0, file.length() - 4);
        byte[] png = pngs.get(name);
        if (png == null) {
            String hex = mediaColours.get(name);
            Color c = hex != null ? Color.decode(hex) : Color.getHSBColor((name.hashCode() & 0xFFFF) / 65535f, 0.35f, 0.75f);
            BufferedImage img = new BufferedImage(240, 300, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, c.getRGB());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bytes);
            pngs.put(name, png = bytes.toByteArray());
        }
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(png); }
    }

    // ---------------------------------------------------------------- request and JSON helpers

    private String signedIn(HttpExchange ex) { String t = bearer(ex); return t == null ? null : tokens.get(t); }

    private static String bearer(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
    }

    private static JSONObject body(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new Json();
        try { return new JSONObject(text); } catch (JSONException e) { throw fail(400, "The request body is not JSON."); }
    }

    /** The parts of a multipart/form-data body, by field name. */
    private static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!type.startsWith("multipart/form-data") || !m.find()) throw fail(400, "Expected a multipart/form-data upload.");
        byte[] body = ex.getRequestBody().readAllBytes(), delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1), headEnd < 0 ? start : headEnd);
            if (headEnd < 0 || next < 0) break;
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(new String(body, start, headEnd - start, StandardCharsets.UTF_8));
            if (name.find()) parts.put(name.group(1), Arrays.copyOfRange(body, headEnd + 4, next));
            at = next + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && eq < pair.length() - 1) q.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return q;
    }

    /**
     * The '+' is first rewritten as %2B, so URLDecoder gives back a literal plus rather than the
     * space that form decoding would make of it; a query such as q=+977 therefore reaches the
     * handlers as "+977", not " 977".
     */
    private static String decode(String s) { return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8); }

    /** Digits only, with a leading 977 dropped from 13 digits, as the app does. */
    private static String phone(String raw) {
        String d = raw.replaceAll("[^0-9]", "");
        return d.startsWith("977") && d.length() == 13 ? d.substring(3) : d;
    }

    private static List<JSONObject> list(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.optJSONObject(i));
        return out;
    }

    private static List<String> keys(JSONObject o) {
        List<String> out = new ArrayList<>();
        o.keys().forEachRemaining(out::add);
        return out;
    }

    private static Json row(boolean head, String... cells) {
        return new Json().put("type", "row").put("head", head).put("cells", new JSONArray(Arrays.asList(cells)));
    }

    private static JSONArray msgs(String m) { return new JSONArray().put(m); }

    private static Fail fail(int code, String message) { return new Fail(code, new Json().put("message", message)); }

    private static Fail invalid(JSONObject errors) {
        String first = errors.optJSONArray(errors.keys().next()).optString(0);
        return new Fail(422, new Json().put("message", first).put("errors", errors));
    }

    private static int parseInt(String s, int fallback) {
        try { return Integer.parseInt(s); } catch (Exception e) { return fallback; }
    }

    /** "Rs. 2,400", grouped the Indian way (1,00,000), as the app writes prices. */
    private static String rupees(long v) {
        String d = Long.toString(v);
        if (d.length() <= 3) return "Rs. " + d;
        String head = d.substring(0, d.length() - 3), out = d.substring(d.length() - 3);
        while (head.length() > 2) { out = head.substring(head.length() - 2) + "," + out; head = head.substring(0, head.length() - 2); }
        return "Rs. " + head + "," + out;
    }

    private String day(long millis) { return DateTimeFormatter.ofPattern("d MMM", Locale.ENGLISH).format(Instant.ofEpochMilli(millis).atZone(zone)); }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
