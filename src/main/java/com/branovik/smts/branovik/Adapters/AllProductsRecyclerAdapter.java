/*
 * Binds a list of product records into cards that show an image, name, price and a wishlist heart,
 * and sends taps to a detail screen or to the wishlist calls. onBindViewHolder fills a holder and
 * attaches two listeners. The card listener opens ShowProductDetailPage, or Products_Not_Found
 * when the slug is empty. The heart listener sends an add or remove GET request, or opens
 * LoginActivity when user is false. The heart's view tag ("Liked" or "Not Liked") is the state the
 * listener reads, and a successful server reply updates both that tag and the backing item, so the
 * view and the data stay in step.
 */
package com.branovik.smts.branovik.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branovik.smts.branovik.Helpers.AllProductItem_Data;
import com.branovik.smts.branovik.Helpers.CP_s_preferences;
import com.branovik.smts.branovik.LoginActivity;
import com.branovik.smts.branovik.Products_Not_Found;
import com.branovik.smts.branovik.R;
import com.branovik.smts.branovik.ShowProductDetailPage;
import com.branovik.smts.branovik.Utils.MsgUtils;
import com.branovik.smts.branovik.Utils.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AllProductsRecyclerAdapter extends RecyclerView.Adapter<AllProductsRecyclerAdapter.ViewHolder> {

    /**
     * Backing list from the caller; the wishlist callbacks change its items in place through
     * setClicked and setWishlist.
     */
    private ArrayList<AllProductItem_Data> allProductsRecycler;
    /**
     * Used for Picasso, startActivity and toasts; the toast calls cast it to Activity, so it must
     * be an Activity instance.
     */
    Context context;
    /**
     * Layout resource id inflated for every row, so the caller chooses the item layout.
     */
    private int item_allproducts_grid;
    /**
     * When true, heart taps reach the wishlist endpoints; when false, they open LoginActivity
     * instead.
     */
    private Boolean user;

    public AllProductsRecyclerAdapter(ArrayList<AllProductItem_Data> allProductsRecycler, Context context, int item_allproducts_grid,Boolean user) {
        this.allProductsRecycler = allProductsRecycler;
        this.context = context;
        this.item_allproducts_grid = item_allproducts_grid;
        this.user = user;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(item_allproducts_grid, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The item object is captured here so the asynchronous callbacks below change this exact
        // record even after the holder is rebound.
        final AllProductItem_Data allProductItem_data = allProductsRecycler.get(position);
        // The image URL is Urls.store_logo followed by the item's image path; the same drawable
        // serves as both placeholder and error image.
        Picasso.with(context).load(Urls.store_logo + allProductsRecycler.get(position).getProduct_image()).fit().centerInside()
                .placeholder(R.drawable.imgloadingicon)
                .error(R.drawable.imgloadingicon)
                .into(holder.product_image);
        holder.product_name.setText(allProductsRecycler.get(position).getProduct_name());
        holder.product_price.setText(allProductsRecycler.get(position).getProduct_price());

        // A server wishlist flag of "1" or "0" sets the heart icon and the tag that the click
        // listener later reads to choose between add and remove.
        if (allProductsRecycler.get(position).getWishlist().equals("1")){
            holder.product_wishlist.setTag("Liked");
            Picasso.with(context).load(R.drawable.liked).into(holder.product_wishlist);
        }else if (allProductsRecycler.get(position).getWishlist().equals("0")){
            holder.product_wishlist.setTag("Not Liked");
            Picasso.with(context).load(R.drawable.like).into(holder.product_wishlist);
        }

        holder.productDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty slug opens the not-found screen instead of the detail page.
                if (allProductsRecycler.get(position).getProduct_slug().isEmpty()) {
                    Intent intent = new Intent(context, Products_Not_Found.class);
                    context.startActivity(intent);
                } else {
                    Intent singleProduct = new Intent(context, ShowProductDetailPage.class);

                    // The detail page receives slug, id and name as extras.
                    singleProduct.putExtra("product_slug", allProductsRecycler.get(position).getProduct_slug());
                    singleProduct.putExtra("product_id", allProductsRecycler.get(position).getProduct_id());
                    singleProduct.putExtra("product_name", allProductsRecycler.get(position).getProduct_name());
                    context.startActivity(singleProduct);
                }
            }
        });

        // The clicked flag, set by a successful add, keeps the filled heart when the row is bound
        // again.
        if (allProductItem_data.isClicked()) {
            Picasso.with(context).load(R.drawable.liked).into(holder.product_wishlist);
        }

        holder.product_wishlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user) {
                    // Tag "Not Liked" means add; any other tag means remove.
                    if (holder.product_wishlist.getTag().equals("Not Liked")) {
                        AsyncHttpClient client = new AsyncHttpClient();
                        RequestParams params = new RequestParams();
                        params.put("productId", allProductsRecycler.get(position).getProduct_id());
                        // The add request sends the stored email under "emailId", while the remove
                        // request below uses "email"; each key must match what its endpoint reads.
                        params.put("emailId", CP_s_preferences.getString(context, "email"));
                        client.get(Urls.addToWishlistUrl, params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                String s = new String(responseBody);
                                try {
                                    // The reply body is parsed as JSON and its "status" string
                                    // decides the outcome; only "success" changes item and view
                                    // state, and "already inserted record" only shows a message.
                                    if (new JSONObject(s).getString("status").equals("success")) {
                                        // Item and holder are updated together, so a later rebind
                                        // and the next tap both see the liked state.
                                        allProductItem_data.setClicked(true);
                                        allProductItem_data.setWishlist("1");
                                        holder.product_wishlist.setTag("Liked");
                                        Picasso.with(context).load(R.drawable.liked).into(holder.product_wishlist);
                                        MsgUtils.showToast((Activity) context, "Item Added to WishList", MsgUtils.ToastLength.SHORT);
                                    } else if (new JSONObject(s).getString("status").equals("already inserted record")) {
                                        MsgUtils.showToast((Activity) context, "Item Already Added to WishList", MsgUtils.ToastLength.SHORT);
                                    } else {
                                        MsgUtils.showToast((Activity) context, "Please Try Again", MsgUtils.ToastLength.SHORT);
                                    }
                                } catch (JSONException e) {
                                    // An unparseable reply changes no state and shows no toast.
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // Network or HTTP errors leave the heart and the item unchanged.
                                MsgUtils.showToast((Activity) context, "Please Try Again", MsgUtils.ToastLength.SHORT);
                            }
                        });

                    } else {
                        AsyncHttpClient client = new AsyncHttpClient();
                        RequestParams params = new RequestParams();
                        params.put("productId", allProductsRecycler.get(position).getProduct_id());
                        params.put("email", CP_s_preferences.getString(context, "email"));
                        client.get(Urls.removeWishListUrl, params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                String s = new String(responseBody);
                                try {
                                    if (new JSONObject(s).getString("status").equals("success")) {
                                        // Mirrors the add path: the item flags and the tag return
                                        // to not-liked, so the next tap adds again.
                                        allProductItem_data.setClicked(false);
                                        allProductItem_data.setWishlist("0");
                                        holder.product_wishlist.setTag("Not Liked");
                                        Picasso.with(context).load(R.drawable.like).into(holder.product_wishlist);
                                        MsgUtils.showToast((Activity) context, "Item Removed from WishList", MsgUtils.ToastLength.SHORT);
                                    } else {
                                        MsgUtils.showToast((Activity) context, "Please Try Again", MsgUtils.ToastLength.SHORT);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                MsgUtils.showToast((Activity) context, "Please Try Again", MsgUtils.ToastLength.SHORT);
                            }
                        });
                    }
                } else {
                    // Without a signed-in user, no request is sent; the tap only opens the login
                    // screen.
                    Intent login = new Intent(context, LoginActivity.class);
                    context.startActivity(login);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return allProductsRecycler.size();
    }

    /**
     * Each position gets its own view type, so a holder is only reused for the same position;
     * onCreateViewHolder ignores the type and inflates the same layout for all.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView product_image, product_wishlist;
        TextView product_price, product_name;
        LinearLayout productDetails;

        ViewHolder(View itemView) {
            super(itemView);
            product_image = itemView.findViewById(R.id.product_image);
            product_price = itemView.findViewById(R.id.product_price);
            product_wishlist = itemView.findViewById(R.id.product_wishlist);
            product_name = itemView.findViewById(R.id.product_name);
            productDetails = itemView.findViewById(R.id.productdetails);
        }
    }
}
