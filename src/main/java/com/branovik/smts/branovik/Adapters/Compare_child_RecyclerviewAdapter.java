/*
 * Renders the rows of one feature group, each showing a feature name with the left and right
 * product values side by side. Rows with no value on either side are hidden, and a single missing
 * side shows "NA".
 */
package com.branovik.smts.branovik.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branovik.smts.branovik.CompareTwoProducts;
import com.branovik.smts.branovik.Helpers.CompareFeatures_values_helper;
import com.branovik.smts.branovik.R;

import java.util.List;

public class Compare_child_RecyclerviewAdapter extends RecyclerView.Adapter<Compare_child_RecyclerviewAdapter.ViewHolder> {
    /**
     * One entry per feature row, holding the name and the two products' values.
     */
    private List<CompareFeatures_values_helper> compareFeatures_values_helpers;
    private CompareTwoProducts compareTwoProducts;



    Compare_child_RecyclerviewAdapter(List<CompareFeatures_values_helper> compareFeatures_values_helpers,CompareTwoProducts compareTwoProducts) {
        this.compareFeatures_values_helpers = compareFeatures_values_helpers;
        this.compareTwoProducts = compareTwoProducts;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_recyclerview_item_compare, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
            // When both sides are empty, the row is set to GONE so it takes no space.
            if (compareFeatures_values_helpers.get(position).getFeatureValue_left().isEmpty() && compareFeatures_values_helpers.get(position).getFeatureValue_right().isEmpty()){
                holder.linearLayout.setVisibility(View.GONE);
            }else{
                // Visibility is reset because a recycled holder may have been hidden for an
                // earlier row.
                holder.linearLayout.setVisibility(View.VISIBLE);
                // For example, a left value of "8 GB" and an empty right value display "8 GB" and
                // "NA".
                if (compareFeatures_values_helpers.get(position).getFeatureValue_left().isEmpty()){
                    holder.featurekeyValue1.setText("NA");
                }else{
                    holder.featurekeyValue1.setText(compareFeatures_values_helpers.get(position).getFeatureValue_left());

                }

                if (compareFeatures_values_helpers.get(position).getFeatureValue_right().isEmpty()){
                    holder.featurekeyValue2.setText("NA");
                }else{
                    holder.featurekeyValue2.setText(compareFeatures_values_helpers.get(position).getFeatureValue_right());

                }
                // The feature name is set only for visible rows.
                holder.featurekeyValueName.setText(compareFeatures_values_helpers.get(position).getFeatureName());
            }

    }

    @Override
    public int getItemCount() {
        return compareFeatures_values_helpers.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView featurekeyValue1, featurekeyValue2, featurekeyValueName;
        LinearLayout linearLayout;


        public ViewHolder(View itemView) {
            super(itemView);

            featurekeyValue2 = itemView.findViewById(R.id.featurekeyValue2);
            featurekeyValue1 = itemView.findViewById(R.id.featurekeyValue1);
            featurekeyValueName = itemView.findViewById(R.id.featurekeyValueName);
            linearLayout= itemView.findViewById(R.id.linearLayout);
        }
    }

}
