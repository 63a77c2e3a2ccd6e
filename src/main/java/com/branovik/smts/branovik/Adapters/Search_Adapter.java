/*
 * Lists search results, each typed "category" or "product", and draws category names in blue. A
 * tap finishes the hosting activity, then starts either ShowProductDetailPage with the slug or
 * ShowAllProductsByName with the name and sub slug, both with FLAG_ACTIVITY_CLEAR_TOP. The context
 * is cast to Activity, so it must be one. getItemViewType returns the position, so each row gets
 * its own view type and holder.
 */
package com.branovik.smts.branovik.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branovik.smts.branovik.Helpers.SearchProduct_helper;
import com.branovik.smts.branovik.R;
import com.branovik.smts.branovik.ShowAllProductsByName;
import com.branovik.smts.branovik.ShowProductDetailPage;

import java.util.List;

public class Search_Adapter
        extends RecyclerView.Adapter<Search_Adapter.ViewHolder> {

    private List<SearchProduct_helper> search_items;
    Context context;


    public Search_Adapter(List<SearchProduct_helper> search_items, Context context) {
        this.search_items = search_items;
        this.context = context;
    }

    @Override
    public Search_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_item, parent, false);
        Search_Adapter.ViewHolder viewHolder = new Search_Adapter.ViewHolder(v);
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(final Search_Adapter.ViewHolder holder, final int position) {
        // Only category rows set a colour; because each position has its own view type, a blue
        // holder is never rebound to a product row. A null type throws here.
        if(search_items.get(position).getType().equals("category")){
            holder.product_name.setTextColor(Color.parseColor("#0078D7"));
            holder.product_name.setText(search_items.get(position).getName());
        }
        else {
            holder.product_name.setText(search_items.get(position).getName());
        }
        holder.productDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types other than "product" and "category" make the tap do nothing.
                if(search_items.get(position).getType().equals("product")){
                    Intent singleProduct = new Intent(context, ShowProductDetailPage.class);
                    singleProduct.putExtra("product_slug", search_items.get(position).getProduct_slug());
                    // finish() only marks the activity to close, so the startActivity that follows
                    // still runs from it. The cast throws ClassCastException if the context is not
                    // an Activity.
                    singleProduct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ((Activity) context).finish();
                    context.startActivity(singleProduct);
                }

                else if(search_items.get(position).getType().equals("category")){
                    Intent category = new Intent(context, ShowAllProductsByName.class);
                    // The extra keys "subcatagoryname" and "subSlug" must match the receiving
                    // screen exactly as spelled.
                    category.putExtra("subcatagoryname", search_items.get(position).getName());
                    category.putExtra("subSlug", search_items.get(position).getSub_slug());
                    category.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ((Activity) context).finish();
                    context.startActivity(category);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return search_items.size();
    }

    /**
     * Returning the position makes every row a distinct type, so holders are reused only for the
     * same position and each new row inflates its own view.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        LinearLayout productDetails;
        TextView product_name;

        ViewHolder(View itemView) {
            super(itemView);

            product_name =(TextView) itemView.findViewById(R.id.product_name);
            productDetails = (LinearLayout)itemView.findViewById(R.id.productdetails);
        }



    }

}
