/*
 * Binds a list of specification entries, each a key and a value, to rows inflated from one fixed
 * item layout. A row whose value is empty is collapsed with GONE rather than removed, so the row
 * count and positions stay the same as the backing list.
 */
package com.branovik.smts.branovik.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branovik.smts.branovik.Helpers.ProductSpecification_child_helper;
import com.branovik.smts.branovik.R;

import java.util.List;

public class Specification_child_RecyclerviewAdapter extends RecyclerView.Adapter<Specification_child_RecyclerviewAdapter.ViewHolder> {

    private List<ProductSpecification_child_helper> specification_data;
    Context context;

    public Specification_child_RecyclerviewAdapter(List<ProductSpecification_child_helper> specification_data, Context context) {
        this.specification_data = specification_data;
        this.context = context;
    }
    @Override
    public Specification_child_RecyclerviewAdapter.ViewHolder onCreateViewHolder
            (ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_recyclerview_item_specification, parent, false);

        ViewHolder viewHolder = new ViewHolder(v);

        return viewHolder;
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // getFeature_value must not be null here, or isEmpty throws. For key "RAM" with value "4
        // GB" the row shows both texts; with value "" the row is hidden and the key is not set.
        if(!specification_data.get(position).getFeature_value().isEmpty()){
            // Set back to VISIBLE explicitly because a recycled holder may still be collapsed from
            // an earlier empty entry.
            holder.linearLayout.setVisibility(View.VISIBLE);
            holder.featurekeyValue1.setText(specification_data.get(position).getFeature_key());
            holder.featurekeyValue2.setText(specification_data.get(position).getFeature_value());
        }else{
            holder.linearLayout.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {

        // Hidden rows are counted too, since empty entries stay in the list.
        return specification_data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView featurekeyValue1,featurekeyValue2;
        LinearLayout linearLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            featurekeyValue2 = (TextView) itemView.findViewById(R.id.featurekeyValue2);
            featurekeyValue1 = (TextView) itemView.findViewById(R.id.featurekeyValue1);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.linearLayout);
        }
    }
}
