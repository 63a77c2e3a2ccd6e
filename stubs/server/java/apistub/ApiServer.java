/*
 * Stand-in for the app's HTTP API, which cannot be had. It answers the app's URLs (Utils/Urls.java
 * and the few hard-coded ones) on port 80 of the address that the hosts file (stubs/hosts, 127.0.0.1)
 * maps the app's host names to.
 * Every answer is computed from the state in Store, loaded from stubs/server/seed.json. It runs in
 * the same JVM as the tests and the start.
 */
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Serves the app's API URLs from a JDK HttpServer in this JVM. ensureRunning loads the Store and
 * the four placeholder images once, then binds port 80 on the address HOST resolves to. Handler
 * collapses repeated slashes, merges query and form-body parameters into Params, and answers
 * images and /stub/ control paths itself. It logs every other request into the state's "requests"
 * array and lets route pick a Store method. stop, reset and state work on the local server when
 * this class started it; otherwise they reach whichever server holds the port through control.
 * Store access is serialized on ApiServer.class, the lock the static methods also hold.
 */
public class ApiServer {

    /** Folder of seed.json and img/, relative to the project folder the tests and the start run in. */
    static final File DIR = new File("stubs/server");
    /** The API's host name; the server listens on the address the hosts file gives it. */
    static final String HOST = "api.shopdeals.example";

    private static HttpServer server;
    private static ExecutorService executor;
    private static Store store;
    private static final Map<String, byte[]> images = new HashMap<String, byte[]>();

    /**
     * Starts the server unless it runs already. A port 80 already bound is taken to be this server
     * started by another class loader (each Robolectric sandbox loads its own copy of these classes)
     * or process; stop, reset and state then reach it through its /stub/ paths.
     */
    public static synchronized void ensureRunning() {
        if (server != null) {
            return;
        }
        try {
            if (store == null) {
                store = new Store(new File(DIR, "seed.json"));
            }
            if (images.isEmpty()) {
                for (String kind : new String[]{"product", "store", "banner", "gift"}) {
                    images.put(kind, Files.readAllBytes(new File(DIR, "img/" + kind + ".png").toPath()));
                }
            }
            // When this throws a BindException, server stays null, so later stop, reset and state
            // calls go through control to the server that holds the port.
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 80), 0);
            s.createContext("/", new Handler());
            executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "apistub");
                    t.setDaemon(true);
                    return t;
                }
            });
            s.setExecutor(executor);
            s.start();
            server = s;
        } catch (BindException e) {
            // Port 80 is taken: the server started earlier is used.
        } catch (Exception e) {
            throw new IllegalStateException("API stand-in could not start", e);
        }
    }

    /** Stops the server, e.g. for the offline tests. Its state is kept. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        } else if (control("stop") != null) {
            // The running one stops just after it answered; wait until port 80 is free.
            for (int i = 0; i < 50 && control("state") != null; i++) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** Reloads the seed state, so a test starts clean. */
    public static synchronized void reset() {
        // When another server answers the reset, the local store, if any, is left as it is.
        if (server == null && control("reset") != null) {
            return;
        }
        try {
            if (store == null) {
                store = new Store(new File(DIR, "seed.json"));
            } else {
                store.reload();
            }
        } catch (Exception e) {
            throw new IllegalStateException("API stand-in could not load its seed", e);
        }
    }

    /**
     * The state, for tests that check what the app's requests recorded: the live one when this
     * class runs the server, else a copy fetched from the running one.
     */
    public static synchronized JSONObject state() {
        if (server == null) {
            String text = control("state");
            if (text != null) {
                try {
                    return new JSONObject(text);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return store.state();
    }

    /** Sends a /stub/ request to a server on port 80; null when none answers. */
    private static String control(String what) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + HOST + "/stub/" + what).openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(5000);
            InputStream in = c.getInputStream();
            String text = new String(readAll(in), StandardCharsets.UTF_8);
            in.close();
            return text;
        } catch (IOException e) {
            return null;
        }
    }

    public static void main(String[] args) {
        ensureRunning();
        System.out.println("API stand-in on http://" + HOST + "/");
    }

    /** Request parameters from the query string and a form-encoded body, several values per name. */
    static class Params {
        private final Map<String, List<String>> values = new HashMap<String, List<String>>();

        void parse(String text) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                // A pair without '=' gives its name the value "", so "a&b=1" makes get("a") return
                // "" rather than null.
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                List<String> list = values.get(name);
                if (list == null) {
                    list = new ArrayList<String>();
                    values.put(name, list);
                }
                list.add(value);
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        /** The first value, or null when the parameter was not sent. */
        String get(String name) {
            List<String> list = values.get(name);
            return list == null || list.isEmpty() ? null : list.get(0);
        }

        /** The first value, or "" when the parameter was not sent. */
        String str(String name) {
            String v = get(name);
            return v == null ? "" : v;
        }
    }

    /** An answer for a browser: a redirect to the given page. */
    static class Redirect {
        final String url;

        Redirect(String url) {
            this.url = url;
        }
    }

    static class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            try {
                String target = ex.getRequestURI().toString();
                int q = target.indexOf('?');
                // The raw target keeps the code's "//json/..." path, which a URI would read as a host.
                String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/{2,}", "/");
                Params p = new Params();
                if (q >= 0) {
                    p.parse(target.substring(q + 1));
                }
                if ("POST".equals(ex.getRequestMethod())) {
                    // Body values are added after query values, so for a name sent in both places
                    // get returns the query value.
                    p.parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
                }
                if (path.startsWith("/imageuploads/")) {
                    send(ex, 200, "image/png", images.get(imageKind(path)), null);
                    return;
                }
                if (path.startsWith("/stub/")) {
                    String answer = "done";
                    synchronized (ApiServer.class) {
                        if (path.equals("/stub/reset")) {
                            store.reload();
                        } else if (path.equals("/stub/state")) {
                            answer = store.state().toString();
                        }
                    }
                    send(ex, 200, "application/json; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8), null);
                    if (path.equals("/stub/stop")) {
                        // The "done" reply is written first, and stop runs on its own thread, so
                        // the caller of control("stop") gets its answer before the port closes.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                stop();
                            }
                        }).start();
                    }
                    return;
                }
                if (path.equals("/go")) {
                    String to = escape(p.str("to"));
                    send(ex, 200, "text/html; charset=UTF-8", ("<html><head><title>Going to the shop</title></head><body>"
                            + "<p>Going to <a href=\"" + to + "\">" + to + "</a></p></body></html>").getBytes(StandardCharsets.UTF_8), null);
                    return;
                }
                String accept = ex.getRequestHeaders().getFirst("Accept");
                String agent = ex.getRequestHeaders().getFirst("User-Agent");
                // An Accept header with text/html or a Mozilla user agent counts as a browser;
                // dealVisit uses this flag to choose between a redirect and JSON.
                boolean browser = (accept != null && accept.contains("text/html")) || (agent != null && agent.contains("Mozilla"));
                Object answer;
                synchronized (ApiServer.class) {
                    // Each request as sent, for tests that check how the app sends what it sends.
                    if (!store.state().has("requests")) {
                        store.state().put("requests", new JSONArray());
                    }
                    store.state().getJSONArray("requests").put(ex.getRequestMethod() + " " + target);
                    answer = route(path, p, browser);
                }
                if (answer instanceof Redirect) {
                    // Each redirect is a 302 to this server's /go page, which links on to the
                    // target, so a browser following it never leaves this server.
                    String location = Store.BASE + "go?to=" + URLEncoder.encode(((Redirect) answer).url, "UTF-8");
                    send(ex, 302, "text/html; charset=UTF-8", ("<html><body><a href=\"" + escape(location) + "\">"
                            + escape(((Redirect) answer).url) + "</a></body></html>").getBytes(StandardCharsets.UTF_8), location);
                } else if (answer instanceof String) {
                    send(ex, 200, "text/plain; charset=UTF-8", ((String) answer).getBytes(StandardCharsets.UTF_8), null);
                } else {
                    send(ex, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8), null);
                }
            } catch (Exception e) {
                // Any exception, for example a missing seed key, still gives status 200 with a
                // failed JSON body.
                String body = "{\"status\":\"failed\",\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
                send(ex, 200, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8), null);
            }
        }
    }

    /** Picks the answer for a path and its action parameter. */
    static Object route(String path, Params p, boolean browser) throws Exception {
        Store s = store;
        String action = p.str("action");
        if (path.equals("/json/json-data.php")) {
            if (action.equals("homepage_new")) return s.home();
            if (action.equals("gifts")) return s.gifts(p.str("email"));
        } else if (path.equals("/json/offers-dod-limit.php")) {
            return s.dealsOfDay();
        } else if (path.equals("/json/offers-dod-limits.php")) {
            if (action.equals("allDeals")) return s.allDeals(p.str("next"), p.str("sort"));
            if (action.equals("storeDeal")) return s.storeDeals(p.str("store_id"), p.str("next"), p.str("sort"));
            if (action.equals("stores")) return s.dealStores();
        } else if (path.equals("/json/offers-product-details.php")) {
            return s.dealDetail(p.str("deal_id"));
        } else if (path.equals("/json/deals-url-details.php")) {
            return s.dealVisit(p.str("deal_id"), p.get("product_url_id"), p.str("email"), browser);
        } else if (path.equals("/json/season-sale-json.php")) {
            return s.seasonal(p.str("email"), p.str("sort"), p.get("next"));
        } else if (path.equals("/json/save_season.php")) {
            return s.seasonVisit(p.str("product_id"), p.str("store_id"), p.str("email"));
        } else if (path.equals("/json/cashback-json.php")) {
            return s.cashback(p.str("email"));
        } else if (path.equals("/classes/controllers/MobileUserController.class.php")) {
            if (action.equals("add")) return s.register(p.str("username"), p.str("email"), p.str("password"), p.str("gender"), p.str("fcmid"));
            if (action.equals("signIn")) return s.login(p.str("email"), p.str("password"));
            if (action.equals("add-anonymous-fcmid")) return s.registerDevice(p.str("fcmid"), p.str("email"));
            if (action.equals("get-push-notif-status")) return s.pushStatus(p.str("fcmid"));
            if (action.equals("change-push-notif-status")) return s.changePush(p.str("fcmid"), p.str("status"));
        } else if (path.equals("/json/user-last-access-json.php")) {
            return s.lastAccess(p.str("email"));
        } else if (path.equals("/json/product-details-json.php")) {
            return s.productDetail(p.str("slug"), p.str("email"));
        } else if (path.equals("/json/save_product.php")) {
            if (action.equals("saveproduct")) return s.addRecent(p.str("slug"), p.str("email"));
            if (action.equals("getsaveproducts")) return s.recents(p.str("email"));
        } else if (path.equals("/json/store.php")) {
            return s.storeVisit(p.str("product_id"), p.str("store_id"), p.str("email"));
        } else if (path.equals("/json/products-json-data.php")) {
            return s.productsBySub(p.str("sc"), p.str("sort"), p.str("email"));
        } else if (path.equals("/json/filters-testing.php")) {
            return s.filters(p.str("slug"));
        } else if (path.equals("/json/filter-products-json-data.php")) {
            return s.applyFilters(p);
        } else if (path.equals("/json/search-json-data.php")) {
            if (action.equals("search-keyword")) return s.search(p.str("keyword"), p.str("sort"), p.str("email"));
            if (action.equals("search-hints")) return s.hints(p.str("key"));
        } else if (path.equals("/json/all-json-data.php")) {
            if (action.equals("addwishlist")) return s.addWishlist(p.str("productId"), p.str("emailId"));
            if (action.equals("remove-product-from-wishlist")) return s.removeWishlist(p.str("productId"), p.str("email"));
            if (action.equals("wishlistById")) return s.wishlist(p.str("emailId"));
            if (action.equals("deleteWishlist")) return s.deleteWishlist(p.str("wishlist_id"));
            if (action.equals("priceAlert")) return s.priceAlert(p.str("email"), p.str("slug"));
            if (action.equals("removepriceAlert")) return s.removePriceAlert(p.str("email"), p.str("slug"));
            if (action.equals("compareCategory")) return s.compareCategories();
        } else if (path.equals("/json/insert_notify_outofstock.php")) {
            return s.notifyInStock(p.str("email"), p.str("store_id"), p.str("product_id"));
        } else if (path.equals("/json/review.php")) {
            return s.reviews(p.str("slug"));
        } else if (path.equals("/json/add_reviews.php")) {
            return s.addReview(p.str("comment_title"), p.str("comment"), p.str("slug"), p.str("email"));
        } else if (path.equals("/json/add_rating.php")) {
            return s.addRating(p.str("slug"), p.str("rating"), p.str("email"));
        } else if (path.equals("/json/view-cat-products-compare.php")) {
            return s.compareSearch(p.str("catagory_id"), p.str("key"));
        } else if (path.equals("/json/feature_json.php")) {
            if (action.equals("compareproducts")) return s.compareProducts(p.str("product_id"));
            if (action.equals("comparefeatures")) return s.compareFeatures(p.str("product_id"));
        } else if (path.equals("/json/coupons-categories-json.php")) {
            if (action.equals("categories")) return s.couponCategories();
            if (action.equals("allcouponstoresnew")) return s.couponStores(null);
            if (action.equals("couponsByCat")) return s.couponStores(p.str("category"));
            if (action.equals("getcouponsByCatSlug")) return s.coupons(p.str("slug"), p.str("category"));
            if (action.equals("getcouponsBySlug")) return s.coupons(p.str("slug"), null);
        } else if (path.equals("/json/coupon-track-url.php")) {
            return s.couponVisit(p.str("cp_id"), p.str("email"), p.str("type"));
        } else if (path.equals("/json/deal_banners_track.php")) {
            return s.dealBannerVisit(p.str("deal_banner_id"));
        } else if (path.equals("/json/goto-banner.php")) {
            return s.bannerVisit(p.str("slider_id"), p.str("img_id"), p.str("email"));
        } else if (path.equals("/json/insert-fb-login.php")) {
            return s.facebookUser(p.str("socialId"));
        } else if (path.equals("/json/check_email_social_login.php") || path.equals("/json/insert_social_login_user.php")) {
            return s.facebookLogin(p.str("email"), p.str("firstname"), p.str("lastname"), p.str("gender"), p.str("socialId"), p.str("fcmid"));
        } else if (path.equals("/json/user-profile.php")) {
            return s.profile(p.str("email_id"));
        } else if (path.equals("/json/update-profile.php")) {
            return s.updateProfile(p);
        } else if (path.equals("/json/change-password.php")) {
            return s.changePassword(p.str("email_id"), p.str("oldpassword"), p.str("newpassword"));
        } else if (path.equals("/json/insert-contact-json.php")) {
            return s.contact(p.str("name"), p.str("email"), p.str("phone"), p.str("description"));
        } else if (path.equals("/json/credits-json-data.php")) {
            if (action.equals("newconfirmedCredits")) return s.credits(p.str("email"), false);
            if (action.equals("penddingCredits")) return s.credits(p.str("email"), true);
        } else if (path.equals("/json/missing-cashback-json.php")) {
            return s.missingCashback(p.str("email"), p.str("title"), p.str("store"), p.str("description"), p.str("date"));
        } else if (path.equals("/json/insert_redeem_data.php")) {
            if (action.equals("usercheck")) return s.savedAddress(p.str("email"));
            if (action.equals("history")) return s.redeemHistory(p.str("email"));
            if (action.equals("checked") || action.equals("unchecked")) return s.redeem(p, action.equals("checked"));
        } else if (path.equals("/json/json_forgetpass.php")) {
            return s.forgotPassword(p.str("email"));
        }
        return Store.failed("Unknown request");
    }

    static String imageKind(String path) {
        if (path.contains("/banners/")) return "banner";
        if (path.contains("/stores/")) return "store";
        if (path.contains("/gift/")) return "gift";
        return "product";
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] body, String location) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (location != null) {
            ex.getResponseHeaders().set("Location", location);
        }
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
