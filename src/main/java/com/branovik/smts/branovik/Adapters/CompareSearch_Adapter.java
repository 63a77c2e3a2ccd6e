/*
 * Lists search matches by product name for a picker screen. Tapping a row hands the chosen
 * product's id, name and image back to the hosting CompareSearchActivity as its result and closes
 * it, so the screen that started it for a result receives the choice.
 */
package com.branovik.smts.branovik.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branovik.smts.branovik.CompareSearchActivity;
import com.branovik.smts.branovik.Helpers.CompareSearch_helper;
import com.branovik.smts.branovik.R;

import java.util.List;

public class CompareSearch_Adapter extends RecyclerView.Adapter<CompareSearch_Adapter.ViewHolder> {

    List<CompareSearch_helper> search_items ;
    /**
     * Host activity, needed to set its result and finish it from a row tap.
     */
    CompareSearchActivity compareSearchActivity;

    public CompareSearch_Adapter(List<CompareSearch_helper> search_items , CompareSearchActivity compareSearchActivity) {
        this.search_items = search_items;
        this.compareSearchActivity = compareSearchActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.product_name.setText(search_items.get(position).getProduct_name());


        holder.productDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent has no target; it only carries the result extras.
                Intent singleProduct = new Intent();

                singleProduct.putExtra("product_id", search_items.get(position).getProduct_id());
                singleProduct.putExtra("product_name", search_items.get(position).getProduct_name());
                singleProduct.putExtra("product_image", search_items.get(position).getProduct_image());
                // The result must be set before finish() so that it is delivered with RESULT_OK to
                // the caller.
                compareSearchActivity.setResult(Activity.RESULT_OK,singleProduct);

                compareSearchActivity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return search_items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        TextView product_name;
        LinearLayout productDetails;
        ViewHolder(View itemView) {
            super(itemView);
            product_name = itemView.findViewById(R.id.product_name);
            productDetails = itemView.findViewById(R.id.productdetails);
        }

    }
}
