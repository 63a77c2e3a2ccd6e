/*
 * Binds a list of SeasonSaleHelper items into rows of a caller-given layout, showing name, price
 * and an image loaded with Picasso. The image URL is built from Urls.store_logo plus the item's
 * image path. Tapping a row opens ShowProductDetailPage with id, name and slug, or
 * Products_Not_Found when the slug is empty. The list is kept by reference and read on each bind
 * and count.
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

import com.branovik.smts.branovik.Helpers.SeasonSaleHelper;
import com.branovik.smts.branovik.Products_Not_Found;
import com.branovik.smts.branovik.R;
import com.branovik.smts.branovik.ShowProductDetailPage;
import com.branovik.smts.branovik.Utils.Urls;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SeasonHomeAdapter extends RecyclerView.Adapter<SeasonHomeAdapter.ViewHolder>{

    private List<SeasonSaleHelper> pop_products;
    Context context;
    /**
     * Layout resource id inflated for every row; it must define the ids the ViewHolder looks up,
     * or binding throws on a null view.
     */
    int layout;


    public SeasonHomeAdapter(List<SeasonSaleHelper> pop_products, Context context, int layout) {
        this.pop_products = pop_products;
        this.context = context;
        this.layout = layout;
    }

    @Override
    public SeasonHomeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);
        SeasonHomeAdapter.ViewHolder viewHolder = new SeasonHomeAdapter.ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {


        // String.valueOf converts the getter's value to a String before it is passed to setText.
        holder.MobileName.setText(String.valueOf(pop_products.get(position).getProduct_name()));
        holder.Price.setText(String.valueOf(pop_products.get(position).getProduct_price()));
        // The image path is appended to Urls.store_logo, not Urls.testApi; fit() defers loading
        // until the view is measured, and the placeholder doubles as the error image.
        Picasso.with(context)
                .load(Urls.store_logo+pop_products.get(position).getProduct_image())
                .fit()
                .centerInside()
                .placeholder(R.drawable.imgloadingicon)
                .error(R.drawable.imgloadingicon)
                .into(holder.image);

        // The click reads the item at the position captured when this row was bound.
        holder.full_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty slug sends the user to the not-found screen, while a null slug would
                // throw.
                if(pop_products.get(position).getProduct_slug().isEmpty()){
                    Intent intent = new Intent(context, Products_Not_Found.class);
                    context.startActivity(intent);
                }
                else {
                    // Extras use the same keys as the recents list: "product_id", "product_name"
                    // and "product_slug".
                    Intent popularProduct = new Intent(context, ShowProductDetailPage.class);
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

    /**
     * Finds the row's views once by id so each rebind reuses them.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        TextView MobileName, Price ;
        ImageView image;
        LinearLayout full_item;

        ImageView product_wishlist;

        public ViewHolder(View itemView) {

            super(itemView);

            Price = (TextView) itemView.findViewById(R.id.product_price);
            MobileName = (TextView) itemView.findViewById(R.id.product_name) ;
            image = (ImageView) itemView.findViewById(R.id.product_image);
            product_wishlist = (ImageView) itemView.findViewById(R.id.product_wishlist);
            full_item = (LinearLayout) itemView.findViewById(R.id.full_item);

        }
    }
}
