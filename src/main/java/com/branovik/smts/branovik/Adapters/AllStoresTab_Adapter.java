/*
 * Shows one row per store category with its offer count. Tapping a row opens StoresByCategory for
 * that category.
 */
package com.branovik.smts.branovik.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branovik.smts.branovik.Helpers.Coupones_AllSores_Helper;
import com.branovik.smts.branovik.R;
import com.branovik.smts.branovik.StoresByCategory;

import java.util.List;

public class AllStoresTab_Adapter extends RecyclerView.Adapter<AllStoresTab_Adapter.ViewHolder> {

    /**
     * Category records supplied by the caller; the adapter only reads them.
     */
    private List<Coupones_AllSores_Helper> coupones_AllSores_Helper;
    Context context;

    public AllStoresTab_Adapter(List<Coupones_AllSores_Helper> getDataAdapter, Context context) {
        this.coupones_AllSores_Helper = getDataAdapter;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_stores_tab_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The count is followed by " Offers"; for example, a count of 12 shows "12 Offers".
        holder.count.setText(coupones_AllSores_Helper.get(position).getCount() + " Offers");
        holder.catagories.setText(coupones_AllSores_Helper.get(position).getCategory());

        // The listener reads the list at the bound position each time it is tapped.
        holder.stores_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The category string is passed to StoresByCategory under the "category" extra.
                Intent intent = new Intent(context, StoresByCategory.class);
                intent.putExtra("category", coupones_AllSores_Helper.get(position).getCategory());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return coupones_AllSores_Helper.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView count;
        TextView catagories;
        LinearLayout stores_layout;

        public ViewHolder(View itemView) {
            super(itemView);
            count = (TextView) itemView.findViewById(R.id.count);
            catagories = (TextView) itemView.findViewById(R.id.catagories);
            stores_layout = (LinearLayout) itemView.findViewById(R.id.stores_layout);
        }
    }
}
