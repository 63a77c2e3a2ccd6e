/*
 * Part of the stand-in for the app's HTTP API: the state (loaded from seed.json) and the answers,
 * each computed from the state in the shape the app's code parses.
 */
package apistub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds the whole API state as one JSONObject parsed from the seed file, and builds each answer
 * from it. reload replaces that object, so every change requests made since is lost. Lookups scan
 * arrays linearly for a matching string field. Writes change the state's objects in place, and
 * record appends tracked clicks to "visits". A product's price is that of its cheapest store row.
 * A user's confirmed points are confirmed credits minus redemptions. Lookups that find nothing
 * give either a failed(...) object or a plain string, which route sends back as text.
 */
class Store {

    /** The app's site root; image paths and full image URLs are built on it. */
    static final String BASE = "http://api.shopdeals.example/";
    static final int DEALS_PAGE = 10;
    static final int HOME_DEALS = 8;

    private final File seedFile;
    private JSONObject state;

    Store(File seedFile) throws IOException, JSONException {
        this.seedFile = seedFile;
        reload();
    }

    void reload() throws IOException, JSONException {
        state = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
    }

    JSONObject state() {
        return state;
    }

    // ---- helpers ----

    static JSONObject failed(String message) {
        JSONObject o = new JSONObject();
        try {
            o.put("status", "failed").put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    static JSONObject success() throws JSONException {
        return new JSONObject().put("status", "success");
    }

    private static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = 0; i < a.length(); i++) {
            out.add(a.getJSONObject(i));
        }
        return out;
    }

    private List<JSONObject> all(String key) throws JSONException {
        return list(state.getJSONArray(key));
    }

    private static int num(String s) {
        try {
            // A value with no integer text gives 0, so "", "abc" and "12.5" all give 0.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Object orNull(String s) {
        return s.isEmpty() ? JSONObject.NULL : s;
    }

    private static String today() {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
    }

    private String nextId() throws JSONException {
        // next_id is kept as a string; "41" becomes "42", and that value is returned.
        String id = String.valueOf(num(state.getString("next_id")) + 1);
        state.put("next_id", id);
        return id;
    }

    private void record(String kind, String... fields) throws JSONException {
        JSONObject o = new JSONObject().put("kind", kind).put("time", new Date().toString());
        // The fields come as name, value pairs; a trailing name with no value is dropped.
        for (int i = 0; i + 1 < fields.length; i += 2) {
            o.put(fields[i], fields[i + 1]);
        }
        state.getJSONArray("visits").put(o);
    }

    private JSONObject find(String key, String field, String value) throws JSONException {
        for (JSONObject o : all(key)) {
            if (o.getString(field).equals(value)) {
                return o;
            }
        }
        return null;
    }

    private JSONObject user(String email) throws JSONException {
        // Emails match after trimming and ignoring case; an empty email, as guests send, finds no
        // user.
        String e = email.trim();
        if (e.isEmpty()) {
            return null;
        }
        for (JSONObject u : all("users")) {
            if (u.getString("email").equalsIgnoreCase(e)) {
                return u;
            }
        }
        return null;
    }

    private JSONObject product(String id) throws JSONException {
        return find("products", "id", id);
    }

    /** Null for an empty slug: a product listed without a page of its own has one. */
    private JSONObject productBySlug(String slug) throws JSONException {
        return slug.isEmpty() ? null : find("products", "slug", slug);
    }

    private JSONObject shop(String id) throws JSONException {
        return find("stores", "id", id);
    }

    private List<JSONObject> subcategories() throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject c : all("categories")) {
            out.addAll(list(c.getJSONArray("subcategories")));
        }
        return out;
    }

    private JSONObject sub(String field, String value) throws JSONException {
        for (JSONObject s : subcategories()) {
            if (s.getString(field).equals(value)) {
                return s;
            }
        }
        return null;
    }

    private List<JSONObject> productsOf(String subSlug) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject p : all("products")) {
            if (p.getString("subcategory").equals(subSlug)) {
                out.add(p);
            }
        }
        return out;
    }

    /** The store row with the lowest price: the product's price, store and cashback. */
    private static JSONObject best(JSONObject p) throws JSONException {
        JSONObject best = null;
        for (JSONObject row : list(p.getJSONArray("prices"))) {
            // Because the comparison is strict, the first of equally cheap rows wins: prices 500,
            // 450, 450 pick the second row.
            if (best == null || num(row.getString("price")) < num(best.getString("price"))) {
                best = row;
            }
        }
        return best;
    }

    private static int price(JSONObject p) throws JSONException {
        return num(best(p).getString("price"));
    }

    private static JSONObject row(JSONObject p, String storeId) throws JSONException {
        for (JSONObject row : list(p.getJSONArray("prices"))) {
            if (row.getString("store").equals(storeId)) {
                return row;
            }
        }
        return null;
    }

    private static boolean hasFeatures(JSONObject p) throws JSONException {
        return p.getJSONObject("features").length() > 0;
    }

    /** The value of a feature name in any group, or "". */
    private static String feature(JSONObject p, String name) throws JSONException {
        JSONObject groups = p.getJSONObject("features");
        Iterator<String> it = groups.keys();
        while (it.hasNext()) {
            JSONObject group = groups.getJSONObject(it.next());
            if (group.has(name)) {
                return group.getString(name);
            }
        }
        return "";
    }

    /** Each rater's stars (0-5): the rating bar's last value, else the rating of their review. */
    private Map<String, Double> ratings(JSONObject p) throws JSONException {
        Map<String, Double> byEmail = new LinkedHashMap<String, Double>();
        for (JSONObject r : list(p.getJSONArray("reviews"))) {
            // Review stars are entered first, then each stored rating replaces them for the same
            // lowercased email. For example, A reviewed 4 and rated 2, and B rated 5: the map is
            // {a: 2, b: 5}, so the average is 3.5.
            byEmail.put(r.getString("email").toLowerCase(Locale.US), Double.parseDouble(r.getString("rating")));
        }
        for (JSONObject r : all("ratings")) {
            if (r.getString("slug").equals(p.getString("slug"))) {
                byEmail.put(r.getString("email").toLowerCase(Locale.US), Double.parseDouble(r.getString("rating")));
            }
        }
        return byEmail;
    }

    /** The average stars with one decimal, or null when nobody rated the product. */
    private String averageRating(JSONObject p) throws JSONException {
        Map<String, Double> r = ratings(p);
        if (r.isEmpty()) {
            return null;
        }
        double sum = 0;
        for (double v : r.values()) {
            sum += v;
        }
        return String.format(Locale.US, "%.1f", sum / r.size());
    }

    private static boolean inWishlist(JSONObject user, String productId) throws JSONException {
        if (user == null) {
            return false;
        }
        for (JSONObject w : list(user.getJSONArray("wishlist"))) {
            if (w.getString("product_id").equals(productId)) {
                return true;
            }
        }
        return false;
    }

    /** The list item of the product lists (category, filters, search): image relative to the site root. */
    private JSONObject listItem(JSONObject p, JSONObject user) throws JSONException {
        return new JSONObject()
                .put("product_name", p.getString("name"))
                .put("product_id", p.getString("id"))
                .put("product_image", "imageuploads/products/" + p.getString("image"))
                .put("product_price", String.valueOf(price(p)))
                .put("product_slug", p.getString("slug"))
                .put("wishlist", inWishlist(user, p.getString("id")) ? "1" : "0");
    }

    /** The short item (recents, wishlist): image relative to imageuploads/products/. */
    private JSONObject shortItem(JSONObject p) throws JSONException {
        return new JSONObject()
                .put("product_id", p.getString("id"))
                .put("product_price", String.valueOf(price(p)))
                .put("product_image", p.getString("image"))
                .put("product_name", p.getString("name"))
                .put("product_slug", p.getString("slug"));
    }

    private Object productList(List<JSONObject> products, String sort, String email) throws JSONException {
        sortByPrice(products, sort);
        JSONObject user = user(email);
        JSONArray out = new JSONArray();
        for (JSONObject p : products) {
            out.put(listItem(p, user));
        }
        return out;
    }

    private static void sortByPrice(List<JSONObject> products, final String sort) {
        if (!sort.equals("asc") && !sort.equals("desc")) {
            return;
        }
        Collections.sort(products, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                try {
                    int d = Integer.compare(price(a), price(b));
                    return sort.equals("asc") ? d : -d;
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    private int confirmedPoints(JSONObject u) throws JSONException {
        int sum = 0;
        for (JSONObject c : list(u.getJSONArray("credits"))) {
            if (c.getString("status").equals("confirmed")) {
                sum += num(c.getString("crush_credits"));
            }
        }
        for (JSONObject r : list(u.getJSONArray("redemptions"))) {
            sum -= num(r.getString("crush_credit"));
        }
        return sum;
    }

    private int pendingPoints(JSONObject u) throws JSONException {
        int sum = 0;
        for (JSONObject c : list(u.getJSONArray("credits"))) {
            if (c.getString("status").equals("pending")) {
                sum += num(c.getString("crush_credits"));
            }
        }
        return sum;
    }

    // ---- home ----

    JSONObject home() throws JSONException {
        JSONArray banners = new JSONArray();
        for (JSONObject b : all("banners")) {
            banners.put(new JSONObject().put("slider_id", b.getString("slider_id")).put("image_url", b.getString("image"))
                    .put("img_id", b.getString("img_id")).put("url_link", b.getString("link")));
        }
        JSONArray subs = new JSONArray();
        JSONArray slugs = state.getJSONArray("popular_subcategories");
        for (int i = 0; i < slugs.length(); i++) {
            JSONObject s = sub("slug", slugs.getString(i));
            subs.put(new JSONObject().put("sub_catagory_image", s.getString("image"))
                    .put("sub_catagory_name", s.getString("name")).put("sub_slug", s.getString("slug")));
        }
        JSONArray popular = new JSONArray();
        for (JSONObject c : all("popular_categories")) {
            JSONArray products = new JSONArray();
            JSONArray ids = c.getJSONArray("products");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject p = product(ids.getString(i));
                products.put(new JSONObject().put("product_price", String.valueOf(price(p)))
                        .put("product_image", "imageuploads/products/" + p.getString("image"))
                        .put("product_name", p.getString("name")).put("product_id", p.getString("id"))
                        .put("product_slug", p.getString("slug")));
            }
            popular.put(new JSONObject().put("title", c.getString("title")).put("banner_image", c.getString("banner_image"))
                    .put("deal_banner_id", c.getString("deal_banner_id")).put("sub_slug", c.getString("subcategory"))
                    .put("products", products));
        }
        JSONArray menu = new JSONArray();
        for (JSONObject m : all("side_menu")) {
            JSONArray groups = new JSONArray();
            JSONArray ids = m.getJSONArray("categories");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject c = find("categories", "id", ids.getString(i));
                JSONArray subList = new JSONArray();
                for (JSONObject s : list(c.getJSONArray("subcategories"))) {
                    subList.put(new JSONObject().put("subcategory_name", s.getString("name")).put("sub_slug", s.getString("slug")));
                }
                groups.put(new JSONObject().put("category_name", c.getString("name")).put("subcategories", subList));
            }
            menu.put(new JSONObject().put("side_menu_id", m.getString("id")).put("side_menu_short_name", m.getString("name"))
                    .put("side_menu_image_user", m.getString("image")).put("sub_menu_data", groups));
        }
        return new JSONObject().put("mobile_homepage_banners", banners).put("popularSubcat", subs)
                .put("popularProducts", popular).put("side_menu", menu);
    }

    Object bannerVisit(String sliderId, String imgId, String email) throws JSONException {
        JSONObject b = find("banners", "slider_id", sliderId);
        if (b == null) {
            return failed("Banner not found");
        }
        record("banner", "slider_id", sliderId, "img_id", imgId, "email", email);
        return new ApiServer.Redirect(b.getString("link"));
    }

    Object dealBannerVisit(String dealBannerId) throws JSONException {
        JSONObject c = find("popular_categories", "deal_banner_id", dealBannerId);
        if (c == null) {
            return failed("Banner not found");
        }
        record("deal_banner", "deal_banner_id", dealBannerId);
        return new ApiServer.Redirect(c.getString("link"));
    }

    // ---- deals ----

    private JSONObject dealItem(JSONObject d) throws JSONException {
        return new JSONObject().put("product_imageLink", d.getString("image").isEmpty() ? "" : BASE + d.getString("image"))
                .put("offer_Price", d.isNull("offer_price") ? JSONObject.NULL : d.getString("offer_price"))
                .put("product_price", d.getString("price")).put("product_name", d.getString("name"))
                .put("deal_id", d.getString("deal_id"));
    }

    private static int dealPrice(JSONObject d) throws JSONException {
        return num(d.isNull("offer_price") ? d.getString("price") : d.getString("offer_price"));
    }

    JSONObject dealsOfDay() throws JSONException {
        JSONArray out = new JSONArray();
        List<JSONObject> deals = all("deals");
        for (int i = 0; i < deals.size() && i < HOME_DEALS; i++) {
            out.put(dealItem(deals.get(i)).put("product_url_id", deals.get(i).getString("product_url_id")));
        }
        return new JSONObject().put("dod", out);
    }

    /** One page of deals from offset next, or null past the end of a later page. */
    private JSONArray dealPage(List<JSONObject> deals, String next, final String sort) throws JSONException {
        if (sort.equals("asc") || sort.equals("desc")) {
            // This sorts the list it is given; all() builds a new list, so the state's array order
            // is unchanged.
            Collections.sort(deals, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    try {
                        int d = Integer.compare(dealPrice(a), dealPrice(b));
                        return sort.equals("asc") ? d : -d;
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
        }
        int from = num(next);
        // Only a later page can run past the end. Say there are 23 deals: next "20" gives deals 20
        // to 22, and next "30" gives null. An empty first page is an empty array, not null.
        if (from > 0 && from >= deals.size()) {
            return null;
        }
        JSONArray out = new JSONArray();
        for (int i = from; i < deals.size() && i < from + DEALS_PAGE; i++) {
            out.put(dealItem(deals.get(i)));
        }
        return out;
    }

    Object allDeals(String next, String sort) throws JSONException {
        JSONArray page = dealPage(all("deals"), next, sort);
        return page == null ? "No Deals Products" : page;
    }

    /** storeId is the store name followed by "001", as the app builds it. */
    Object storeDeals(String storeId, String next, String sort) throws JSONException {
        // For example, "Shop001" is looked up as the store named "Shop".
        String name = storeId.endsWith("001") ? storeId.substring(0, storeId.length() - 3) : storeId;
        List<JSONObject> deals = new ArrayList<JSONObject>();
        for (JSONObject d : all("deals")) {
            if (shop(d.getString("store")).getString("name").equals(name)) {
                deals.add(d);
            }
        }
        JSONArray page = dealPage(deals, next, sort);
        return page == null ? "No Deals Products" : new JSONObject().put("storesDoDDetails", page);
    }

    JSONObject dealStores() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject s : all("stores")) {
            if (find("deals", "store", s.getString("id")) != null) {
                out.put(new JSONObject().put("store_name", s.getString("name")));
            }
        }
        return new JSONObject().put("stores", out);
    }

    JSONObject dealDetail(String dealId) throws JSONException {
        JSONObject d = find("deals", "deal_id", dealId);
        if (d == null) {
            return failed("Deal not found");
        }
        return new JSONObject().put("product_name", d.getString("name"))
                .put("offer_Price", d.isNull("offer_price") ? JSONObject.NULL : d.getString("offer_price"))
                .put("store_name", shop(d.getString("store")).getString("name"))
                .put("product_price", d.getString("price")).put("product_url", d.getString("url"))
                .put("product_imageLink", BASE + d.getString("image"));
    }

    /** The app records a deal view here; a browser is sent on to the deal's shop page. */
    Object dealVisit(String dealId, String productUrlId, String email, boolean browser) throws JSONException {
        JSONObject d = find("deals", "deal_id", dealId);
        if (d == null) {
            return failed("Deal not found");
        }
        record("deal", "deal_id", dealId, "product_url_id", productUrlId == null ? "" : productUrlId, "email", email,
                "opened", browser ? "browser" : "app");
        return browser ? new ApiServer.Redirect(d.getString("url")) : success();
    }

    // ---- seasonal sale ----

    Object seasonal(String email, String sort, String next) throws JSONException {
        JSONObject user = user(email);
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject s : all("seasonal")) {
            JSONObject p = product(s.getString("product"));
            JSONObject shop = shop(s.getString("store"));
            items.add(new JSONObject().put("product_id", p.getString("id")).put("product_name", p.getString("name"))
                    .put("product_short_name", s.getString("short_name"))
                    .put("product_image", "imageuploads/products/" + p.getString("image"))
                    .put("product_slug", p.getString("slug")).put("sub_slug", p.getString("subcategory"))
                    .put("product_price", row(p, shop.getString("id")).getString("price"))
                    .put("store_id", shop.getString("id")).put("store_name", shop.getString("name"))
                    .put("store_icon", shop.getString("logo"))
                    .put("count", String.valueOf(p.getJSONArray("prices").length()))
                    .put("wishlist", inWishlist(user, p.getString("id")) ? "1" : "0"));
        }
        if (sort.equals("asc") || sort.equals("desc")) {
            final boolean asc = sort.equals("asc");
            Collections.sort(items, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    int d = Integer.compare(num(a.optString("product_price")), num(b.optString("product_price")));
                    return asc ? d : -d;
                }
            });
        }
        // A missing next gives every item from 0. A given next at or past the size gives
        // "No-Products". There is no page size, so the rest of the list from next is returned.
        int from = next == null ? 0 : num(next);
        if (next != null && from >= items.size()) {
            return "No-Products";
        }
        return new JSONArray(items.subList(from, items.size()));
    }

    JSONObject seasonVisit(String productId, String storeId, String email) throws JSONException {
        JSONObject p = product(productId);
        if (p == null || row(p, storeId) == null) {
            return failed("Product not found");
        }
        record("seasonal", "product_id", productId, "store_id", storeId, "email", email);
        return success();
    }

    // ---- products ----

    JSONObject productDetail(String slug, String email) throws JSONException {
        JSONObject p = productBySlug(slug);
        if (p == null) {
            return failed("Product not found");
        }
        JSONObject user = user(email);
        JSONObject best = best(p);
        JSONObject bestShop = shop(best.getString("store"));
        String rating = averageRating(p);
        boolean alert = false;
        for (JSONObject a : all("price_alerts")) {
            if (user != null && a.getString("slug").equals(slug) && a.getString("email").equalsIgnoreCase(user.getString("email"))) {
                alert = true;
            }
        }
        JSONObject product = new JSONObject().put("product_price", best.getString("price"))
                .put("store_name", bestShop.getString("name")).put("product_url", best.getString("url"))
                .put("store_id", bestShop.getString("id")).put("crush_points", best.getString("cashback"))
                .put("rating", new JSONObject().put("rating", rating == null ? JSONObject.NULL : rating))
                .put("wishlist", inWishlist(user, p.getString("id")) ? "true" : "false")
                .put("priceAlert", alert ? "true" : "false");
        JSONArray stores = new JSONArray();
        for (JSONObject row : list(p.getJSONArray("prices"))) {
            JSONObject shop = shop(row.getString("store"));
            stores.put(new JSONObject().put("product_price", row.getString("price")).put("product_url", row.getString("url"))
                    .put("store_id", shop.getString("id")).put("store_icon", shop.getString("logo"))
                    .put("store_name", shop.getString("name")).put("cod", row.getString("cod")).put("emi", row.getString("emi"))
                    .put("delivery", row.getString("delivery")).put("shipping", row.getString("shipping"))
                    .put("crush_points", row.getString("cashback")).put("prdtrating", shop.getString("rating"))
                    .put("no_reviews", shop.getString("reviews")).put("lastupdate", row.getString("updated")));
        }
        JSONArray outOfStock = new JSONArray();
        JSONArray oos = p.getJSONArray("outofstock");
        for (int i = 0; i < oos.length(); i++) {
            JSONObject shop = shop(oos.getString(i));
            outOfStock.put(new JSONObject().put("store_id", shop.getString("id")).put("store_icon", shop.getString("logo"))
                    .put("store_name", shop.getString("name")).put("prdtrating", shop.getString("rating"))
                    .put("no_reviews", shop.getString("reviews")));
        }
        JSONArray related = new JSONArray();
        JSONObject sub = sub("slug", p.getString("subcategory"));
        for (JSONObject r : productsOf(p.getString("subcategory"))) {
            // Up to six other products from the same subcategory, in the order of the products
            // array.
            if (related.length() < 6 && !r.getString("id").equals(p.getString("id"))) {
                String rr = averageRating(r);
                related.put(new JSONObject().put("product_name", r.getString("name")).put("product_id", r.getString("id"))
                        .put("catagory_name", sub.getString("name")).put("product_image", r.getString("image"))
                        .put("product_price", String.valueOf(price(r))).put("rating", rr == null ? "0" : rr)
                        .put("product_slug", r.getString("slug"))
                        .put("product", new JSONObject().put("wishlist", inWishlist(user, r.getString("id")) ? "1" : "0")));
            }
        }
        return new JSONObject().put("product_id", p.getString("id")).put("product_name", p.getString("name"))
                .put("catagory_id", sub.getString("id")).put("product_description", p.getString("description"))
                .put("product_image", p.getString("image")).put("product_slug", p.getString("slug"))
                .put("product", product)
                .put("productFeature", hasFeatures(p)
                        ? new JSONObject().put("feature_value", p.getJSONObject("features").toString()) : Boolean.FALSE)
                .put("images", p.getJSONArray("images")).put("storeUrls", stores).put("outofstock", outOfStock)
                .put("relatedProducts", related);
    }

    JSONObject addRecent(String slug, String email) throws JSONException {
        JSONObject u = user(email);
        JSONObject p = productBySlug(slug);
        if (u == null || p == null) {
            return failed(p == null ? "Product not found" : "Not saved for a guest");
        }
        JSONArray old = u.getJSONArray("recents");
        // The viewed product moves to the front and any earlier copy of it is dropped, so each id
        // appears once.
        JSONArray recents = new JSONArray().put(p.getString("id"));
        for (int i = 0; i < old.length(); i++) {
            if (!old.getString(i).equals(p.getString("id"))) {
                recents.put(old.getString(i));
            }
        }
        u.put("recents", recents);
        return success();
    }

    JSONArray recents(String email) throws JSONException {
        JSONArray out = new JSONArray();
        JSONObject u = user(email);
        if (u != null) {
            JSONArray ids = u.getJSONArray("recents");
            for (int i = 0; i < ids.length(); i++) {
                out.put(shortItem(product(ids.getString(i))));
            }
        }
        return out;
    }

    /** A browser's "go to store": sent on to the store's page of the product. */
    Object storeVisit(String productId, String storeId, String email) throws JSONException {
        JSONObject p = product(productId);
        JSONObject shop = shop(storeId);
        if (shop == null) {
            return failed("Store not found");
        }
        record("store", "product_id", productId, "store_id", storeId, "email", email);
        JSONObject row = p == null ? null : row(p, storeId);
        return new ApiServer.Redirect(row != null ? row.getString("url") : shop.getString("site"));
    }

    Object productsBySub(String subSlug, String sort, String email) throws JSONException {
        List<JSONObject> products = productsOf(subSlug);
        return products.isEmpty() ? "No-Products" : productList(products, sort, email);
    }

    /** Brands plus the subcategory's filter labels, each value with its product count. */
    JSONObject filters(String subSlug) throws JSONException {
        List<JSONObject> products = productsOf(subSlug);
        JSONObject sub = sub("slug", subSlug);
        int min = 0;
        int max = 0;
        for (JSONObject p : products) {
            min = min == 0 ? price(p) : Math.min(min, price(p));
            max = Math.max(max, price(p));
        }
        JSONObject out = new JSONObject().put("pricebar", new JSONObject().put("min", String.valueOf(min)).put("max", String.valueOf(max)));
        List<String> labels = new ArrayList<String>();
        labels.add("Brands");
        if (sub != null) {
            JSONArray f = sub.getJSONArray("filters");
            for (int i = 0; i < f.length(); i++) {
                labels.add(f.getString(i));
            }
        }
        int index = 0;
        for (String label : labels) {
            Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
            for (JSONObject p : products) {
                String v = label.equals("Brands") ? p.getString("brand") : feature(p, label);
                if (!v.isEmpty()) {
                    counts.put(v, counts.containsKey(v) ? counts.get(v) + 1 : 1);
                }
            }
            if (counts.isEmpty()) {
                continue;
            }
            List<String> values = new ArrayList<String>(counts.keySet());
            Collections.sort(values, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    // Values sort by their leading digits, then by text. "16 GB", "128 GB", "8 GB"
                    // give 8, 16, 128. Values without leading digits count as 0, so they come
                    // first in alphabetical order.
                    int d = Integer.compare(leadingNumber(a), leadingNumber(b));
                    return d != 0 ? d : a.compareTo(b);
                }
            });
            JSONArray valueList = new JSONArray();
            for (String v : values) {
                valueList.put(new JSONObject().put("count", String.valueOf(counts.get(v))).put("value", v));
            }
            // Keys are "0", "1" and so on, counting only labels that have values, so the numbering
            // has no gaps.
            out.put(String.valueOf(index++), new JSONObject().put("label", label).put("values", valueList));
        }
        return out;
    }

    private static int leadingNumber(String s) {
        int n = 0;
        int i = 0;
        while (i < s.length() && Character.isDigit(s.charAt(i))) {
            n = n * 10 + (s.charAt(i++) - '0');
        }
        return n;
    }

    /** brand_name and each filter label carry comma-joined values; a product must match every label sent. */
    Object applyFilters(ApiServer.Params params) throws JSONException {
        String subSlug = params.str("sc");
        JSONObject sub = sub("slug", subSlug);
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject p : productsOf(subSlug)) {
            boolean match = matches(params.str("brand_name"), p.getString("brand"));
            JSONArray labels = sub.getJSONArray("filters");
            for (int i = 0; i < labels.length(); i++) {
                match = match && matches(params.str(labels.getString(i)), feature(p, labels.getString(i)));
            }
            if (match) {
                out.add(p);
            }
        }
        return out.isEmpty() ? "No-Products" : productList(out, params.str("sort"), params.str("email"));
    }

    private static boolean matches(String wanted, String value) {
        if (wanted.isEmpty()) {
            return true;
        }
        // The wanted text is comma-separated and matched ignoring case, so "red, Blue" matches a
        // value of "blue".
        for (String w : wanted.split(",")) {
            if (w.trim().equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    /** Products whose name, brand and subcategory hold every word of the keyword. */
    Object search(String keyword, String sort, String email) throws JSONException {
        // Every word must appear somewhere in the name, brand or subcategory name text. A blank
        // keyword skips the scan and gives "404 page not found".
        String[] words = keyword.toLowerCase(Locale.US).trim().split("\\s+");
        List<JSONObject> found = new ArrayList<JSONObject>();
        if (!keyword.trim().isEmpty()) {
            for (JSONObject p : all("products")) {
                String text = (p.getString("name") + " " + p.getString("brand") + " "
                        + sub("slug", p.getString("subcategory")).getString("name")).toLowerCase(Locale.US);
                boolean hit = true;
                for (String w : words) {
                    hit = hit && text.contains(w);
                }
                if (hit) {
                    found.add(p);
                }
            }
        }
        return found.isEmpty() ? "404 page not found" : productList(found, sort, email);
    }

    /** Suggestions while typing: subcategories and products whose names hold the text. */
    JSONArray hints(String key) throws JSONException {
        String k = key.toLowerCase(Locale.US).trim();
        JSONArray out = new JSONArray();
        if (k.isEmpty()) {
            return out;
        }
        for (JSONObject s : subcategories()) {
            if (s.getString("name").toLowerCase(Locale.US).contains(k)) {
                out.put(new JSONObject().put("type", "category").put("name", s.getString("name")).put("sub_slug", s.getString("slug")));
            }
        }
        int products = 0;
        for (JSONObject p : all("products")) {
            // At most ten products, and only those with a slug. Subcategory hints have no limit
            // and come first.
            if (products < 10 && !p.getString("slug").isEmpty() && p.getString("name").toLowerCase(Locale.US).contains(k)) {
                products++;
                out.put(new JSONObject().put("type", "product").put("product_id", p.getString("id"))
                        .put("product_name", p.getString("name")).put("name", p.getString("name"))
                        .put("product_slug", p.getString("slug")));
            }
        }
        return out;
    }

    // ---- wishlist, alerts, notify me ----

    JSONObject addWishlist(String productId, String email) throws JSONException {
        JSONObject u = user(email);
        if (u == null || product(productId) == null) {
            return failed("Unknown user or product");
        }
        if (inWishlist(u, productId)) {
            return new JSONObject().put("status", "already inserted record");
        }
        u.getJSONArray("wishlist").put(new JSONObject().put("wishlist_id", nextId()).put("product_id", productId));
        return success();
    }

    JSONObject removeWishlist(String productId, String email) throws JSONException {
        JSONObject u = user(email);
        if (u == null) {
            return failed("Unknown user");
        }
        JSONArray kept = new JSONArray();
        for (JSONObject w : list(u.getJSONArray("wishlist"))) {
            if (!w.getString("product_id").equals(productId)) {
                kept.put(w);
            }
        }
        u.put("wishlist", kept);
        return success();
    }

    Object wishlist(String email) throws JSONException {
        JSONObject u = user(email);
        JSONArray out = new JSONArray();
        if (u != null) {
            for (JSONObject w : list(u.getJSONArray("wishlist"))) {
                out.put(shortItem(product(w.getString("product_id"))).put("wishlist_id", w.getString("wishlist_id")));
            }
        }
        return out.length() == 0 ? "No-Data" : out;
    }

    JSONObject deleteWishlist(String wishlistId) throws JSONException {
        for (JSONObject u : all("users")) {
            JSONArray kept = new JSONArray();
            boolean removed = false;
            for (JSONObject w : list(u.getJSONArray("wishlist"))) {
                if (w.getString("wishlist_id").equals(wishlistId)) {
                    removed = true;
                } else {
                    kept.put(w);
                }
            }
            if (removed) {
                u.put("wishlist", kept);
                return success();
            }
        }
        return failed("Wishlist item not found");
    }

    JSONObject priceAlert(String email, String slug) throws JSONException {
        JSONObject p = productBySlug(slug);
        if (p == null || email.trim().isEmpty()) {
            return failed("Unknown product or email");
        }
        for (JSONObject a : all("price_alerts")) {
            if (a.getString("slug").equals(slug) && a.getString("email").equalsIgnoreCase(email.trim())) {
                return success();
            }
        }
        state.getJSONArray("price_alerts").put(new JSONObject().put("email", email.trim()).put("slug", slug)
                .put("price", String.valueOf(price(p))));
        return success();
    }

    JSONObject removePriceAlert(String email, String slug) throws JSONException {
        JSONArray kept = new JSONArray();
        for (JSONObject a : all("price_alerts")) {
            if (!(a.getString("slug").equals(slug) && a.getString("email").equalsIgnoreCase(email.trim()))) {
                kept.put(a);
            }
        }
        state.put("price_alerts", kept);
        return success();
    }

    JSONObject notifyInStock(String email, String storeId, String productId) throws JSONException {
        if (email.trim().isEmpty() || product(productId) == null || shop(storeId) == null) {
            return failed("Unknown product, store or email");
        }
        state.getJSONArray("notify_requests").put(new JSONObject().put("email", email.trim()).put("store_id", storeId)
                .put("product_id", productId));
        return success();
    }

    // ---- reviews and ratings ----

    JSONObject reviews(String slug) throws JSONException {
        JSONObject p = productBySlug(slug);
        JSONArray out = new JSONArray();
        String average = "0";
        if (p != null) {
            for (JSONObject r : list(p.getJSONArray("reviews"))) {
                out.put(new JSONObject().put("rating", r.getString("rating")).put("username", r.getString("username"))
                        .put("comment_title", r.getString("title")).put("comment", r.getString("comment")));
            }
            String avg = averageRating(p);
            if (avg != null) {
                // The stars average becomes a 0 to 100 figure: 3.5 gives 70.
                average = String.valueOf(Math.round(Double.parseDouble(avg) * 20));
            }
        }
        return new JSONObject().put("rating", average).put("review", out);
    }

    /** A review keeps the stars its writer gave on the rating bar. */
    JSONObject addReview(String title, String comment, String slug, String email) throws JSONException {
        JSONObject p = productBySlug(slug);
        JSONObject u = user(email);
        if (p == null || u == null || title.trim().isEmpty() || comment.trim().isEmpty()) {
            return failed("Review not saved");
        }
        String rating = "0";
        // The review takes the writer's last stored rating for the product, or "0" when there is
        // none.
        for (JSONObject r : all("ratings")) {
            if (r.getString("slug").equals(slug) && r.getString("email").equalsIgnoreCase(u.getString("email"))) {
                rating = r.getString("rating");
            }
        }
        p.getJSONArray("reviews").put(new JSONObject().put("email", u.getString("email")).put("username", u.getString("username"))
                .put("rating", rating).put("title", title.trim()).put("comment", comment.trim()));
        return success();
    }

    /** Stars 1-5 replace the rater's earlier ones; 0 (an emptied rating bar) takes them back. */
    JSONObject addRating(String slug, String rating, String email) throws JSONException {
        double stars;
        try {
            stars = Double.parseDouble(rating);
        } catch (NumberFormatException e) {
            return failed("Invalid rating");
        }
        if (productBySlug(slug) == null || email.trim().isEmpty() || stars < 0 || stars > 5) {
            return failed("Rating not saved");
        }
        JSONArray kept = new JSONArray();
        for (JSONObject r : all("ratings")) {
            if (!(r.getString("slug").equals(slug) && r.getString("email").equalsIgnoreCase(email.trim()))) {
                kept.put(r);
            }
        }
        // A rating of 0 only removes the earlier entry. 1 to 5 replaces it, stored as a double
        // string such as "4.0".
        if (stars > 0) {
            kept.put(new JSONObject().put("slug", slug).put("email", email.trim()).put("rating", String.valueOf(stars)));
        }
        state.put("ratings", kept);
        return success();
    }

    // ---- compare ----

    JSONArray compareCategories() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject s : subcategories()) {
            boolean any = false;
            for (JSONObject p : productsOf(s.getString("slug"))) {
                any = any || hasFeatures(p);
            }
            if (any) {
                out.put(new JSONObject().put("catagory_name", s.getString("name")).put("catagory_id", s.getString("id")));
            }
        }
        return out;
    }

    JSONArray compareSearch(String categoryId, String key) throws JSONException {
        JSONArray out = new JSONArray();
        JSONObject sub = sub("id", categoryId);
        if (sub == null) {
            return out;
        }
        for (JSONObject p : productsOf(sub.getString("slug"))) {
            if (hasFeatures(p) && p.getString("name").toLowerCase(Locale.US).contains(key.toLowerCase(Locale.US).trim())) {
                out.put(new JSONObject().put("product_id", p.getString("id")).put("product_name", p.getString("name"))
                        .put("product_image", p.getString("image")));
            }
        }
        return out;
    }

    private List<JSONObject> pair(String ids) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (String id : ids.split(",")) {
            JSONObject p = product(id.trim());
            if (p != null) {
                out.add(p);
            }
        }
        // Only exactly two known products count; any other number gives an empty list, so both
        // compare answers come back empty.
        return out.size() == 2 ? out : new ArrayList<JSONObject>();
    }

    JSONArray compareProducts(String ids) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject p : pair(ids)) {
            out.put(new JSONObject().put("product_name", p.getString("name")).put("price", String.valueOf(price(p)))
                    .put("product_image", p.getString("image")));
        }
        return out;
    }

    /** Every group and feature of either product, with the left and right values ("" where one lacks it). */
    JSONObject compareFeatures(String ids) throws JSONException {
        JSONObject out = new JSONObject();
        List<JSONObject> products = pair(ids);
        for (int side = 0; side < products.size(); side++) {
            JSONObject groups = products.get(side).getJSONObject("features");
            Iterator<String> g = groups.keys();
            while (g.hasNext()) {
                String group = g.next();
                if (!out.has(group)) {
                    out.put(group, new JSONObject());
                }
                JSONObject rows = groups.getJSONObject(group);
                Iterator<String> k = rows.keys();
                while (k.hasNext()) {
                    String name = k.next();
                    if (!out.getJSONObject(group).has(name)) {
                        out.getJSONObject(group).put(name, new JSONArray().put("").put(""));
                    }
                    // Fills slot 0 for the first product and slot 1 for the second, replacing the
                    // "" placeholder.
                    out.getJSONObject(group).getJSONArray(name).put(side, rows.getString(name));
                }
            }
        }
        return out;
    }

    // ---- coupons ----

    private JSONObject couponItem(JSONObject c) throws JSONException {
        JSONObject shop = shop(c.getString("store"));
        return new JSONObject().put("store_image", BASE + shop.getString("logo")).put("camp_name", shop.getString("name"))
                .put("slug", shop.getString("slug")).put("title", c.getString("title")).put("code", c.getString("code"))
                .put("end_date", c.getString("end_date")).put("start_date", c.getString("start_date"))
                .put("type", c.getString("type")).put("link", c.getString("link")).put("details", c.getString("details"))
                .put("cp_id", c.getString("cp_id"));
    }

    JSONArray couponCategories() throws JSONException {
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (JSONObject c : all("coupons")) {
            String cat = c.getString("category");
            counts.put(cat, counts.containsKey(cat) ? counts.get(cat) + 1 : 1);
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            out.put(new JSONObject().put("category", e.getKey()).put("count", String.valueOf(e.getValue())));
        }
        return out;
    }

    /** The stores with coupons (in the category, when given) and their coupon counts. */
    JSONArray couponStores(String category) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject s : all("stores")) {
            int count = 0;
            for (JSONObject c : all("coupons")) {
                if (c.getString("store").equals(s.getString("id")) && (category == null || c.getString("category").equals(category))) {
                    count++;
                }
            }
            if (count > 0) {
                out.put(new JSONObject().put("store_image", BASE + s.getString("logo")).put("camp_name", s.getString("name"))
                        .put("slug", s.getString("slug")).put("count", String.valueOf(count)));
            }
        }
        return out;
    }

    JSONArray coupons(String storeSlug, String category) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : all("coupons")) {
            if (shop(c.getString("store")).getString("slug").equals(storeSlug)
                    && (category == null || c.getString("category").equals(category))) {
                out.put(couponItem(c));
            }
        }
        return out;
    }

    /** The app (type=mobile) gets the redirect URL; a browser is sent on to the coupon's page. */
    Object couponVisit(String cpId, String email, String type) throws JSONException {
        JSONObject c = find("coupons", "cp_id", cpId);
        if (c == null) {
            return failed("Coupon not found");
        }
        record("coupon", "cp_id", cpId, "email", email, "type", type);
        if (type.equals("mobile")) {
            return success().put("redirect_url", c.getString("link"));
        }
        return new ApiServer.Redirect(c.getString("link"));
    }

    // ---- accounts ----

    private static boolean validEmail(String email) {
        int at = email.indexOf('@');
        return at > 0 && email.indexOf('.', at) > at + 1 && !email.endsWith(".");
    }

    private JSONObject newUser(String email, String username, String password, String gender, String lastname,
                               String loginStatus, String socialId) throws JSONException {
        JSONObject u = new JSONObject().put("email", email).put("username", username).put("password", password)
                .put("gender", gender).put("lastname", lastname).put("phone", "").put("address1", "").put("address2", "")
                .put("city", "").put("state", "").put("zipcode", "").put("login_status", loginStatus)
                .put("push_status", "1").put("social_id", socialId).put("last_access", "")
                .put("credits", new JSONArray()).put("redemptions", new JSONArray())
                .put("wishlist", new JSONArray()).put("recents", new JSONArray());
        state.getJSONArray("users").put(u);
        return u;
    }

    private static JSONObject userInfo(JSONObject u) throws JSONException {
        return new JSONObject().put("username", u.getString("username")).put("email", u.getString("email"));
    }

    private void linkDevice(String fcmid, String email) throws JSONException {
        JSONObject devices = state.getJSONObject("devices");
        JSONObject d = devices.optJSONObject(fcmid);
        if (d == null) {
            JSONObject u = user(email);
            // A device seen for the first time takes the user's push_status, or "1" without a
            // user.
            d = new JSONObject().put("status", u == null ? "1" : u.getString("push_status"));
            devices.put(fcmid, d);
        }
        if (!email.trim().isEmpty()) {
            d.put("email", email.trim());
        }
    }

    JSONObject register(String username, String email, String password, String gender, String fcmid) throws JSONException {
        String e = email.trim();
        if (username.trim().isEmpty() || !validEmail(e) || password.isEmpty()) {
            return failed("Name, email and password are required");
        }
        if (user(e) != null) {
            return failed("Email already registered");
        }
        JSONObject u = newUser(e, username.trim(), password, gender, "", "1", "");
        linkDevice(fcmid, e);
        return success().put("user", userInfo(u));
    }

    JSONObject login(String email, String password) throws JSONException {
        JSONObject u = user(email);
        // An empty password is always rejected, so accounts created by facebookLogin, which have
        // password "", cannot sign in this way.
        if (u == null || password.isEmpty() || !u.getString("password").equals(password)) {
            return failed("Invalid Email or Password");
        }
        return success().put("username", u.getString("username")).put("email", u.getString("email"));
    }

    JSONObject forgotPassword(String email) throws JSONException {
        if (user(email) == null) {
            return failed("Email not registered");
        }
        record("password_reset", "email", email.trim());
        return success().put("message", "Password reset link sent to your email");
    }

    /** The account that a Facebook id signed up with, or "failed" when the id is unknown. */
    JSONObject facebookUser(String socialId) throws JSONException {
        JSONArray users = state.getJSONArray("users");
        for (int i = 0; i < users.length() && !socialId.isEmpty(); i++) {
            if (users.getJSONObject(i).getString("social_id").equals(socialId)) {
                return new JSONObject().put("status", "already Inserted").put("user", userInfo(users.getJSONObject(i)));
            }
        }
        return failed("Facebook account not registered");
    }

    JSONObject facebookLogin(String email, String firstname, String lastname, String gender, String socialId,
                             String fcmid) throws JSONException {
        String e = email.trim();
        if (!validEmail(e)) {
            return failed("Invalid Email");
        }
        JSONObject u = user(e);
        String status = "already Inserted";
        if (u == null) {
            u = newUser(e, (firstname + " " + lastname).trim(), "", gender, lastname, "0", socialId);
            status = "success";
        } else if (u.getString("social_id").isEmpty()) {
            u.put("social_id", socialId);
        }
        linkDevice(fcmid, e);
        return new JSONObject().put("status", status).put("user", userInfo(u));
    }

    JSONObject profile(String email) throws JSONException {
        JSONObject u = user(email);
        if (u == null) {
            return failed("User not found");
        }
        return new JSONObject().put("username", u.getString("username")).put("email", u.getString("email"))
                .put("lastname", orNull(u.getString("lastname"))).put("phone", orNull(u.getString("phone")))
                .put("address1", orNull(u.getString("address1"))).put("address2", orNull(u.getString("address2")))
                .put("city", orNull(u.getString("city"))).put("state", orNull(u.getString("state")))
                .put("zipcode", orNull(u.getString("zipcode")))
                .put("conformed_points", String.valueOf(confirmedPoints(u)))
                .put("verified_points", String.valueOf(pendingPoints(u)))
                .put("login_status", u.getString("login_status"));
    }

    JSONObject updateProfile(ApiServer.Params p) throws JSONException {
        JSONObject u = user(p.str("email_id"));
        if (u == null) {
            return failed("User not found");
        }
        JSONObject data = new JSONObject();
        for (String field : new String[]{"username", "lastname", "phone", "address1", "address2", "state", "city", "zipcode"}) {
            if (p.get(field) != null) {
                u.put(field, p.get(field).trim());
            }
            data.put(field, u.getString(field));
        }
        return success().put("data", data);
    }

    JSONObject changePassword(String email, String oldPassword, String newPassword) throws JSONException {
        JSONObject u = user(email);
        if (u == null || newPassword.isEmpty() || u.getString("password").isEmpty()
                || !u.getString("password").equals(oldPassword)) {
            return failed("Wrong old password");
        }
        u.put("password", newPassword);
        return success();
    }

    JSONObject registerDevice(String fcmid, String email) throws JSONException {
        linkDevice(fcmid, email);
        return success();
    }

    JSONObject pushStatus(String fcmid) throws JSONException {
        JSONObject d = state.getJSONObject("devices").optJSONObject(fcmid);
        return new JSONObject().put("status", d == null ? "1" : d.getString("status"));
    }

    JSONObject changePush(String fcmid, String status) throws JSONException {
        // Any status other than "1" is stored as "0".
        String s = status.equals("1") ? "1" : "0";
        JSONObject d = state.getJSONObject("devices").optJSONObject(fcmid);
        if (d == null) {
            return failed("Unknown device");
        }
        d.put("status", s);
        JSONObject u = user(d.optString("email"));
        if (u != null) {
            u.put("push_status", s);
        }
        return success();
    }

    JSONObject lastAccess(String email) throws JSONException {
        JSONObject u = user(email);
        if (u == null) {
            return failed("User not found");
        }
        u.put("last_access", new Date().toString());
        return success();
    }

    JSONObject contact(String name, String email, String phone, String description) throws JSONException {
        state.getJSONArray("contact_messages").put(new JSONObject().put("name", name).put("email", email)
                .put("phone", phone).put("description", description).put("time", new Date().toString()));
        return success();
    }

    // ---- wallet and rewards ----

    JSONObject cashback(String email) throws JSONException {
        JSONObject u = user(email);
        return u == null ? failed("User not found") : new JSONObject().put("conformed_points", String.valueOf(confirmedPoints(u)));
    }

    /** Confirmed and cancelled credits, or the pending ones. */
    Object credits(String email, boolean pending) throws JSONException {
        JSONObject u = user(email);
        JSONArray out = new JSONArray();
        if (u != null) {
            for (JSONObject c : list(u.getJSONArray("credits"))) {
                // With pending false, every non-pending credit is listed, confirmed or cancelled.
                if (c.getString("status").equals("pending") == pending) {
                    out.put(c);
                }
            }
        }
        return out.length() == 0 ? "No-Data" : out;
    }

    JSONObject missingCashback(String email, String title, String store, String description, String date) throws JSONException {
        state.getJSONArray("missing_cashback").put(new JSONObject().put("email", email).put("title", title)
                .put("store", store).put("description", description).put("date", date));
        return success();
    }

    Object gifts(String email) throws JSONException {
        JSONObject u = user(email);
        int points = u == null ? 0 : confirmedPoints(u);
        JSONArray out = new JSONArray();
        for (JSONObject g : all("gifts")) {
            out.put(new JSONObject().put("product_title", g.getString("title")).put("image_path", g.getString("image"))
                    .put("description", g.getString("description")).put("crush_credit", g.getString("credit"))
                    .put("redeem", u != null && points >= num(g.getString("credit")))
                    .put("gift_type", g.getString("type")).put("cp_gift_id", g.getString("id")));
        }
        return out.length() == 0 ? "No-Data" : out;
    }

    JSONArray redeemHistory(String email) throws JSONException {
        JSONObject u = user(email);
        JSONArray out = new JSONArray();
        if (u != null) {
            List<JSONObject> history = list(u.getJSONArray("redemptions"));
            Collections.reverse(history);
            for (JSONObject r : history) {
                out.put(new JSONObject().put("product_title", r.getString("product_title")).put("status", r.getString("status"))
                        .put("gift_date", r.getString("gift_date")).put("firstname", r.getString("firstname"))
                        .put("mobile", r.getString("mobile")).put("address1", r.getString("address1"))
                        .put("address2", r.getString("address2")).put("state", r.getString("state"))
                        .put("city", r.getString("city")).put("zipcode", r.getString("zipcode"))
                        .put("crush_credit", r.getString("crush_credit")));
            }
        }
        return out;
    }

    JSONObject savedAddress(String email) throws JSONException {
        JSONObject u = user(email);
        if (u == null || u.getString("address1").isEmpty()) {
            return new JSONObject().put("address", "UnAvailable");
        }
        return new JSONObject().put("address", u.getString("address1") + ", " + u.getString("city"));
    }

    /** Records a redemption of the gift p_id, paid from the user's confirmed points; "checked" also saves the address. */
    JSONObject redeem(ApiServer.Params p, boolean saveAddress) throws JSONException {
        JSONObject u = user(p.str("email"));
        JSONObject g = find("gifts", "id", p.str("p_id"));
        if (u == null || g == null) {
            return failed("Unknown user or gift");
        }
        // The gift's credit is checked against confirmedPoints, which already subtracts earlier
        // redemptions.
        if (confirmedPoints(u) < num(g.getString("credit"))) {
            return failed("Not enough confirmed points");
        }
        JSONObject r = new JSONObject().put("gift_id", g.getString("id")).put("product_title", g.getString("title"))
                .put("crush_credit", g.getString("credit")).put("status", "0").put("gift_date", today());
        for (String field : new String[]{"firstname", "mobile", "address1", "address2", "state", "city", "zipcode"}) {
            r.put(field, p.str(field));
        }
        u.getJSONArray("redemptions").put(r);
        if (saveAddress) {
            u.put("phone", p.str("mobile"));
            for (String field : new String[]{"address1", "address2", "state", "city", "zipcode"}) {
                u.put(field, p.str(field));
            }
        }
        return success();
    }
}
