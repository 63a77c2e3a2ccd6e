/*
 * Fills a deals list from DealsoftheDay items using a row layout chosen by the caller, showing a
 * name, an image and one of two price arrangements. Tapping anywhere on a row opens
 * DealsProductDetail with that deal's offer id under the "deal_id" key.
 */
package com.branovik.smts.branovik.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branovik.smts.branovik.DealsProductDetail;
import com.branovik.smts.branovik.Helpers.DealsoftheDay;
import com.branovik.smts.branovik.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ViewAllDealsAdapter extends RecyclerView.Adapter<ViewAllDealsAdapter.ViewHolder> {

    private List<DealsoftheDay> dealsOfTheday;
    Context context;
    /**
     * Layout resource id inflated for every row; it must contain every view id looked up in the
     * ViewHolder.
     */
    private int deals_allproducts_grid;

    public ViewAllDealsAdapter(List<DealsoftheDay> getDataAdapter, Context context, int deals_allproducts_grid) {

        this.dealsOfTheday = getDataAdapter;
        this.context = context;
        this.deals_allproducts_grid = deals_allproducts_grid;
    }

    @Override
    public ViewHolder onCreateViewHolder
            (ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(deals_allproducts_grid, parent, false);

        ViewHolder viewHolder = new ViewHolder(v);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.mobilename.setText(dealsOfTheday.get(position).getmobileName());

        // A missing amount arrives as the text "null", and then both price layouts are hidden.
        // Otherwise a product price of "0" shows the amount alone in mobilePrice2; any other price
        // shows the amount beside the struck-through product price, so amount 999 and price 1499
        // give "Rs. 999" next to a crossed-out "Rs. 1499".
        if(dealsOfTheday.get(position).getamount().equals("null")){
            holder.officeprice_layout.setVisibility(View.GONE);
            holder.productprice_layout.setVisibility(View.GONE);
        }
        else if (dealsOfTheday.get(position).getProductprice().equals("0")){
            holder.officeprice_layout.setVisibility(View.GONE);
            holder.productprice_layout.setVisibility(View.VISIBLE);
            holder.mobilePrice2.setText("Rs. " +dealsOfTheday.get(position).getamount());
        }
        else{
            holder.officeprice_layout.setVisibility(View.VISIBLE);
            holder.productprice_layout.setVisibility(View.GONE);
            holder.mobilePrice.setText("Rs. " +dealsOfTheday.get(position).getamount());
            holder.product_price.setText("Rs. " +dealsOfTheday.get(position).getProductprice());
        }

        // With an empty image string no load is started; a null load cancels the one a recycled
        // view may still have pending and clears the picture it showed before.
        if (!dealsOfTheday.get(position).getImage().isEmpty()) {
            Picasso.with(context)
                    .load(dealsOfTheday.get(position).getImage())
                    .fit()
                    .centerInside()
                    .placeholder(R.drawable.imgloadingicon)
                    .error(R.drawable.imgloadingicon)
                    .into(holder.image);
        } else {
            Picasso.with(context).load((String) null).into(holder.image);
        }

        // The listener captures the position bound now and is replaced on every bind, so a
        // recycled row opens the deal it currently shows.
        holder.full_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent dealProduct = new Intent(context, DealsProductDetail.class);
                dealProduct.putExtra("deal_id", dealsOfTheday.get(position).getOffer_id());
                context.startActivity(dealProduct);
            }
        });

    }


    @Override
    public int getItemCount() {

        // One row per deal in the list held as passed in.
        return dealsOfTheday.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView mobilename,mobilePrice,mobilePrice2,product_price;
        LinearLayout full_item,officeprice_layout,productprice_layout;

        public ViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.image);
            mobilename = (TextView) itemView.findViewById(R.id.mobilename);
            full_item = (LinearLayout) itemView.findViewById(R.id.full_item);
            mobilePrice = (TextView) itemView.findViewById(R.id.mobilePrice);
            mobilePrice2 = (TextView) itemView.findViewById(R.id.mobilePrice2);
            product_price = (TextView) itemView.findViewById(R.id.product_price);
            officeprice_layout = (LinearLayout) itemView.findViewById(R.id.officeprice_layout);
            productprice_layout = (LinearLayout) itemView.findViewById(R.id.productprice_layout);
            // Applied once per holder instead of on each bind, because the view keeps its paint
            // flags across recycling; OR-ing keeps any flags already set.
            product_price.setPaintFlags(product_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        }
    }
}
