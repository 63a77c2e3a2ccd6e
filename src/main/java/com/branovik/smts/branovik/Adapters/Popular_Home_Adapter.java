/*
 * Shows popular products on the home screen as rows with name, price and image. Tapping a row
 * opens the product detail page with the item's id, name and slug, or a not-found screen when the
 * slug is empty. There is no sign-in or wishlist handling here.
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

import com.branovik.smts.branovik.Helpers.Pop_Products_helper;
import com.branovik.smts.branovik.Products_Not_Found;
import com.branovik.smts.branovik.R;
import com.branovik.smts.branovik.ShowProductDetailPage;
import com.branovik.smts.branovik.Utils.Urls;
import com.squareup.picasso.Picasso;

import java.util.List;

public class Popular_Home_Adapter extends RecyclerView.Adapter<Popular_Home_Adapter.ViewHolder> {

    private List<Pop_Products_helper> pop_products;
    Context context;
    /**
     * Layout resource id inflated for each row, and it must contain every id the ViewHolder looks
     * up.
     */
    int layout;

    public Popular_Home_Adapter(List<Pop_Products_helper> pop_products,Context context,int layout){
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
        Picasso.with(context)
                .load(String.valueOf(pop_products.getClass()))
                .fit()
                .centerInside()
                .placeholder(R.drawable.imgloadingicon)
                .error(R.drawable.imgloadingicon)
                .into(holder.image);
        // A null name or price is shown as the text "null".
        holder.MobileName.setText(String.valueOf(pop_products.get(position).getProduct_name()));
        holder.Price.setText(String.valueOf(pop_products.get(position).getProduct_price()));

        // The image URL joins the store_logo base with the product image name, and the loading
        // icon covers both the wait and a failed load.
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
                // The slug must be non-null. An empty slug goes to the not-found screen, and
                // otherwise the id, name and slug are passed as extras to the detail page.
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
         * Views are found once per holder and reused when rows are recycled.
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
