/*
 * Holds the server endpoint strings that the app's network code reads, as public static fields,
 * together with a few mutable filter values and a pop-up flag. None of the fields is final, so a
 * value reassigned anywhere is seen by every later reader in the process. Several endpoints share
 * one script and differ only in their action query parameter. Others end in a slash, so a file
 * name or path is appended to them.
 */
package com.branovik.smts.branovik.Utils;

import com.branovik.smts.branovik.Helpers.Filter_values_helper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Urls {
    /**
     * viewAllDeals, dealsByStoresUrl and dealsAvialiableStores call one script and are told apart
     * by action. dealsofday names a different script and carries no action.
     */
    public static String dealsofday = "http://api.shopdeals.example/json/offers-dod-limit.php";
    public static String viewAllDeals = "http://api.shopdeals.example/json/offers-dod-limits.php?action=allDeals";
    /**
     * saveDealItem and dealItemGoToStoreUrl hold the same string, but as separate fields, so
     * reassigning one leaves the other unchanged.
     */
    public static String saveDealItem = "http://api.shopdeals.example/json/deals-url-details.php";
    public static String dealsByStoresUrl = "http://api.shopdeals.example/json/offers-dod-limits.php?action=storeDeal";

    /**
     * This base points at a different host from every other field and ends in a slash, so callers
     * append an image path to it.
     */
    public static String recyclerview_image = "http://192.168.0.115:8080/compare/";

    /**
     * store_logo is the bare server root with a trailing slash; a path appended to it that itself
     * starts with a slash yields a double slash.
     */
    public static String store_logo = "http://api.shopdeals.example/";
    public static String testApi = "http://api.shopdeals.example/imageuploads/products/";

    public static String seasonal_saleUrl = "http://api.shopdeals.example/json/season-sale-json.php";
    public static String saveSeasonalItem = "http://api.shopdeals.example/json/save_season.php";
    public static String profileUrl = "http://api.shopdeals.example/json/user-profile.php";
    public static String updateCBUrl = "http://api.shopdeals.example/json/cashback-json.php";
    public static String update_profileUrl = "http://api.shopdeals.example/json/update-profile.php";
    /**
     * homepage_dataUrl and getGiftsUrl are identical strings, so the two requests differ only in
     * the parameters their callers send.
     */
    public static String homepage_dataUrl = "http://api.shopdeals.example/json/json-data.php";
    public static String productDetailUrl = "http://api.shopdeals.example/json/product-details-json.php";
    public static String getAllProductsByName = "http://api.shopdeals.example/json/products-json-data.php";

    /**
     * loginApi and registerApi use the same controller; only loginApi fixes its action, and
     * registerApi has no query string of its own.
     */
    public static String loginApi = "http://api.shopdeals.example/classes/controllers/MobileUserController.class.php?action=signIn";
    public static String registerApi = "http://api.shopdeals.example/classes/controllers/MobileUserController.class.php";
    public static String forgotPasswordApi = "http://api.shopdeals.example/json/json_forgetpass.php";

    /**
     * Endpoints that already contain a query string hold a "?", so any extra parameter appended to
     * them must start with "&".
     */
    public static String popularSubCategories = "http://api.shopdeals.example/json/all-json-data.php?action=popularSubCategories";
    public static String goToStoreUrl = "http://api.shopdeals.example/crushit/store.php";
    public static String dealItemGoToStoreUrl = "http://api.shopdeals.example/json/deals-url-details.php";
    public static String dealProductDetailUrl = "http://api.shopdeals.example/json/offers-product-details.php";
    public static String addToWishlistUrl = "http://api.shopdeals.example/json/all-json-data.php?action=addwishlist";
    /**
     * removeWishListUrl and deleteWishlistItemUrl are separate actions on the same script, and
     * each is distinct from the one used to add items.
     */
    public static String removeWishListUrl = "http://api.shopdeals.example/json/all-json-data.php?action=remove-product-from-wishlist";
    public static String showWishlistItemsUrl = "http://api.shopdeals.example/json/all-json-data.php?action=wishlistById";
    public static String deleteWishlistItemUrl = "http://api.shopdeals.example/json/all-json-data.php?action=deleteWishlist";

    public static String recentlyViewedItemUrl = "http://api.shopdeals.example/json/save_product.php?action=getsaveproducts";

    /**
     * Both search endpoints share one script; search-hints and search-keyword select the request.
     */
    public static String search_ProductUrl = "http://api.shopdeals.example/json/search-json-data.php?action=search-hints";
    public static String search_EnterUrl = "http://api.shopdeals.example/json/search-json-data.php?action=search-keyword";

    public static String price_alertUrl = "http://api.shopdeals.example/json/all-json-data.php?action=priceAlert";
    public static String removePriceAlertUrl = "http://api.shopdeals.example/json/all-json-data.php?action=removepriceAlert";

    public static String compareCategoryUrl = "http://api.shopdeals.example/json/all-json-data.php?action=compareCategory";
    public static String changePasswordUrl = "http://api.shopdeals.example/json/change-password.php";
    /**
     * Base folder for banner images; callers append a file name after the trailing slash.
     */
    public static String homepagebannerimage = "http://api.shopdeals.example/imageuploads/banners/";
    public static String userreviews = "http://api.shopdeals.example/json/review.php";
    public static String compareSearchUrl = "http://api.shopdeals.example/json/view-cat-products-compare.php";
    public static String compareTwoProducts = "http://api.shopdeals.example/json/feature_json.php?action=compareproducts";
    public static String compareTwoProductFeatures = "http://api.shopdeals.example/json/feature_json.php?action=comparefeatures";


    /**
     * filterJsonUrl and applyfiltersUrl are different scripts, and the mutable fields further down
     * hold filter state between the two calls.
     */
    public static String filterJsonUrl = "http://api.shopdeals.example/json/filters-testing.php";
    public static String applyfiltersUrl = "http://api.shopdeals.example/json/filter-products-json-data.php";
    public static String addToRecentUrl = "http://api.shopdeals.example/json/save_product.php?action=saveproduct";
    public static String storeRedirectUrl = "http://api.shopdeals.example/json/store.php";
    public static String homepageBannerRedirectUrl = "http://api.shopdeals.example/json/goto-banner.php";

    public static String writeReviewUrl = "http://api.shopdeals.example/json/add_reviews.php";

    public static String getGiftsUrl = "http://api.shopdeals.example/json/json-data.php";
    public static String getGiftImageUrl = "http://api.shopdeals.example/imageuploads/gift/";
    public static String dealsAvialiableStores = "http://api.shopdeals.example/json/offers-dod-limits.php?action=stores";

    public static String confirmedCreditsUrl = "http://api.shopdeals.example/json/credits-json-data.php";

    public static String checkSocialIdforFB = "http://api.shopdeals.example/json/insert-fb-login.php?socialLoginType=fblogin";

    public static String couponsCategoriesUrl = "http://api.shopdeals.example/json/coupons-categories-json.php?action=categories";
    public static String allcouponstoresUrl = "http://api.shopdeals.example/json/coupons-categories-json.php?action=allcouponstoresnew";
    public static String getAllCouponsBySlugUrl = "http://api.shopdeals.example/json/coupons-categories-json.php?action=getcouponsBySlug";

    public static String couponsByCatUrl = "http://api.shopdeals.example/json/coupons-categories-json.php?action=couponsByCat";
    public static String couponsBySlugUrl = "http://api.shopdeals.example/json/coupons-categories-json.php?action=getcouponsByCatSlug";
    public static String couponsRedirectStoreUrl = "http://api.shopdeals.example/json/coupon-track-url.php";

    public static String requestMissingCBUrl = "http://api.shopdeals.example/json/missing-cashback-json.php";
    public static String contactUsUrl = "http://api.shopdeals.example/json/insert-contact-json.php";

    public static String isAddressAvaliableUrl = "http://api.shopdeals.example/json/insert_redeem_data.php?action=usercheck";
    public static String reedemGiftAddressUrl = "http://api.shopdeals.example/json/insert_redeem_data.php";

    public static String redeemGiftsHistoryUrl = "http://api.shopdeals.example/json/insert_redeem_data.php?action=history";

    /**
     * dataSet has no initializer, so it stays null until some caller assigns it, and readers must
     * handle null.
     */
    public static List<Filter_values_helper> dataSet;

    /**
     * cbPopUp is a boxed Boolean that starts as false; since it can be reassigned, a null value
     * would throw NullPointerException wherever it is unboxed in a condition.
     */
    public static Boolean cbPopUp = false;
    /**
     * A HashSet keeps one copy of a brand added twice, and its iteration order does not follow
     * insertion order.
     */
    public static Set<String> brands_array = new HashSet<String>();

    /**
     * Each key maps to a list of values; putting an existing key replaces its whole list instead
     * of merging.
     */
    public static Map<String, List<String>> keyAndValueMap = new HashMap<String,List<String>>();

    /**
     * Starts as an empty string, so readers see a non-null value even before anything is stored.
     */
    public static String filterDataObjs = "";

    public static String storeReviewsUrl = "http://api.shopdeals.example/json/store-rating.php";
    public static String notifyInstock = "http://api.shopdeals.example/json/insert_notify_outofstock.php";

    public static String socialLoginUrl = "http://api.shopdeals.example/json/insert_social_login_user.php";
    /**
     * checkForFBUrl and checkSocialIdforFB both carry socialLoginType=fblogin but target different
     * scripts.
     */
    public static String checkForFBUrl = "http://api.shopdeals.example//json/check_email_social_login.php?socialLoginType=fblogin";
    public static String lastAccessedUrl = "http://api.shopdeals.example/json/user-last-access-json.php";
    /**
     * registerPushUrl, getPushStatus and changePushStatus call the same controller and are
     * selected only by their action value.
     */
    public static String registerPushUrl = "http://api.shopdeals.example/classes/controllers/MobileUserController.class.php?action=add-anonymous-fcmid";
    public static String getPushStatus = "http://api.shopdeals.example/classes/controllers/MobileUserController.class.php?action=get-push-notif-status";
    public static String changePushStatus = "http://api.shopdeals.example/classes/controllers/MobileUserController.class.php?action=change-push-notif-status";
}
