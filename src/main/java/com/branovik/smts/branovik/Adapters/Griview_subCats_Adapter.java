/*
 * Fills a grid of sub-categories, with each cell showing a name and an image. Tapping a cell opens
 * the product listing for that sub-category, passing its name and sub-slug as extras. Image paths
 * from the list are appended to the shared Urls.store_logo base before Picasso loads them.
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

import com.branovik.smts.branovik.Helpers.Griview_subCats_Helper;
import com.branovik.smts.branovik.R;
import com.branovik.smts.branovik.ShowAllProductsByName;
import com.branovik.smts.branovik.Utils.Urls;
import com.squareup.picasso.Picasso;

import java.util.List;

public class Griview_subCats_Adapter extends RecyclerView.Adapter<Griview_subCats_Adapter.ViewHolder> {

    Context context;
    List<Griview_subCats_Helper> catagoriesAdapter;

    public Griview_subCats_Adapter(List<Griview_subCats_Helper> getDataAdapter, Context context) {

        super();
        this.catagoriesAdapter = getDataAdapter;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_subcats, parent, false);

        ViewHolder viewHolder = new ViewHolder(v);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.catagoryname.setText(String.valueOf(catagoriesAdapter.get(position).getText()));
        // The image URL is Urls.store_logo followed by the item's path, and the image is scaled to
        // 150 by 120 pixels; the loading icon shows while it loads and again if the load fails.
        Picasso.with(context).load(Urls.store_logo + catagoriesAdapter.get(position).getImage()).resize(150, 120).placeholder(R.drawable.imgloadingicon).error(R.drawable.imgloadingicon).into(holder.image);

        // The listener sits on the whole cell layout, so a tap anywhere in the cell navigates,
        // using the position captured at bind time.
        holder.popularCat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent pop_Cat = new Intent(context, ShowAllProductsByName.class);
                // The receiving screen is given the name and slug under these exact keys, spelling
                // included.
                pop_Cat.putExtra("subcatagoryname", catagoriesAdapter.get(position).getText());
                pop_Cat.putExtra("subSlug", catagoriesAdapter.get(position).getSubSlug());
                context.startActivity(pop_Cat);
            }
        });
    }

    @Override
    public int getItemCount() {
        return catagoriesAdapter.size();
    }

    /**
     * Caches the image, the name label and the clickable cell layout, all looked up once when the
     * cell is inflated.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView  catagoryname;
        ImageView image;
        LinearLayout popularCat;



        ViewHolder(View itemView) {
            super(itemView);


            image = itemView.findViewById(R.id.catagory_image);
            catagoryname = itemView.findViewById(R.id.catagory_name);
            popularCat = itemView.findViewById(R.id.subcatagory);


        }
    }
}
