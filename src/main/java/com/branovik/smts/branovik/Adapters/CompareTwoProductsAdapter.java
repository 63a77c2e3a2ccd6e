/*
 * Builds the comparison table as nested lists. Each outer row is one feature group header, and
 * inside it a child RecyclerView shows that group's feature rows. The header text is the key into
 * compare_feature_values, so header strings and map keys must match exactly.
 */
package com.branovik.smts.branovik.Adapters;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branovik.smts.branovik.CompareTwoProducts;
import com.branovik.smts.branovik.Helpers.CompareFeatures_helper;
import com.branovik.smts.branovik.Helpers.CompareFeatures_values_helper;
import com.branovik.smts.branovik.R;

import java.util.List;
import java.util.Map;

public class CompareTwoProductsAdapter extends RecyclerView.Adapter<CompareTwoProductsAdapter.ViewHolder> {
    List<CompareFeatures_helper> compare_header;
    /**
     * Overwritten on every bind, so it only refers to the child adapter of the most recently bound
     * row.
     */
    RecyclerView.Adapter child_compare_recyclerview_adapter;
    /**
     * Maps each feature group header to the value rows shown under it.
     */
    Map<String, List<CompareFeatures_values_helper>> compare_feature_values;
    CompareTwoProducts compareTwoProducts;


    public CompareTwoProductsAdapter(CompareTwoProducts compareTwoProducts, List<CompareFeatures_helper> compare_header, Map<String, List<CompareFeatures_values_helper>> compare_feature_values) {
        this.compare_feature_values = compare_feature_values;
        this.compare_header = compare_header;
        this.compareTwoProducts = compareTwoProducts;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_compare_twoproducts, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.featureName.setText(compare_header.get(position).getFeature_header());
        // Each bind creates a new layout manager and child adapter, which replace those from the
        // holder's previous row.
        RecyclerView.LayoutManager layoutManager = new CustomLinearLayoutManager(compareTwoProducts, LinearLayoutManager.VERTICAL, false);
        holder.compare_child_recyclerview.setLayoutManager(layoutManager);
        // For example, header "Display" selects compare_feature_values.get("Display") as the rows
        // for this group.
        child_compare_recyclerview_adapter = new Compare_child_RecyclerviewAdapter(compare_feature_values.get(compare_header.get(position).getFeature_header()), compareTwoProducts);
        holder.compare_child_recyclerview.setAdapter(child_compare_recyclerview_adapter);
    }

    @Override
    public int getItemCount() {
        return compare_header.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView featureName;
        RecyclerView compare_child_recyclerview;

        public ViewHolder(View itemView) {
            super(itemView);
            featureName = itemView.findViewById(R.id.featureName);
            compare_child_recyclerview = itemView.findViewById(R.id.compare_child_recyclerview);

        }
    }
}
