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

import com.branovik.smts.branovik.DealsProductDetail;
import com.branovik.smts.branovik.Helpers.DealsoftheDay;
import com.branovik.smts.branovik.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows deal rows in a caller-supplied layout. Tapping a row opens DealsProductDetail for that
 * offer.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    List<DealsoftheDay> getDataAdapter;

    Context context;
    /**
     * This layout must provide mobilename, mobilePrice, image and product_price, with full_item as
     * a LinearLayout.
     */
    private int dealslayout;


    public RecyclerViewAdapter(List<DealsoftheDay> getDataAdapter, Context context, int dealslayout){

        this.dealslayout = dealslayout;
        this.getDataAdapter = getDataAdapter;
        this.context = context;

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(dealslayout, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder Viewholder, final int position) {

        Viewholder.MobileName.setText(String.valueOf(getDataAdapter.get(position).getmobileName()));

        // The amount is compared with the literal text "null", not a Java null, and that case
        // hides the price, which is shown again first as the holder may be recycled. A real null
        // would throw here.
        Viewholder.price.setVisibility(View.VISIBLE);
        if(getDataAdapter.get(position).getamount().equals("null"))
            Viewholder.price.setVisibility(View.GONE);
        else
            Viewholder.price.setText(String.valueOf("Rs. " + getDataAdapter.get(position).getamount()));

        // Picasso loads a non-empty image value as a full URL with no base prefixed; for an empty
        // one a null load cancels a recycled holder's pending load and clears its old picture. A
        // null value throws here.
        if(!getDataAdapter.get(position).getImage().isEmpty()) {
            Picasso.with(context)
                    .load(getDataAdapter.get(position).getImage())
                    .fit()
                    .centerInside()
                    .placeholder(R.drawable.imgloadingicon)
                    .error(R.drawable.imgloadingicon)
                    .into(Viewholder.image);
        } else {
            Picasso.with(context).load((String) null).into(Viewholder.image);
        }

        Viewholder.full_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The detail screen receives the offer id and the product URL id, not a slug.
                Intent dealProduct = new Intent(context, DealsProductDetail.class);
                dealProduct.putExtra("deal_id", getDataAdapter.get(position).getOffer_id());
                dealProduct.putExtra("product_url_id", getDataAdapter.get(position).getProduct_url_id());
                context.startActivity(dealProduct);
            }
        });
    }


    @Override
    public int getItemCount() {

        return getDataAdapter.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        TextView MobileName, price, product_price ;
        LinearLayout full_item;
        ImageView image;
        public ViewHolder(View itemView) {

            super(itemView);

            MobileName = (TextView) itemView.findViewById(R.id.mobilename) ;
            price = (TextView) itemView.findViewById(R.id.mobilePrice);
            full_item = (LinearLayout) itemView.findViewById(R.id.full_item);
            image = (ImageView) itemView.findViewById(R.id.image);
            product_price =(TextView) itemView.findViewById(R.id.product_price);
        }
    }

}
