/*
 * Lists cashback entries with product, store, date, cashback amount and price, and colors each
 * card by status. The constructor's status string picks the mode: any value other than "Confirmed"
 * shows every entry as pending, while "Confirmed" colors each entry by its own status as confirmed
 * or cancelled.
 */
package com.branovik.smts.branovik.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branovik.smts.branovik.Helpers.Confirmed_Points_Helper;
import com.branovik.smts.branovik.R;

import java.util.List;

public class Confirmed_Points_Adapter extends RecyclerView.Adapter<Confirmed_Points_Adapter.ViewHolder> {

    private List<Confirmed_Points_Helper> confirmed_Points_Helper;
    Context context;
    /**
     * A list-wide mode string compared case-sensitively to "Confirmed"; item statuses are compared
     * to lowercase "confirmed" instead.
     */
    private String status;

    public Confirmed_Points_Adapter(List<Confirmed_Points_Helper> getDataAdapter, Context context, String status) {
        this.confirmed_Points_Helper = getDataAdapter;
        this.context = context;
        this.status = status;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.confirmed_points_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.product_name.setText(confirmed_Points_Helper.get(position).getProduct_name());

        holder.date.setText(confirmed_Points_Helper.get(position).getDate());

        holder.store_name.setText(confirmed_Points_Helper.get(position).getStore_name());

        // For example, credits of "50" show "Cashback : Rs. 50".
        holder.crush_credits.setText("Cashback : Rs. "+confirmed_Points_Helper.get(position).getCrush_credits());

        // A price of exactly "0" marks a bonus entry; for example, "0" shows "Bonus Cashback" and
        // "499" shows "Rs. 499".
        if (confirmed_Points_Helper.get(position).getPrice().equals("0")){
            holder.price.setText("Bonus Cashback");
        }else {
            holder.price.setText("Rs. "+confirmed_Points_Helper.get(position).getPrice());
        }
        // In a non-confirmed list, every row shows pending in orange, whatever the item's own
        // status is.
        if (!status.equals("Confirmed")){
            holder.status.setText("PENDING");
            holder.status.setTextColor(Color.parseColor("#F68159"));
            holder.card_line.setBackgroundColor(Color.parseColor("#F68159"));
            holder.status_symbol.setBackgroundResource(R.drawable.orange_circle);
        }
        else {
            // Any item status other than "confirmed" is shown as cancelled in red.
            if (confirmed_Points_Helper.get(position).getStatus().equals("confirmed")) {
                // Each branch sets text, text color, line color and dot drawable together, so a
                // recycled card never keeps colors from an earlier row.
                holder.status.setText("CONFIRMED");
                holder.status.setTextColor(Color.parseColor("#14ad74"));
                holder.card_line.setBackgroundColor(Color.parseColor("#14ad74"));
                holder.status_symbol.setBackgroundResource(R.drawable.green_circle);
            } else {
                holder.status.setText("CANCELLED");
                holder.status.setTextColor(Color.parseColor("#b21b0a"));
                holder.card_line.setBackgroundColor(Color.parseColor("#b21b0a"));
                holder.status_symbol.setBackgroundResource(R.drawable.red_circle);
            }
        }
    }

    @Override
    public int getItemCount() {
        return confirmed_Points_Helper.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView expiry_Date, product_name, date, store_name, crush_credits,
                price, status;
        /**
         * Plain views whose background colors carry the status: a dot and a card line.
         */
        View status_symbol, card_line;

        public ViewHolder(View itemView) {
            super(itemView);
            product_name = (TextView) itemView.findViewById(R.id.product_name);
            date = (TextView) itemView.findViewById(R.id.date);
            store_name = (TextView) itemView.findViewById(R.id.store_name);
            crush_credits = (TextView) itemView.findViewById(R.id.crush_credits);
            price = (TextView) itemView.findViewById(R.id.price);
            status = (TextView) itemView.findViewById(R.id.status);
            status_symbol = itemView.findViewById(R.id.status_symbol);
            card_line = itemView.findViewById(R.id.card_line);

        }
    }
}
