/*
 * Binds gift-history entries to recycler rows that show product, date, credit amount, recipient
 * name and a one-line address, and colours each row by its status. The status string picks between
 * two looks. The value "0" gives an orange "Processing..." state and any other value gives a green
 * "Delivered" one, applied to the status text, a side line and a status dot.
 */
package com.branovik.smts.branovik.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branovik.smts.branovik.Helpers.GiftsHistoryTab_Helper;
import com.branovik.smts.branovik.R;

import java.util.List;

public class GiftsHistory_Adapter extends RecyclerView.Adapter<GiftsHistory_Adapter.ViewHolder> {

    private List<GiftsHistoryTab_Helper> giftsHistoryTab_Helper;
    Context context;
    private String status;

    public GiftsHistory_Adapter(List<GiftsHistoryTab_Helper> getDataAdapter,
                                Context context, String status) {
        super();
        giftsHistoryTab_Helper = getDataAdapter;
        this.context = context;
        this.status = status;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gifts_history_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.product_name.setText(giftsHistoryTab_Helper.get(position).getProduct_title());
        holder.gift_date.setText(giftsHistoryTab_Helper.get(position).getGift_date());
        // The credit is prefixed with "Rs. ", so a value of 250 shows as "Rs. 250".
        holder.amount.setText("Rs. " + giftsHistoryTab_Helper.get(position).getCrush_credit());
        holder.name.setText(giftsHistoryTab_Helper.get(position).getFirstname());
        // Five address parts are joined with ", " in a fixed order. An empty part still leaves its
        // separator, as in "A, , C, D, E", and a null part appears as the text "null".
        holder.address.setText(giftsHistoryTab_Helper.get(position).getAddress1() + ", " + giftsHistoryTab_Helper.get(position)
                .getAddress2() + ", " + giftsHistoryTab_Helper.get(position).getCity() + ", " + giftsHistoryTab_Helper
                .get(position).getState() + ", " + giftsHistoryTab_Helper.get(position).getZipcode());
        // Only the exact string "0" counts as processing; any other value, including an empty one,
        // shows as delivered, and a null status throws on equals.
        if(giftsHistoryTab_Helper.get(position).getStatus().equals("0"))
        {
            holder.status.setText("Processing...");
            // Each branch sets the text colour, the line colour and the dot, so a recycled row
            // never keeps the previous row's status look.
            holder.status.setTextColor(Color.parseColor("#F68159"));
            holder.card_line.setBackgroundColor(Color.parseColor("#F68159"));
            holder.status_symbol.setBackgroundResource(R.drawable.orange_circle);
        }
        else
        {
            holder.status.setText("Delivered");
            holder.status.setTextColor(Color.parseColor("#14ad74"));
            holder.card_line.setBackgroundColor(Color.parseColor("#14ad74"));
            holder.status_symbol.setBackgroundResource(R.drawable.green_circle);
        }

    }

    @Override
    public int getItemCount() {
        return giftsHistoryTab_Helper.size();
    }

    /**
     * Looks up the eight child views once per inflated row, so binding only sets their content.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        TextView product_name;
        TextView status;
        TextView gift_date;
        TextView amount;
        TextView address;
        View status_symbol;
        TextView name;
        View card_line;

        public ViewHolder(View itemView) {
            super(itemView);
            product_name = itemView.findViewById(R.id.product_name);
            status = itemView.findViewById(R.id.status);
            gift_date = itemView.findViewById(R.id.gift_date);
            amount = itemView.findViewById(R.id.amount);
            address = itemView.findViewById(R.id.address);
            name = itemView.findViewById(R.id.name);
            status_symbol = itemView.findViewById(R.id.status_symbol);
            card_line = itemView.findViewById(R.id.card_line);
        }
    }
}
