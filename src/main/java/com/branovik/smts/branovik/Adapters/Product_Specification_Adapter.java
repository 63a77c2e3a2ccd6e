/*
 * Shows a product's specifications grouped by feature. Each row shows a feature name and a nested
 * vertical list of that feature's entries. The entries come from the map, keyed by the feature
 * name, and are handed to a fresh child adapter on each bind.
 */
package com.branovik.smts.branovik.Adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branovik.smts.branovik.Helpers.ProductSpecification_child_helper;
import com.branovik.smts.branovik.Helpers.Product_Specification_Helper;
import com.branovik.smts.branovik.R;

import java.util.List;
import java.util.Map;

public class Product_Specification_Adapter extends RecyclerView.Adapter<Product_Specification_Adapter.ViewHolder> {

    private List<Product_Specification_Helper> specification_data;
    /**
     * Keys must equal getFeature_name exactly. A feature with no key gets a null list passed to
     * its child adapter.
     */
    private Map<String, List<ProductSpecification_child_helper>> map;
    Context context;

    /**
     * Holds only the child adapter from the latest bind, since every bind replaces it.
     */
    private RecyclerView.Adapter child_specifications_recyclerview_adapter;

    public Product_Specification_Adapter(List<Product_Specification_Helper> specification_data,
                                         Map<String, List<ProductSpecification_child_helper>> map, Context context) {
        this.specification_data = specification_data;
        this.map = map;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Inflating the layout
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_specification, parent, false);

        //returning the view
        ViewHolder viewHolder = new ViewHolder(v);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.featureName.setText(specification_data.get(position).getFeature_name());

        // A new layout manager and child adapter are set on every bind, so a recycled row drops
        // the previous feature's entries.
        RecyclerView.LayoutManager layoutManager = new CustomLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        holder.specifications_child_recyclerview.setLayoutManager(layoutManager);
        child_specifications_recyclerview_adapter = new Specification_child_RecyclerviewAdapter(map.get(specification_data.get(position).getFeature_name()), context);
        holder.specifications_child_recyclerview.setAdapter(child_specifications_recyclerview_adapter);

    }

    @Override
    public int getItemCount() {
        return specification_data.size();
    }

    // Class to give each item in the layout
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView featureName;
        RecyclerView specifications_child_recyclerview;

        /**
         * Finds the feature title and the nested list once per holder.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            featureName = (TextView) itemView.findViewById(R.id.featureName);
            specifications_child_recyclerview = (RecyclerView) itemView.findViewById(R.id.specifications_child_recyclerview);
        }
    }
}
