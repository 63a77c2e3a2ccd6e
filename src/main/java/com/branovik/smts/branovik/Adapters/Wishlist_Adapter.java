/*
 * Shows the user's wishlist as RecyclerView rows, each with a Picasso-loaded image, a name and a
 * price. Tapping the details area opens a product page, or a not-found page when the item has no
 * slug. Tapping the wishlist icon opens a confirmation popup. Its delete button sends the item's
 * wishlist_id to the server. On a "success" status the item is dropped from the list and the rows
 * are redrawn. The popup's buttons and the HTTP callbacks all reach the dialog through the shared
 * dialog field.
 */
package com.branovik.smts.branovik.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branovik.smts.branovik.Helpers.Wishlist_helper;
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

public class Wishlist_Adapter extends RecyclerView.Adapter<Wishlist_Adapter.ViewHolder> {

    /**
     * Stored by reference, so removals made after a delete also change the list the caller passed
     * in.
     */
    private List<Wishlist_helper> wishlist_items;
    Context context;
    /**
     * Layout resource id inflated for every row, so the caller chooses the row layout.
     */
    private int item_allproducts_grid;
    /**
     * Popup view and dialog for the most recently opened confirmation; all rows share these two
     * fields, so callbacks act on whichever dialog was opened last.
     */
    private View alertView;
    private AlertDialog dialog;

    public Wishlist_Adapter(List<Wishlist_helper> items, Context ctx, int item_allproducts_grid){
        wishlist_items = items;
        context = ctx;
        this.item_allproducts_grid = item_allproducts_grid;
    }

    /**
     * Caches the row's child views so binding does not repeat findViewById for each recycled row.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        ImageView product_image,product_wishlist;
        TextView product_name,product_price;
        LinearLayout productDetails;
        ViewHolder(View itemView) {
            super(itemView);
            product_image =  itemView.findViewById(R.id.product_image);
            product_price = itemView.findViewById(R.id.product_price);
            product_wishlist = itemView.findViewById(R.id.product_wishlist);
            product_name = itemView.findViewById(R.id.product_name);
            productDetails = itemView.findViewById(R.id.productdetails);
        }
    }

    @Override
    public Wishlist_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(item_allproducts_grid, parent, false);
        Wishlist_Adapter.ViewHolder viewHolder = new Wishlist_Adapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The image URL is Urls.testApi followed by the item's image path; the same drawable shows
        // while loading and on error.
        Picasso.with(context)
                .load(Urls.testApi + wishlist_items.get(position).getProduct_image())
                .fit().centerInside()
                .placeholder(R.drawable.imgloadingicon)
                .error(R.drawable.imgloadingicon)
                .into(holder.product_image);
        holder.product_name.setText(wishlist_items.get(position).getProduct_name());
        holder.product_price.setText(wishlist_items.get(position).getProduct_price());

        holder.productDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty slug means no detail page can be opened, so the user is sent to the
                // not-found screen.
                if (wishlist_items.get(position).getProduct_slug().isEmpty()){
                    Intent intent = new Intent(context, Products_Not_Found.class);
                    context.startActivity(intent);
                }else {
                    Intent singleProduct = new Intent(context, ShowProductDetailPage.class);
                    // Id, name and slug are passed as extras under these keys for the detail
                    // screen to read.
                    singleProduct.putExtra("product_id",wishlist_items.get(position).getProduct_id());
                    singleProduct.putExtra("product_name",wishlist_items.get(position).getProduct_name());
                    singleProduct.putExtra("product_slug",wishlist_items.get(position).getProduct_slug());
                    context.startActivity(singleProduct);
                }
            }
        });

        holder.product_wishlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflated with no parent because the dialog, not this list, hosts the popup view.
                alertView = inflater.inflate(R.layout.wishlist_popup, null);
                builder.setView(alertView);
                final Button delete_button = alertView.findViewById(R.id.delete_button);
                final Button cancle_button = alertView.findViewById(R.id.cancle_button);

                cancle_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dialog is already assigned by the time this can be tapped, because the
                        // dialog is created before show().
                        dialog.dismiss();
                    }
                });

                delete_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AsyncHttpClient client = new AsyncHttpClient();
                        RequestParams params = new RequestParams();
                        // The server identifies the row by wishlist_id, not by product id.
                        params.put("wishlist_id",wishlist_items.get(position).getWishlist_id());
                        client.get(Urls.deleteWishlistItemUrl,params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                // The body is decoded with the platform default charset before
                                // JSON parsing.
                                String res = new String(response);
                                try {
                                    JSONObject object = new JSONObject(res);
                                    // getString throws JSONException when "status" is missing,
                                    // which lands in the catch below.
                                    String resp = object.getString("status");
                                    if (resp.equals("success")){
                                        // The item is removed locally only after the server
                                        // reports success, so the list tracks the server's state.
                                        wishlist_items.remove(position);
                                        // The whole list is redrawn, so positions shift for every
                                        // row after the removed one.
                                        notifyDataSetChanged();
                                        dialog.dismiss();
                                        MsgUtils.showToast((Activity) context, "Item Removed from WishList", MsgUtils.ToastLength.SHORT);
                                    }else{
                                        dialog.dismiss();
                                        MsgUtils.showToast((Activity) context, "Failed to Delete the Product", MsgUtils.ToastLength.SHORT);
                                    }
                                } catch (JSONException e) {
                                    dialog.dismiss();
                                    e.printStackTrace();
                                    MsgUtils.showToast((Activity) context, "Please Try Again", MsgUtils.ToastLength.SHORT);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
                                dialog.dismiss();
                                MsgUtils.showToast((Activity) context, "Please Try Again", MsgUtils.ToastLength.SHORT);
                            }
                        });
                    }
                });
                // The dialog is created after both button listeners are wired; they only read the
                // field when tapped, after this assignment.
                dialog = builder.create();
                dialog.show();
                // Back press and outside taps cannot close the popup, so it closes only through
                // its buttons or the request's outcome.
                dialog.setCancelable(false);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Shrinks by one after each confirmed delete.
        return wishlist_items.size();
    }
}
