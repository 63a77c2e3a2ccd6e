/*
 * Binds a list of Recents_helper items into rows inflated from a caller-supplied layout. Each row
 * shows a Picasso-loaded image, a name and a price. Tapping a row opens ShowProductDetailPage, or
 * Products_Not_Found when the item's slug is empty. The list is kept by reference, so the row
 * count and bound data follow whatever list the caller passed.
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

import com.branovik.smts.branovik.Helpers.Recents_helper;
import com.branovik.smts.branovik.Products_Not_Found;
import com.branovik.smts.branovik.R;
import com.branovik.smts.branovik.ShowProductDetailPage;
import com.branovik.smts.branovik.Utils.Urls;
import com.squareup.picasso.Picasso;

import java.util.List;

public class Recents_Adapter
        extends RecyclerView.Adapter<Recents_Adapter.ViewHolder> {

    private List<Recents_helper> recent_items;
    Context context;


    /**
     * Layout resource id inflated for every row; it must contain the ids ViewHolder looks up, or
     * those fields stay null and binding throws.
     */
    private int recents_allproducts_grid;

    public Recents_Adapter(List<Recents_helper> recent_items, Context context, int recents_allproducts_grid) {
        this.recent_items = recent_items;
        this.context = context;
        this.recents_allproducts_grid = recents_allproducts_grid;
    }

    @Override
    public  Recents_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Passing the parent with attach set to false gives the row correct layout params while
        // leaving RecyclerView to attach it itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(recents_allproducts_grid, parent, false);
        Recents_Adapter.ViewHolder viewHolder = new Recents_Adapter.ViewHolder(v);
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(final Recents_Adapter.ViewHolder holder, final int position) {

        // The item's image path is appended to Urls.testApi to form the URL; fit() waits until the
        // ImageView is measured, and the same drawable is used while loading and on failure.
        Picasso.with(context)
                .load(Urls.testApi + recent_items.get(position).getProduct_image())
                .fit()
                .centerInside()
                .placeholder(R.drawable.imgloadingicon)
                .error(R.drawable.imgloadingicon)
                .into(holder.product_image);
        holder.product_name.setText(recent_items.get(position).getProduct_name());
        holder.product_price.setText(recent_items.get(position).getProduct_price());

        // The listener reads the item at the position captured when this row was bound, not the
        // position at click time.
        holder.productDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty slug routes to the not-found screen; a null slug would throw here
                // instead.
                if(recent_items.get(position).getProduct_slug().isEmpty()){
                    Intent intent = new Intent(context, Products_Not_Found.class);
                    context.startActivity(intent);
                }
                else{
                    // Id, name and slug are passed under the keys "product_id", "product_name" and
                    // "product_slug".
                    Intent singleProduct = new Intent(context, ShowProductDetailPage.class);
                    singleProduct.putExtra("product_id", recent_items.get(position).getProduct_id());
                    singleProduct.putExtra("product_name", recent_items.get(position).getProduct_name());
                    singleProduct.putExtra("product_slug", recent_items.get(position).getProduct_slug());
                    context.startActivity(singleProduct);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return recent_items.size();
    }

    /**
     * Looks up the row's views once so binding can reuse them when the holder is recycled.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        ImageView product_image;
        LinearLayout productDetails;
        TextView product_name, product_price;

        ViewHolder(View itemView) {
            super(itemView);
            product_image = (ImageView)itemView.findViewById(R.id.product_image);
            product_price =(TextView) itemView.findViewById(R.id.product_price);
            product_name =(TextView) itemView.findViewById(R.id.product_name);
            productDetails = (LinearLayout)itemView.findViewById(R.id.full_item);
        }



    }
}
