/*
 * Lists a store's coupons as recycler rows with title, end date and store image, and opens the
 * coupon detail screen when a row is tapped. The tap copies eleven fields of the tapped item into
 * the intent as string-keyed extras. Image loading follows a fixed rule. An empty path shows the
 * local loading icon, and any other path has its spaces encoded before Picasso loads it as a URL.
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

import com.branovik.smts.branovik.CouponDetail;
import com.branovik.smts.branovik.Helpers.StoreCouponItem;
import com.branovik.smts.branovik.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OfferStoreAdapter extends RecyclerView.Adapter<OfferStoreAdapter.ViewHolder> {
    Context context;
    private List<StoreCouponItem> getDataAdapter;
    public OfferStoreAdapter(List<StoreCouponItem> getDataAdapter, Context context)
    {
        super();
        this.getDataAdapter = getDataAdapter;
        this.context = context;

    }

    @Override
    public OfferStoreAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.offer_store_item, parent, false);
        OfferStoreAdapter.ViewHolder viewHolder = new OfferStoreAdapter.ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(OfferStoreAdapter.ViewHolder holder, final int position) {

        holder.description.setText(String.valueOf(getDataAdapter.get(position).getTitle()));
        // The end date follows a fixed "Ends On: " prefix as whatever text the item holds, with no
        // date formatting applied.
        holder.endDate.setText(String.valueOf("Ends On: "+getDataAdapter.get(position).getEnd_date()));
        String temp = getDataAdapter.get(position).getStore_image();
        // An empty path shows the bundled loading icon without a network load, while a null path
        // would throw on equals.
        if(temp.equals("")){
            Picasso.with(context).load(R.drawable.imgloadingicon).fit().centerInside().placeholder(R.drawable.imgloadingicon).error(R.drawable.imgloadingicon).into(holder.store_image);
        }
        else
        {
            // Only spaces are encoded, so "a b.png" becomes "a%20b.png" and other characters pass
            // through unchanged.
            temp = temp.replaceAll(" ", "%20");

            Picasso.with(context).load(temp).fit().centerInside().placeholder(R.drawable.imgloadingicon).error(R.drawable.imgloadingicon).into(holder.store_image);
        }
        holder.store_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, CouponDetail.class);
                intent.putExtra("storeName", getDataAdapter.get(position).getCamp_name());
                // The detail screen receives the raw image path from the item, not the
                // space-encoded temp value used for display above.
                intent.putExtra("storeImage", getDataAdapter.get(position).getStore_image());
                intent.putExtra("slug", getDataAdapter.get(position).getSlug());
                intent.putExtra("type", getDataAdapter.get(position).getType());
                intent.putExtra("link", getDataAdapter.get(position).getLink());
                intent.putExtra("startDate", getDataAdapter.get(position).getStart_date());
                intent.putExtra("endDate", getDataAdapter.get(position).getEnd_date());
                intent.putExtra("code", getDataAdapter.get(position).getCode());
                intent.putExtra("title", getDataAdapter.get(position).getTitle());
                intent.putExtra("details", getDataAdapter.get(position).getDetails());
                intent.putExtra("cp_id", getDataAdapter.get(position).getCp_id());
                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // non-Activity context, so this line lets the adapter be built with any Context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

        });


    }
    @Override
    public int getItemCount() {
        return getDataAdapter.size();
    }

    /**
     * Caches the title, end-date and image views plus the tappable row layout, all looked up once
     * per inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        TextView description;
        TextView endDate;
        ImageView store_image;
        LinearLayout store_layout;



        public ViewHolder(View itemView) {

            super(itemView);
            description =  itemView.findViewById(R.id.short_description);
            endDate = itemView.findViewById(R.id.endDate);
            store_image = itemView.findViewById(R.id.storeimage);
            store_layout = itemView.findViewById(R.id.store_layout);


        }
    }
}
