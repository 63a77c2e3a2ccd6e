/*
 * Shows one row per store offering a product: cash on delivery, EMI, delivery, shipping, last
 * update, price, cashback and a store logo loaded through Picasso. Missing text values fall back
 * to "N/A", and the cashback amount decides which of two price layouts is visible. Tapping a row's
 * button builds a redirect URL from the product id, that store's id and an email value, and opens
 * it in a Chrome custom tab. If no activity can take that intent, the OpenCrushpricebrowser
 * activity is started with the same ids instead.
 */
package com.branovik.smts.branovik.Adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branovik.smts.branovik.Helpers.CP_s_preferences;
import com.branovik.smts.branovik.Helpers.CustomTabs;
import com.branovik.smts.branovik.Helpers.StoreList_Data;
import com.branovik.smts.branovik.OpenCrushpricebrowser;
import com.branovik.smts.branovik.R;
import com.branovik.smts.branovik.Utils.Urls;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class StoreListData_Adapter extends RecyclerView.Adapter<StoreListData_Adapter.ViewHolder> {

    private ArrayList<StoreList_Data> full_storeList;
    Context context;
    /**
     * Product values from the caller, shared by every row; product_id goes into each redirect URL
     * and each fallback intent.
     */
    private String product_id,product_name,category_id,product_Price,crush_points;
    /**
     * Written on each button tap just before the URL is built, so it holds the value from the
     * latest tap only.
     */
    private String email;
    /**
     * Read on tap to choose between the stored email and the fixed "guest_user" value; it is
     * unboxed there, so it must not be null.
     */
    private Boolean user;

    public StoreListData_Adapter(ArrayList<StoreList_Data> full_storeList, Context context, String product_id, String product_name, String category_id, String product_Price, String crush_points, Boolean user) {
        this.full_storeList = full_storeList;
        this.context = context;
        this.product_id = product_id;
        this.product_name = product_name;
        this.category_id = category_id;
        this.product_Price = product_Price;
        this.crush_points = crush_points;
        this.user = user;
    }

    @Override
    public StoreListData_Adapter.ViewHolder onCreateViewHolder
            (ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stores, parent, false);

        ViewHolder viewHolder = new ViewHolder(v);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final StoreListData_Adapter.ViewHolder holder,final int position) {

        //Product COD
        if (full_storeList.get(position).getCod().equals("")) {
            holder.product_cod_layout.setVisibility(View.VISIBLE);
            holder.product_cod.setText("N/A");
        }
        else {
            holder.product_cod.setText(full_storeList.get(position).getCod());
        }

        //Product EMI
        if (!full_storeList.get(position).getEmi().equals("")&&!full_storeList.get(position).getEmi().equals("null")) {
            holder.product_emi.setText(full_storeList.get(position).getEmi());
        }
        else {
            holder.product_emi_layout.setVisibility(View.VISIBLE);
            holder.product_emi.setText("N/A");
        }

        //Product Delivery
        if (full_storeList.get(position).getDelivery().equals("")) {
            holder.product_delivery_layout.setVisibility(View.VISIBLE);
            holder.product_delivery.setText("N/A");
        }
        else {
            holder.product_delivery.setText(full_storeList.get(position).getDelivery());
        }
        //Product Shipping Charges
        if (!full_storeList.get(position).getShipping().equals("")&&!full_storeList.get(position).getShipping().equals("0")) {
            holder.product_shipping.setText(full_storeList.get(position).getShipping());
        }
        else {
            holder.product_shipping_layout.setVisibility(View.VISIBLE);
            holder.product_shipping.setText("N/A");
        }
        //Last Updated
        if (full_storeList.get(position).getLastupdate() != null) {
            holder.lastupdate.setText("Last Updated : "+full_storeList.get(position).getLastupdate());
        } else {
            holder.lastupdate.setText("");
        }

        //CashBack and Product Price
        if (!full_storeList.get(position).getCrushpoints().equals("0")){
            holder.cashbackLayout.setVisibility(View.VISIBLE);
            holder.withOutCbLayout.setVisibility(View.GONE);
            holder.crush_points.setText("\u20B9 " +full_storeList.get(position).getCrushpoints());
            holder.product_price.setText(full_storeList.get(position).getProduct_price());
        }
        else {
            holder.cashbackLayout.setVisibility(View.GONE);
            holder.withOutCbLayout.setVisibility(View.VISIBLE);
            holder.product_price1.setText(full_storeList.get(position).getProduct_price());
        }


        // The logo name from the row is appended to the base logo URL; with fit() Picasso waits
        // until the ImageView has been measured before loading.
        Picasso.with(context)
                .load(Urls.store_logo + full_storeList.get(position).getStore_logo())
                .fit()
                .centerInside()
                .into(holder.store_logo);

        holder.goToStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The stored email is read at tap time, not at bind time, so a value saved after
                // the row was bound is still used.
                if(user){
                    email = CP_s_preferences.getString(context,"email");
                }else {
                    email = "guest_user";
                }
                // Uri.encode escapes characters such as "@" and "+" in the email so they stay
                // inside the query value; the ids are appended without encoding.
                Uri uri = Uri.parse(Urls.storeRedirectUrl + "?product_id=" + product_id + "&store_id=" + full_storeList.get(position).getStore_id() + "&email=" + Uri.encode(email) + "&device=Android");
                final CustomTabsIntent.Builder intentBuilder = CustomTabs.getInstance().getCustomTab(context);
                CustomTabsIntent customTabsIntent = intentBuilder.build();
                // Pinning the package makes launchUrl throw ActivityNotFoundException when Chrome
                // is not installed, which is what sends control into the fallback below.
                customTabsIntent.intent.setPackage("com.android.chrome");
                try {
                    customTabsIntent.launchUrl(context, uri);
                } catch (ActivityNotFoundException e) {
                    // The fallback opens its own activity with product_id, the row's store_id and
                    // type "product" as extras, not with the URL.
                    customTabsIntent.intent.setPackage(null);
                    Intent intent = new Intent(context, OpenCrushpricebrowser.class);
                    intent.putExtra("product_id", product_id);
                    intent.putExtra("store_id", full_storeList.get(position).getStore_id());
                    intent.putExtra("type","product");
                    context.startActivity(intent);
                }
            }
        });


    }


    @Override
    public int getItemCount() {

        // One row per store entry in the list held as passed in, with no filtering.
        return full_storeList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView store_logo;
        TextView product_cod, product_emi, product_delivery, product_shipping,product_price,crush_points,product_price1,lastupdate;
        LinearLayout product_cod_layout,product_emi_layout,product_delivery_layout,product_shipping_layout,cb_layout,cashbackLayout,withOutCbLayout;
        Button goToStore;

        ViewHolder(View itemView) {
            super(itemView);
            store_logo = (ImageView) itemView.findViewById(R.id.store_logo);
            product_price = (TextView) itemView.findViewById(R.id.productprice);
            product_price1 = (TextView) itemView.findViewById(R.id.productprice1);
            goToStore = (Button) itemView.findViewById(R.id.goToStore);
            product_cod = (TextView) itemView.findViewById(R.id.product_cod);
            product_emi = (TextView) itemView.findViewById(R.id.product_emi);
            product_delivery = (TextView) itemView.findViewById(R.id.product_delivery);
            product_shipping = (TextView) itemView.findViewById(R.id.product_shipping);
            crush_points = (TextView) itemView.findViewById(R.id.crush_points);
            lastupdate = (TextView) itemView.findViewById(R.id.lastupdate);
            product_cod_layout = (LinearLayout) itemView.findViewById(R.id.codLayout);
            product_emi_layout = (LinearLayout) itemView.findViewById(R.id.emiLayout);
            product_delivery_layout = (LinearLayout) itemView.findViewById(R.id.deliveryLayout);
            product_shipping_layout = (LinearLayout) itemView.findViewById(R.id.shippingLayout);
            withOutCbLayout = (LinearLayout) itemView.findViewById(R.id.withOutCbLayout);
            cashbackLayout = (LinearLayout) itemView.findViewById(R.id.cashbackLayout);
            cb_layout = (LinearLayout) itemView.findViewById(R.id.cb_layout);
        }
    }
}
