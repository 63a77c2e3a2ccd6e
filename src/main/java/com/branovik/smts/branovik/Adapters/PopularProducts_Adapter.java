/*
 * Shows popular products with name, price, image and a wishlist heart. Signed-in state is
 * recomputed on every bind from the saved email, and an empty string means guest. Tapping a row
 * opens the detail page with id, name and slug, or a not-found screen when the slug is empty.
 * Tapping the heart as a signed-in user calls the wishlist endpoint and, on success, marks the
 * item "1" and shows the liked icon, while guests are sent to the login screen.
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

import com.branovik.smts.branovik.Helpers.CP_s_preferences;
import com.branovik.smts.branovik.Helpers.Pop_Products_helper;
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

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PopularProducts_Adapter extends RecyclerView.Adapter<PopularProducts_Adapter.ViewHolder> {

    private List<Pop_Products_helper> pop_products;
    Context context;
    /**
     * The layout resource inflated for every row. Any layout passed in must contain the view ids
     * the ViewHolder looks up.
     */
    int layout;
    private Boolean user = false;

    /**
     * The user field starts false and is recomputed from preferences in every bind, not from the
     * constructor.
     */
    public PopularProducts_Adapter(List<Pop_Products_helper> pop_products,Context context,int layout,  Boolean user){
        this.pop_products = pop_products;
        this.context = context;
        this.layout = layout;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Inflating the layout
        View v = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);

        //returning the view
        ViewHolder viewHolder = new ViewHolder(v);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Any non-empty saved email counts as signed in. The field is shared, so the heart
        // handlers use the state from the latest bind.
        String email = CP_s_preferences.getString(context, "email");

        if (!email.equals("")) {
            user = true;
        } else {
            user = false;
        }

        Picasso.with(context)
                .load(String.valueOf(pop_products.getClass()))
                .fit()
                .centerInside()
                .placeholder(R.drawable.imgloadingicon)
                .error(R.drawable.imgloadingicon)
                .into(holder.image);
        // String.valueOf turns a null name or price into the text "null".
        holder.MobileName.setText(String.valueOf(pop_products.get(position).getProduct_name()));
        holder.Price.setText(String.valueOf(pop_products.get(position).getProduct_price()));

        // Guests never see the liked icon. For signed-in users it is shown only when the wishlist
        // flag is exactly "1"; every other row gets the plain icon, as a recycled row may show liked.
        Picasso.with(context).load(R.drawable.like).into(holder.product_wishlist);
        if (user) {
            if ("1".equals(pop_products.get(position).getWishlist())) {
                Picasso.with(context).load(R.drawable.liked).into(holder.product_wishlist);
            }
        }

        // The image is the store_logo base plus the product image name, and the loading icon
        // serves as both the placeholder and the error image.
        Picasso.with(context)
                .load(Urls.store_logo+pop_products.get(position).getProduct_image())
                .fit()
                .centerInside()
                .placeholder(R.drawable.imgloadingicon)
                .error(R.drawable.imgloadingicon)
                .into(holder.image);

        holder.full_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slug must be non-null here. An empty slug routes to the not-found screen
                // instead of the detail page.
                if (pop_products.get(position).getProduct_slug().isEmpty()) {
                    Intent intent = new Intent(context, Products_Not_Found.class);
                    context.startActivity(intent);
                } else {
                    Intent popularProduct;
                    popularProduct = new Intent(context,
                            ShowProductDetailPage.class);

                    popularProduct.putExtra("product_id", pop_products.get(position).getProduct_id());
                    popularProduct.putExtra("product_name", pop_products.get(position).getProduct_name());
                    popularProduct.putExtra("product_slug", pop_products.get(position).getProduct_slug());

                    context.startActivity(popularProduct);

                }
            }
        });

        holder.product_wishlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // user is read when the heart is clicked, so it reflects the latest bind of any
                // row.
                if (user) {
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = new RequestParams();
                    params.put("productId", pop_products.get(position).getProduct_id());
                    params.put("emailId", CP_s_preferences.getString(context, "email"));
                    client.get(Urls.addToWishlistUrl, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // The "status" field picks the outcome. "success" sets the item's flag
                            // to "1", so later binds keep the liked icon, and swaps the icon now.
                            // "already inserted record" only informs, any other status asks for a
                            // retry, and unparsable JSON is printed with no toast.
                            String formatResult = new String(responseBody);
                            try {
                                JSONObject json = new JSONObject(formatResult);
                                if (json.getString("status").equals("success")) {
                                    pop_products.get(position).setWishlist("1");
                                    Picasso.with(context).load(R.drawable.liked).into(holder.product_wishlist);
                                    MsgUtils.showToast((Activity) context, "Item Added to WishList", MsgUtils.ToastLength.SHORT);
                                } else if (new JSONObject(formatResult).getString("status").equals("already inserted record")) {
                                    MsgUtils.showToast((Activity) context, "Item Already Added to WishList", MsgUtils.ToastLength.SHORT);
                                }
                                else {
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
                } else {
                    // Guests send no request and are taken to login instead.
                    Intent login = new Intent(context, LoginActivity.class);
                    context.startActivity(login);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return pop_products.size();
    }

    // Class to give each item in the layout
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView Price, MobileName;
        ImageView image, product_wishlist;
        LinearLayout full_item;
        /**
         * Looks up each row view once, and the ids must exist in whichever layout was passed to
         * the constructor.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            Price = (TextView) itemView.findViewById(R.id.product_price);
            MobileName = (TextView) itemView.findViewById(R.id.product_name);
            image = (ImageView) itemView.findViewById(R.id.product_image);
            product_wishlist = (ImageView) itemView.findViewById(R.id.product_wishlist);
            full_item = (LinearLayout) itemView.findViewById(R.id.full_item);
        }
    }

}
