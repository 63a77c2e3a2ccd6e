/*
 * Shows redeemable gifts with title, credit cost and image, and styles each row's button by the
 * item's redeem flag. Only enabled rows react to a tap: a gift_type of "gift" opens
 * AddDeliveryAddress, and any other type opens EnterNumberActivity. Both screens receive the same
 * title, credit and gift id extras.
 */
package com.branovik.smts.branovik.Adapters;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.branovik.smts.branovik.AddDeliveryAddress;
import com.branovik.smts.branovik.EnterNumberActivity;
import com.branovik.smts.branovik.Helpers.SelectGift_Helper;
import com.branovik.smts.branovik.R;
import com.branovik.smts.branovik.Utils.Urls;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SelectGiftAdapter extends RecyclerView.Adapter<SelectGiftAdapter.ViewHolder> {
    private FragmentManager fragmentManager;
    /**
     * Backing list read by position in both binding and clicks.
     */
    List<SelectGift_Helper> GetDataAdapter;
    Context context;

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public SelectGiftAdapter(List<SelectGift_Helper> getDataAdapter, Context context) {

        super();

        this.GetDataAdapter = getDataAdapter;
        this.context = context;

    }

    @Override

    public SelectGiftAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every row uses the same redeem layout; attachToRoot is false because RecyclerView adds
        // the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selectgift_redeem, parent, false);

        ViewHolder viewHolder = new ViewHolder(v);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.redeem_product.setText(GetDataAdapter.get(position).getProducttitle());
        // String.valueOf turns the credit into text before setText, whatever numeric type the
        // getter returns.
        holder.redeem_points.setText(String.valueOf(GetDataAdapter.get(position).getCrushcredit()));
        // The image URL is Urls.getGiftImageUrl followed by the item's image path; loading and
        // failed loads both show the loading icon.
        Picasso.with(context).load(Urls.getGiftImageUrl + GetDataAdapter.get(position).getImagepath()).fit()
                .centerInside()
                .placeholder(R.drawable.imgloadingicon)
                .error(R.drawable.imgloadingicon)
                .into(holder.redeem_image);
        // getRedeem decides both this styling and whether the click below does anything, so a
        // disabled row stays visible but ignores taps.
        if (GetDataAdapter.get(position).getRedeem()) {
            holder.redeem.setTextColor(Color.WHITE);
            holder.redeem.setBackgroundResource(R.drawable.enabled_button);
        } else {
            // Both branches set colour and background, so a recycled holder never keeps the other
            // state's look.
            holder.redeem.setTextColor(Color.parseColor("#6C6464"));
            holder.redeem.setBackgroundResource(R.drawable.disabled_button);
        }
        holder.redeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GetDataAdapter.get(position).getRedeem()) {
                    // An exact, case-sensitive match: for example "Gift" or an empty type takes
                    // the EnterNumberActivity branch.
                    if (GetDataAdapter.get(position).getGift_type().equals("gift")) {
                        Intent intent = new Intent(context, AddDeliveryAddress.class);
                        intent.putExtra("product_title", GetDataAdapter.get(position).getProducttitle());
                        // The receiving screens get three keys: product_title, crush_credit with
                        // the same value shown in redeem_points, and p_id with the gift id.
                        intent.putExtra("crush_credit", GetDataAdapter.get(position).getCrushcredit());
                        intent.putExtra("p_id", GetDataAdapter.get(position).getCp_gift_id());
                        context.startActivity(intent);
                    }
                    else {
                        Intent intent = new Intent(context, EnterNumberActivity.class);
                        intent.putExtra("product_title", GetDataAdapter.get(position).getProducttitle());
                        intent.putExtra("crush_credit", GetDataAdapter.get(position).getCrushcredit());
                        intent.putExtra("p_id", GetDataAdapter.get(position).getCp_gift_id());
                        context.startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {

        return GetDataAdapter.size();
    }

    /**
     * Holds the four row views found once per inflated layout, so binding does no lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView redeem_product;
        private ImageView redeem_image;
        private TextView redeem_points;
        private Button redeem;

        public ViewHolder(View itemView) {

            super(itemView);

            redeem_product = (TextView) itemView.findViewById(R.id.redeem_product);
            redeem_image = (ImageView) itemView.findViewById(R.id.redeem_image);
            redeem_points = (TextView) itemView.findViewById(R.id.redeem_points);
            redeem = (Button) itemView.findViewById(R.id.redeem);

        }
    }
}
