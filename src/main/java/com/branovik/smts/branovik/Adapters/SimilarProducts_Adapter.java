/*
 * Binds similar-product items into a caller-supplied layout, showing image, name and price. A tap
 * on a row opens ShowProductDetailPage with that product's id, name and slug. Unlike the seasonal
 * list, no server request is made before the detail page opens.
 */
package com.branovik.smts.branovik.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branovik.smts.branovik.Helpers.Similar_Products_Helper;
import com.branovik.smts.branovik.R;
import com.branovik.smts.branovik.ShowProductDetailPage;
import com.branovik.smts.branovik.Utils.Urls;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SimilarProducts_Adapter extends RecyclerView.Adapter<SimilarProducts_Adapter.ViewHolder> {

    /**
     * Backing list read by position in both binding and the click listener.
     */
    private ArrayList<Similar_Products_Helper> allProductsRecycler;
    /**
     * Layout resource id inflated for every row; it must contain the ids looked up in ViewHolder.
     */
    private int item_allproducts_grid;
    Context context;

    public SimilarProducts_Adapter(ArrayList<Similar_Products_Helper> allProductsRecycler, Context context, int item_allproducts_grid) {
        this.allProductsRecycler = allProductsRecycler;
        this.context = context;
        this.item_allproducts_grid = item_allproducts_grid;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(item_allproducts_grid, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // Image paths are prefixed with Urls.testApi, unlike the store-logo prefix used by the
        // other adapters; loading and failed loads show the loading icon.
        Picasso.with(context).load(Urls.testApi +allProductsRecycler.get(position).getProduct_image()).fit()
                .centerInside()
                .placeholder(R.drawable.imgloadingicon)
                .error(R.drawable.imgloadingicon)
                .into(viewHolder.product_image);
        viewHolder.product_name.setText(allProductsRecycler.get(position).getProduct_name());
        viewHolder.product_price.setText(allProductsRecycler.get(position).getProduct_price());
        // The listener is set again on each bind, so a recycled holder always opens the product
        // now at this position.
        viewHolder.full_itemClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent similarProduct = new Intent(context, ShowProductDetailPage.class);
                // ShowProductDetailPage reads these three keys, the same ones the seasonal adapter
                // sends.
                similarProduct.putExtra("product_id",allProductsRecycler.get(position).getProduct_id());
                similarProduct.putExtra("product_name",allProductsRecycler.get(position).getProduct_name());
                similarProduct.putExtra("product_slug",allProductsRecycler.get(position).getProduct_slug());
                context.startActivity(similarProduct);
            }
        });



    }


    /**
     * Row views are found once per inflated layout so binding does no lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView product_image;
        TextView product_price,product_name;
        ImageView product_wishlist;
        LinearLayout full_itemClick;
        ViewHolder(View itemView) {
            super(itemView);
            product_image = (ImageView) itemView.findViewById(R.id.product_image);
            product_price = (TextView) itemView.findViewById(R.id.product_price);
            product_wishlist = (ImageView) itemView.findViewById(R.id.product_wishlist);
            product_name = (TextView) itemView.findViewById(R.id.product_name);
            full_itemClick = (LinearLayout) itemView.findViewById(R.id.full_item);
        }
    }

    @Override
    public int getItemCount() {
        // One row per similar product; an empty list shows nothing.
        return allProductsRecycler.size();
    }
}
