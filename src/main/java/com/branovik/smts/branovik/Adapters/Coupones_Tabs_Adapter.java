/*
 * Binds a list of category or store entries to recycler rows that show an offer count and an
 * image, and turns a tap on a row into navigation. The couponType string given at construction
 * picks the target screen for every row. The value "Categories" opens the offers screen with
 * category and slug, and any other value opens the stores screen with slug only. Images load
 * through Picasso, and the local loading icon is used as the placeholder, as the error image, and
 * as the picture when an entry has no image path.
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

import com.branovik.smts.branovik.Helpers.Coupones_Categories;
import com.branovik.smts.branovik.OffersByStore;
import com.branovik.smts.branovik.R;
import com.branovik.smts.branovik.StoresBySlug;
import com.squareup.picasso.Picasso;

import java.util.List;

public class Coupones_Tabs_Adapter extends RecyclerView.Adapter<Coupones_Tabs_Adapter.ViewHolder> {
    Context context;
    /**
     * Compared with "Categories" on every tap, so a null value would throw there, since equals is
     * called on it.
     */
    String couponType;
    private List<Coupones_Categories> getDataAdapter;
    public Coupones_Tabs_Adapter(List<Coupones_Categories> getDataAdapter, Context context, String couponType)
    {
        super();
        this.getDataAdapter = getDataAdapter;
        this.context = context;
        this.couponType = couponType;

    }

    @Override
    public Coupones_Tabs_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.coupones_tabs_item, parent, false);
        Coupones_Tabs_Adapter.ViewHolder viewHolder = new Coupones_Tabs_Adapter.ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(Coupones_Tabs_Adapter.ViewHolder holder, final int position) {

        // The count and the word are joined before valueOf, so a count of 12 shows as "12 Offers".
        holder.count.setText(String.valueOf(getDataAdapter.get(position).getCount()+" "+"Offers"));
        String temp = getDataAdapter.get(position).getStore_image();
        // An empty path skips the network load and shows the bundled loading icon, while a null
        // path would throw on equals.
        if(temp.equals("")){
            Picasso.with(context).load(R.drawable.imgloadingicon).fit().centerInside().placeholder(R.drawable.imgloadingicon).error(R.drawable.imgloadingicon).into(holder.store_image);
        }
        else
        {
            // Spaces are percent-encoded before Picasso parses the path as a URL, so "my
            // store.png" becomes "my%20store.png".
            temp = temp.replaceAll(" ", "%20");
            Picasso.with(context).load(temp).fit().centerInside().placeholder(R.drawable.imgloadingicon).error(R.drawable.imgloadingicon).into(holder.store_image);
        }
        // The listener captures the position from bind time, so a tap reads whichever list entry
        // sat at that index when the row was last bound.
        holder.store_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only an exact, case-sensitive match sends category as well as slug, and every
                // other type value takes the stores branch.
                if(couponType.equals("Categories"))
                {
                    Intent intent = new Intent(context, OffersByStore.class);
                    intent.putExtra("category", getDataAdapter.get(position).getCategory());
                    intent.putExtra("slug", getDataAdapter.get(position).getSlug());
                    context.startActivity(intent);
                }else{
                    Intent intent = new Intent(context, StoresBySlug.class);
                    intent.putExtra("slug", getDataAdapter.get(position).getSlug());
                    context.startActivity(intent);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return getDataAdapter.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        TextView count;
        ImageView store_image;
        LinearLayout store_layout;

        public ViewHolder(View itemView) {

            super(itemView);
            count =  itemView.findViewById(R.id.count);
            store_image = itemView.findViewById(R.id.store_image);
            store_layout = itemView.findViewById(R.id.store_layout);


        }
    }
}
