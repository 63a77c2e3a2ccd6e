/*
 * Shows one product's details from a JSON string held in the fragment arguments: name, price,
 * rating, a swipeable image pager, a list of stores selling it, a list of stores out of stock and
 * a row of related products. onCreateView binds the views and sets the list layout managers, then
 * calls productDetails, which parses the JSON and fills the fields (product_id, product_slug, the
 * wishlist tag and the alert flag) that the click handlers read later. The wishlist and
 * price-alert buttons send GET requests with AsyncHttpClient and change the icon and the state
 * only when the reply's "status" is "success". A user counts as logged in when the stored "email"
 * preference is non-empty, which is checked once per view creation. Other taps open the
 * description, comparison or full image screens, or switch tabs in the host activity.
 */
package com.branovik.smts.branovik.Fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.branovik.smts.branovik.Adapters.OutofStock_Adapter;
import com.branovik.smts.branovik.Adapters.SimilarProducts_Adapter;
import com.branovik.smts.branovik.Adapters.StoreListData_Adapter;
import com.branovik.smts.branovik.Adapters.ViewPagerAdapter;
import com.branovik.smts.branovik.CompareProducts;
import com.branovik.smts.branovik.Helpers.CP_s_preferences;
import com.branovik.smts.branovik.Helpers.HomePage_banners_helper;
import com.branovik.smts.branovik.Helpers.Out_of_stock_helper;
import com.branovik.smts.branovik.Helpers.Similar_Products_Helper;
import com.branovik.smts.branovik.Helpers.StoreList_Data;
import com.branovik.smts.branovik.LoginActivity;
import com.branovik.smts.branovik.Product_Description;
import com.branovik.smts.branovik.Product_image_ViewPager;
import com.branovik.smts.branovik.R;
import com.branovik.smts.branovik.ShowProductDetailPage;
import com.branovik.smts.branovik.Utils.MsgUtils;
import com.branovik.smts.branovik.Utils.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.viewpagerindicator.CirclePageIndicator;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every value shown on screen comes from the argument JSON, and the only network calls are the
 * wishlist and price-alert requests started by button taps.
 */
public class ProductDetailFragment extends Fragment
{
    TextView product_name,product_price,similarproductsTxt,dialogTitle,keyfeatures;
    RecyclerView stores_list,similarproducts,out_of_stock_list;
    RecyclerView.Adapter stores_list_adapter,similarproducts_adapter,out_of_stock_list_adapter;
    RecyclerView.LayoutManager stores_list_layoutManager,similarproducts_layoutManager,out_of_stock_list_layoutManager;
    LinearLayout description,fullspecifications,reviews_viewall,outofStock_layout;
    ImageView wishlist_icon;
    /**
     * Set by productDetails in the order the keys are read; any that comes after a missing JSON
     * key stays null, and the click handlers still pass it on.
     */
    String product_id,category_id,product_Name,product_Price,crush_points;
    FloatingActionButton price_alert;
    ArrayList<StoreList_Data> full_storeList;
    ArrayList<Out_of_stock_helper> out_of_stock_helpers;
    ArrayList<Similar_Products_Helper> similar_productsData;
    AlertDialog dialog;
    AlertDialog alertDialogAndroid;
    AutoCompleteTextView userInputDialogEditText;
    /**
     * Only ever set to true, in onCreateView, so a login made while this view exists is not seen
     * until onCreateView runs again.
     */
    Boolean user=false;
    CoordinatorLayout coordinatorLayout;
    Button compare;
    RatingBar product_ratingBar;
    /**
     * Tracks whether a price alert exists: read from the JSON "priceAlert" value, set true by a
     * successful priceAlert and false by a successful removeAlertPrice. A tap on the alert button
     * uses it to choose between removing and creating.
     */
    Boolean alert= false;
    /** The address the alert was made with here; null while only the product JSON says there is one. */
    String alertEmail;
    /**
     * The product key the server uses both to create and to remove a price alert.
     */
    String product_slug;
    private View alertView;

    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);

    /**
     * imagesArray keeps the "images" array as JSON text for the full image viewer; product_image
     * is the single main image.
     */
    String imagesArray,product_image;
    /** The view pager. */
    ViewPager mPager;

    /** The pager adapter, which provides the pages to the view pager widget. */
    PagerAdapter adapter;
    /**
     * Pager entries in display order: the main image first, then each entry of "images".
     */
    ArrayList<HomePage_banners_helper> product_image_adapter;

    /** The indicator. */
    CirclePageIndicator indicator;

    /**
     * Both counters are static, so every instance of this fragment shares them; NUM_PAGES is
     * overwritten by each productImage call.
     */
    private static int currentPage = 0;
    private static int NUM_PAGES = 0;
    String product_description;

    /** The tap gesture detector. */
    GestureDetector tapGestureDetector;



    /**
     * Puts the product JSON and the feature flag in the arguments Bundle, which the framework
     * keeps when it re-creates the fragment, so onCreateView can read them again; the flag decides
     * whether the compare button is shown.
     */
    public static ProductDetailFragment newInstance(String productDetailObject_string,Boolean feature) {
        ProductDetailFragment productDetailFragment = new ProductDetailFragment();
        Bundle args = new Bundle();
        args.putString("productDetailObject_string", productDetailObject_string);
        args.putBoolean("feature", feature);
        productDetailFragment.setArguments(args);
        return productDetailFragment;
    }


    /**
     * The framework needs a public no-argument constructor to re-create the fragment; create it
     * through newInstance so that the arguments exist.
     */
    public ProductDetailFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            View view = inflater.inflate(R.layout.fragment_productdetails, container, false);

            // A non-empty stored email is the only sign of a logged-in user checked here.
            if(CP_s_preferences.getString(getContext(),"email").length()>0){

                user=true;
            }

            product_name = (TextView) view.findViewById(R.id.product_name);
            product_price = (TextView) view.findViewById(R.id.product_price);
            stores_list = (RecyclerView) view.findViewById(R.id.stores_list);
            similarproductsTxt = (TextView) view.findViewById(R.id.similarproductsTxt);
            description = (LinearLayout) view.findViewById(R.id.description);
            fullspecifications = (LinearLayout) view.findViewById(R.id.fullspecifications);
            reviews_viewall = (LinearLayout) view.findViewById(R.id.reviews_viewall);
            wishlist_icon = (ImageView) view.findViewById(R.id.wishlist_icon);
            similarproducts = (RecyclerView) view.findViewById(R.id.similarproducts);
            price_alert = (FloatingActionButton) view.findViewById(R.id.fab);
            dialogTitle= (TextView) view.findViewById(R.id.dialogTitle);
            product_ratingBar=(RatingBar) view.findViewById(R.id.rtbProductRating);
            outofStock_layout= (LinearLayout) view.findViewById(R.id.outofStock_layout);
            compare= (Button) view.findViewById(R.id.compare);
            out_of_stock_list= (RecyclerView) view.findViewById(R.id.out_of_stock_list);
            mPager = (ViewPager) view.findViewById(R.id.pager);

            // The detector is used to tell a single tap on the images apart from a swipe.
            tapGestureDetector = new GestureDetector(getActivity(),
                    new TapGestureListener());

            mPager.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The detector only observes the events; returning false leaves them for the
                    // ViewPager, so swiping between images still works.
                    tapGestureDetector.onTouchEvent(event);
                    return false;
                }
            });


        // Needs the arguments set by newInstance; a fragment made with the bare constructor has
        // none, and this call then throws.
        if(getArguments().getBoolean("feature")){
            compare.setVisibility(View.VISIBLE);
        }
        else {

            compare.setVisibility(View.GONE);
        }
        compare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras are the fields filled by productDetails, so they are null if parsing
                // stopped before them.
                Intent compare_page=new Intent(getActivity(), CompareProducts.class);
                compare_page.putExtra("product_id",product_id);
                compare_page.putExtra("product_name",product_Name);
                compare_page.putExtra("category_id",category_id);
                compare_page.putExtra("product_image",product_image);
                startActivity(compare_page);
            }
        });



        indicator= (CirclePageIndicator) view.findViewById(R.id.indicator);

        description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the raw description text parsed from the JSON to its own screen.
                Intent description_page=new Intent(getActivity(), Product_Description.class);
                description_page.putExtra("product_description",product_description);
                startActivity(description_page);
            }
        });
            coordinatorLayout= (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);

            // Fixed size lets the RecyclerView skip re-measuring itself when its items change.
            similarproducts.setHasFixedSize(true);
            stores_list.setHasFixedSize(true);
            // Nested scrolling is turned off so that the store lists do not scroll on their own
            // inside the page's layout.
            stores_list.setNestedScrollingEnabled(false);
            stores_list_layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

            stores_list.setLayoutManager(stores_list_layoutManager);
            out_of_stock_list.setHasFixedSize(true);
            out_of_stock_list.setNestedScrollingEnabled(false);
            out_of_stock_list_layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

            out_of_stock_list.setLayoutManager(out_of_stock_list_layoutManager);
            // Related products scroll sideways in one row, while both store lists run vertically.
            similarproducts_layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            similarproducts.setLayoutManager(similarproducts_layoutManager);


            // Must run after the views are bound and the layout managers are set, because parsing
            // writes text and attaches adapters to them.
            productDetails(getArguments().getString("productDetailObject_string"));



            // The cast needs the host activity to be ShowProductDetailPage; index 1 selects the
            // specifications tab and index 2, below, the reviews.
            fullspecifications.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ShowProductDetailPage)getActivity()).selectFragment(1);

                }
            });
            reviews_viewall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ((ShowProductDetailPage)getActivity()).selectFragment(2);

                }
            });
            wishlist_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Guests are sent to the login screen instead of calling the server.
                    if(user){

                        // The tag holds the wishlist state: "Not Liked" adds the product and any
                        // other value removes it. The tag is first set by productDetails, so that
                        // parsing must have reached the wishlist key.
                        if(wishlist_icon.getTag().equals("Not Liked")) {
                            AsyncHttpClient client = new AsyncHttpClient();
                            RequestParams params = new RequestParams();
                            // The product id is the one parsed from the product JSON.
                            params.put("productId", product_id);
                            // The add request names the address "emailId", while the remove
                            // request below names it "email".
                            params.put("emailId", CP_s_preferences.getString(getContext(), "email"));
                            client.get(Urls.addToWishlistUrl, params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    // The body is decoded with the platform default charset before
                                    // being parsed as JSON.
                                    String s = new String(responseBody);
                                    try {
                                        // Three outcomes: "success" marks the item liked, "already
                                        // inserted record" only shows a notice and leaves the icon
                                        // as it is, and any other status asks the user to retry.
                                        if (new JSONObject(s).getString("status").equals("success")) {

                                            // The tag and the icon change together and only on
                                            // success, so after a failure the next tap repeats the
                                            // same action.
                                            wishlist_icon.setTag("Liked");
                                            wishlist_icon.setBackgroundResource(R.mipmap.ic_wishlist_selected);

                                            MsgUtils.showToast(getActivity(), "Item Added to WishList", MsgUtils.ToastLength.SHORT);

                                        }

                                        else if(new JSONObject(s).getString("status").equals("already inserted record")){
                                            MsgUtils.showToast(getActivity(), "Item Already Added to WishList", MsgUtils.ToastLength.SHORT);

                                        }
                                        else {


                                            MsgUtils.showToast(getActivity(), "Please Try Again", MsgUtils.ToastLength.SHORT);

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    MsgUtils.showToast(getActivity(), "Please Try Again", MsgUtils.ToastLength.SHORT);
                                }
                            });
                        }else{
                            // Removal path, used when the tag is "Liked"; it is reached only
                            // through the same logged-in check.
                            AsyncHttpClient client = new AsyncHttpClient();
                            RequestParams params = new RequestParams();
                            params.put("productId", product_id);
                            params.put("email", CP_s_preferences.getString(getContext(), "email"));
                            client.get(Urls.removeWishListUrl, params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    String s = new String(responseBody);
                                    try {
                                        // Only "success" resets the tag to "Not Liked"; any other
                                        // status leaves the product marked as liked.
                                        if (new JSONObject(s).getString("status").equals("success")) {
                                            wishlist_icon.setTag("Not Liked");
                                            wishlist_icon.setBackgroundResource(R.mipmap.ic_wishlist_unselect);
                                            MsgUtils.showToast(getActivity(), "Item Removed from WishList", MsgUtils.ToastLength.SHORT);

                                        }


                                        else {


                                            MsgUtils.showToast(getActivity(), "Please Try Again", MsgUtils.ToastLength.SHORT);

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    MsgUtils.showToast(getActivity(), "Please Try Again", MsgUtils.ToastLength.SHORT);
                                }
                            });
                        }

                    }
                    else {

                        Intent login=new Intent(getActivity(),LoginActivity.class);
                        startActivity(login);
                    }
                }
            });

            price_alert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With an alert already set, a confirm dialog offers removal; without one,
                    // setAlertPrice creates it.
                    if(alert) {

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

                        LayoutInflater inflater = LayoutInflater.from(getContext());
                         // The inflated layout is kept in the alertView field; each tap inflates a
                         // fresh one.
                         alertView = inflater.inflate(R.layout.wishlist_popup, null);

                        alertDialogBuilder.setView(alertView);
                        Button delete_button = (Button) alertView.findViewById(R.id.delete_button);
                        Button cancle_button = (Button) alertView.findViewById(R.id.cancle_button);

                        cancle_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The dialog field is assigned below before show(), so it is set
                                // by the time either button can be tapped.
                                dialog.dismiss();

                            }
                        });
                       delete_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Removal runs asynchronously; the dialog closes at once, and the
                                // outcome appears later as a toast.
                                removeAlertPrice();
                                dialog.dismiss();
                            }
                        });


                        // create alert dialog
                        dialog = alertDialogBuilder.create();
                        dialog.show();
                        // After this the back key and taps outside do not close the dialog, so
                        // only its two buttons can.
                        dialog.setCancelable(false);
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

                    }else {
                        // Creation path: logged-in users send straight away, guests first type an
                        // address.
                        setAlertPrice();
                    }
                }
            });


        return view;
    }

    /**
     * A logged-in user's alert uses the stored email with no dialog; a guest gets a dialog whose
     * field suggests addresses taken from the device accounts.
     */
    private void setAlertPrice() {

        if (user) {
            priceAlert(CP_s_preferences.getString(getContext(), "email"));
        } else {
            // Inflated with no parent because the dialog supplies the container.
            View mView = LayoutInflater.from(getContext()).inflate(R.layout.pricealert_popup, null);
            AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getContext());
            alertDialogBuilderUserInput.setCancelable(true);
            alertDialogBuilderUserInput.setView(mView);


            userInputDialogEditText =
                    (AutoCompleteTextView) mView.findViewById(R.id.userInputDialog);

            // The email input type brings up a keyboard suited to typing addresses.
            userInputDialogEditText.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

            // Must come after userInputDialogEditText is assigned, because the suggestion adapter
            // is set on that field.
            addAdapterToViews();

            Button cancle_button = (Button) mView.findViewById(R.id.cancle_button);
            Button ok_button = (Button) mView.findViewById(R.id.ok_button);

            cancle_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            ok_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only emptiness is checked here; any non-empty text is sent as the address.
                    if (userInputDialogEditText.getText().length() > 0) {
                        priceAlert(userInputDialogEditText.getText().toString());

                        // The dialog closes before the reply arrives; success or failure is
                        // reported by toast.
                        dialog.dismiss();
                    } else {


                        // With an empty field the dialog stays open and still cannot be closed by
                        // back or an outside tap.
                        dialog.setCancelable(false);
                    }

                }
            });

            // create alert dialog
            dialog = alertDialogBuilderUserInput.create();
            dialog.show();
            dialog.setCancelable(false);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);


            // The watcher runs after every edit and sets the positive button from whether the
            // field is empty.
            userInputDialogEditText.addTextChangedListener(new TextWatcher() {
                Pattern pattern = Pattern.compile
                        ("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
                Matcher matcher = pattern.matcher(userInputDialogEditText.getText());

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {


                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Clearing the field, for example after deleting the last character, disables
                    // the button again.
                    if (TextUtils.isEmpty(s)) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

                    } else {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);

                    }
                }
            });
        }
    }

    /**
     * Collects device account names that match EMAIL_PATTERN into a set, so a name held by two
     * accounts appears once, then offers them as drop-down suggestions. The HashSet gives no fixed
     * order, and with no matching accounts the list is empty and nothing is suggested.
     */
    private void addAdapterToViews() {
        Account[] accounts = AccountManager.get(getActivity()).getAccounts();
        Set<String> emailSet = new HashSet<String>();
        for (Account account : accounts) {
            if (EMAIL_PATTERN.matcher(account.name).matches()) {
                emailSet.add(account.name);
            }
        }
        userInputDialogEditText.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_dropdown_item_1line, new ArrayList<String>(emailSet)));
    }

    /**
     * The alert is removed by the email it was made with (else the stored one) and product slug,
     * the same pair used to create it.
     */
    private void removeAlertPrice() {

        // Sends a GET with the address and slug; the reply handling mirrors priceAlert but turns
        // the alert off.
        AsyncHttpClient client=new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // alertEmail is null when the alert came from the product JSON, and the stored login email
        // is used then.
        params.put("email", alertEmail != null ? alertEmail : CP_s_preferences.getString(getContext(),"email"));
        params.put("slug",product_slug);
        client.get(Urls.removePriceAlertUrl,params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String s=new String(responseBody);

                try {
                    // Only "success" swaps the icon back to add-alert and clears the flag; any
                    // other status keeps the alert shown as set.
                    if(new JSONObject(s).getString("status").equals("success")){
                        price_alert.setImageResource(R.drawable.ic_add_alert_white_24dp);
                        MsgUtils.showToast(getActivity(),"Your Alert Has Been Removed", MsgUtils.ToastLength.SHORT);
                        alert=false;

                    }else {

                        MsgUtils.showToast(
                                getActivity(),
                                "Please Try Again", MsgUtils.ToastLength.SHORT);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MsgUtils.showToast(getActivity(),"Please Try Again", MsgUtils.ToastLength.SHORT);

            }
        });
    }

    /**
     * Keys are read one by one and any missing key throws a JSONException that is caught at the
     * end, so every field, view and list after that key is left unset. For example, a missing
     * "catagory_id" leaves product_id set, while the price, images and all three lists stay empty.
     */
    private void productDetails(String productDetailObject_string) {
        JSONObject productDetailObject;
        try {
            productDetailObject=new JSONObject(productDetailObject_string);
            product_Name = productDetailObject.getString("product_name");
            product_name.setText(product_Name);
            product_id = productDetailObject.getString("product_id");
            // The key is spelled "catagory_id", matching the JSON.
            category_id = productDetailObject.getString("catagory_id");
            product_Price=productDetailObject.getJSONObject("product").getString("product_price");
            // The price string is shown with a "Rs. " prefix, so "12999" becomes "Rs. 12999".
            product_price.setText("Rs. "+product_Price);
            product_description = productDetailObject.getString("product_description");
            product_image = productDetailObject.getString("product_image");
            product_slug= productDetailObject.getString("product_slug");
            crush_points=productDetailObject.getJSONObject("product").getString("crush_points");

            String ratingStr=productDetailObject.getJSONObject("product").getJSONObject("rating").getString("rating");

            // A JSON null read with getString comes back as the text "null", which shows zero
            // stars; otherwise the text is parsed, so "4.5" gives four and a half stars.
            if (ratingStr.equals("null")){
                product_ratingBar.setRating(0);
            }else {

                Float rating = Float.parseFloat(ratingStr);
                product_ratingBar.setRating(rating);
            }

            // getString turns a JSON boolean into text, so both true and "true" mark the product
            // as wished.
            if (productDetailObject.getJSONObject("product").getString("wishlist").equals("true")){
                wishlist_icon.setTag("Liked");
                wishlist_icon.setBackgroundResource(R.mipmap.ic_wishlist_selected);

            }
            else {
                wishlist_icon.setTag("Not Liked");
                wishlist_icon.setBackgroundResource(R.mipmap.ic_wishlist_unselect);

            }

            // Only the exact text "false" counts as having no alert; any other value, such as
            // "true", shows the bell-off icon and sets the flag.
            if (productDetailObject.getJSONObject("product").getString("priceAlert").equals("false")){
                price_alert.setImageResource(R.drawable.ic_add_alert_white_24dp);
                alert=false;

            }
            else {
                price_alert.setImageResource(R.drawable.ic_bell_off_white_24dp);

                alert=true;
            }

            // The images array is kept as JSON text so that it can travel as an Intent extra to
            // the image viewer.
            imagesArray=String.valueOf(productDetailObject.getJSONArray("images"));
           productImage(productDetailObject.getJSONArray("images"), product_image);
            // The three lists are built in this order; a failure in one stops the ones after it.
            storelist_data(productDetailObject.getJSONArray("storeUrls"),product_id,product_Name,category_id,product_Price,crush_points);
            outOfStock(productDetailObject.getJSONArray("outofstock"),product_id,product_Name,category_id,product_Price,crush_points);
            similarproducts_data(productDetailObject.getJSONArray("relatedProducts"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns each "storeUrls" element into a StoreList_Data. Every key is required except
     * "lastupdate", and the adapter also receives the product fields and the login flag for its
     * own row actions.
     */
    private void storelist_data(JSONArray storeData_Array,String product_id ,String product_Name,String category_id,String product_Price,String crush_points) throws JSONException {
        JSONObject storeData;
        StoreList_Data storeList_data;
        full_storeList= new ArrayList<>();
        for (int i=0;i<storeData_Array.length();i++)
        {
            storeData=storeData_Array.getJSONObject(i);
            storeList_data=new StoreList_Data();

            storeList_data.setProduct_price(storeData.getString("product_price"));
            storeList_data.setProduct_url(storeData.getString("product_url"));
            storeList_data.setStore_id(storeData.getString("store_id"));
            storeList_data.setStore_logo(storeData.getString("store_icon"));
            storeList_data.setStore_name(storeData.getString("store_name"));
            storeList_data.setCod(storeData.getString("cod"));
            storeList_data.setEmi(storeData.getString("emi"));
            storeList_data.setDelivery(storeData.getString("delivery"));
            storeList_data.setShipping(storeData.getString("shipping"));
            storeList_data.setCrushpoints(storeData.getString("crush_points"));
            storeList_data.setProductRating(storeData.getString("prdtrating"));
            storeList_data.setProductReviews(storeData.getString("no_reviews"));

            // "lastupdate" may be absent, and then it is left unset on that entry.
            if(storeData.has("lastupdate"))
            {
                storeList_data.setLastupdate(storeData.getString("lastupdate"));
            }

            full_storeList.add(storeList_data);

        }
        // A new adapter replaces any previous one; an empty array yields an empty list, but the
        // section stays visible.
        stores_list_adapter = new StoreListData_Adapter(full_storeList,getContext(),product_id,product_Name,category_id,product_Price,crush_points,user);
        stores_list.setAdapter(stores_list_adapter);

    }

    /**
     * Builds the out-of-stock rows with fewer fields than the in-stock list, and hides the whole
     * section when the array is empty.
     */
    private void outOfStock(JSONArray storeData_Array,String product_id ,String product_Name,String category_id,String product_Price,String crush_points) throws JSONException {
      JSONObject storeData;
        Out_of_stock_helper outOfStockList_data;
        out_of_stock_helpers= new ArrayList<>();

        if(storeData_Array.length()>0) {
            for (int i = 0; i < storeData_Array.length(); i++) {
                storeData = storeData_Array.getJSONObject(i);
                outOfStockList_data = new Out_of_stock_helper();

                outOfStockList_data.setStore_id(storeData.getString("store_id"));
                outOfStockList_data.setStore_logo(storeData.getString("store_icon"));
                outOfStockList_data.setStore_name(storeData.getString("store_name"));
                outOfStockList_data.setProductRating(storeData.getString("prdtrating"));
                outOfStockList_data.setProductReviews(storeData.getString("no_reviews"));
                out_of_stock_helpers.add(outOfStockList_data);

            }
            out_of_stock_list_adapter = new OutofStock_Adapter(out_of_stock_helpers, getContext(), product_id, product_Name, category_id, product_Price, crush_points,user);
            out_of_stock_list.setAdapter(out_of_stock_list_adapter);
        }
        else {
            // The whole out-of-stock section is hidden, not just the list.
            outofStock_layout.setVisibility(View.GONE);
        }

    }

    /**
     * Puts the main image on the first page and then each entry of "images", so three extra images
     * give four pages. The adapter receives the entries with the Urls.testApi "large/" base path
     * and the indicator follows the pager.
     */
    private void productImage(JSONArray images,String product_image) throws JSONException
    {
        product_image_adapter=new ArrayList<>();
        HomePage_banners_helper product_image_helpers1=new HomePage_banners_helper();

        product_image_helpers1.setImage(product_image);
        product_image_adapter.add(product_image_helpers1);

        for (int i=0;i<images.length();i++) {
            HomePage_banners_helper product_image_helpers = new HomePage_banners_helper();

// String.valueOf turns each array entry, normally a string, into the image value.
product_image_helpers.setImage(String.valueOf(images.get(i)));
            product_image_adapter.add(product_image_helpers);



        }

        adapter = new ViewPagerAdapter(product_image_adapter,getContext(),R.layout.productimage_item, Urls.testApi+"large/","detailImage");

        mPager.setAdapter(adapter);
        indicator.setViewPager(mPager);
        // The indicator dot radius is 4 density-independent pixels in screen pixels, e.g. 8 px at
        // a density of 2.0; it is skipped when the fragment has no activity.
        if(getActivity()!= null) {
            final float density = getActivity().getResources().getDisplayMetrics().density;
            indicator.setRadius(4 * density);
        }

        // Holds the page count, main image included, in the static field shared by all instances.
        NUM_PAGES =product_image_adapter.toArray().length;

        // Page advance step; created but never scheduled
        final Runnable Update = new Runnable() {
            // Shows page currentPage and then increments it, wrapping to 0 once it equals
            // NUM_PAGES; with 4 pages the sequence is 0, 1, 2, 3, 0.
            public void run() {
                if (currentPage == NUM_PAGES) {
                    currentPage = 0;
                }
                mPager.setCurrentItem(currentPage++, true);
            }
        };

    }

    /**
     * Maps each related product, whose nested "product" object must hold "wishlist", to a
     * Similar_Products_Helper. With an empty array only the heading text is hidden, and the list
     * gets no adapter.
     */
    private void similarproducts_data(JSONArray similarProducts) throws JSONException {
        JSONObject singleProduct;
        Similar_Products_Helper similar_products_helper;
        similar_productsData= new ArrayList<>();
       if(similarProducts.length()>0) {
           for (int i = 0; i < similarProducts.length(); i++) {

               singleProduct = similarProducts.getJSONObject(i);
               similar_products_helper = new Similar_Products_Helper();

               similar_products_helper.setProduct_name(singleProduct.getString("product_name"));
               similar_products_helper.setProduct_id(singleProduct.getString("product_id"));
               similar_products_helper.setCatagory_name(singleProduct.getString("catagory_name"));
               similar_products_helper.setProduct_image(singleProduct.getString("product_image"));
               similar_products_helper.setProduct_price(singleProduct.getString("product_price"));
               similar_products_helper.setRating(singleProduct.getString("rating"));
               similar_products_helper.setProduct_slug(singleProduct.getString("product_slug"));
               similar_products_helper.setWishlist(singleProduct.getJSONObject("product").getString("wishlist"));
               similar_productsData.add(similar_products_helper);


           }
           similarproducts_adapter = new SimilarProducts_Adapter(similar_productsData, getContext(), R.layout.recycle_item);
           similarproducts.setAdapter(similarproducts_adapter);
       }
        else {
           similarproductsTxt.setVisibility(View.GONE);
       }

    }


    /**
     * Asks the server for an alert on this product's slug at the given address. On success it
     * turns the icon to bell-off, sets the flag and keeps the address for a later removal.
     */
    private void priceAlert(String email) {

        AsyncHttpClient client=new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("email",email);
        params.put("slug",product_slug);
        client.get(Urls.price_alertUrl,params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String s=new String(responseBody);

                try {
                    if(new JSONObject(s).getString("status").equals("success")){
                        price_alert.setImageResource(R.drawable.ic_bell_off_white_24dp);
                        MsgUtils.showToast(getActivity(),"Your Alert Has Been Sent,You Will Get Notified From BranoVik", MsgUtils.ToastLength.SHORT);
                        alert=true;
                        // Keeping the address means a later removal sends the same email and slug
                        // pair that created the alert.
                        alertEmail = email;

                    }else {

                        MsgUtils.showToast(
                                getActivity(),
                                "Please Try Again", MsgUtils.ToastLength.SHORT);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MsgUtils.showToast(getActivity(),"Please Try Again", MsgUtils.ToastLength.SHORT);

            }
        });

    }


     /**
      * onSingleTapConfirmed fires only once the detector rules out a double tap, so swipes and
      * double taps do not open the viewer.
      */
     private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            Intent product_image_viewPager=new Intent(getActivity(),Product_image_ViewPager.class);
            // The key "product_image" carries the whole images JSON text and "product_images" the
            // single main image; the viewer has to read them with this pairing.
            product_image_viewPager.putExtra("product_image",imagesArray);
            product_image_viewPager.putExtra("product_images",product_image);
            // Single-top reuses the viewer if it is already on top of the task instead of stacking
            // another copy.
            product_image_viewPager.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(product_image_viewPager);

            // Returning true only tells the detector the tap was handled; the pager's touch
            // listener still returns false, so the pager sees the event too.
            return true;
        }
    }





}
