/*
 * Fills the navigation drawer's list from SidemenuHelper items, each row showing a name and an
 * icon, with the first row highlighted. A row whose name is exactly "Coupons & Offers" uses a
 * bundled icon and opens Coupones_Offers. Every other row loads its icon from the store-logo URL
 * and opens Subcatagory_Menu with the item's submenu array and name. Both click paths close the
 * drawer held in the static HomeActivity2.drawer before starting the activity, so that field must
 * be set while this adapter is in use.
 */
package com.branovik.smts.branovik.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branovik.smts.branovik.Coupones_Offers;
import com.branovik.smts.branovik.Helpers.SidemenuHelper;
import com.branovik.smts.branovik.HomeActivity2;
import com.branovik.smts.branovik.R;
import com.branovik.smts.branovik.Subcatagory_Menu;
import com.branovik.smts.branovik.Utils.Urls;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SideMenuAdapter extends RecyclerView.Adapter<SideMenuAdapter.ViewHolder> {
    /**
     * Backing list read by position; its order decides which entry gets the first-row highlight.
     */
    private List<SidemenuHelper> GetDataAdapter;
    Context context;

    public SideMenuAdapter(List<SidemenuHelper> getDataAdapter, Context context) {

        super();

        this.GetDataAdapter = getDataAdapter;

        this.context = context;

    }

    @Override

    public SideMenuAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every row inflates sidemenu_item; attachToRoot is false because RecyclerView adds the
        // view itself.
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sidemenu_item, parent, false);

        ViewHolder viewHolder = new ViewHolder(v);

        return viewHolder;

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
         // Only the first row is given the blue background and white text; a recycled holder
         // gets the layout's white background and dark text back.
         if (position == 0) {
              holder.sidemenu_background.setBackgroundColor(Color.parseColor("#035ebb"));
            holder.sidemenu_item.setTextColor(Color.parseColor("#ffffff"));
          } else {
              holder.sidemenu_background.setBackgroundColor(Color.parseColor("#ffffff"));
              holder.sidemenu_item.setTextColor(Color.parseColor("#212121"));
          }
        // String.valueOf keeps a null name from reaching setText as null, showing "null" instead.
        holder.sidemenu_item.setText(String.valueOf(GetDataAdapter.get(position).getMenu_Name()));
         // The display name doubles as the key for the coupons entry, so renaming it on the server
         // or in the list changes both its icon and its target screen.
         if (!GetDataAdapter.get(position).getMenu_Name().equals("Coupons & Offers")) {
             Picasso.with(context).load(Urls.store_logo + GetDataAdapter.get(position).getMenu_image()).fit()
                     .centerInside()
                     .placeholder(R.drawable.imgloadingicon)
                     .error(R.drawable.imgloadingicon)
                     .into(holder.sidemenu_image);
         } else {
             // The coupons entry has no server image, so a bundled drawable is shown instead.
             Picasso.with(context).load(R.drawable.coupones_icon).fit()
                     .centerInside()
                     .placeholder(R.drawable.imgloadingicon)
                     .error(R.drawable.imgloadingicon)
                     .into(holder.sidemenu_image);
         }
        holder.sidemenulayout.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  // Same exact-name test as the icon choice above, so icon and destination always
                  // match.
                  if (GetDataAdapter.get(position).getMenu_Name().equals("Coupons & Offers")) {
                      Intent i = new Intent(context,Coupones_Offers.class);
                      // The drawer is closed before the new screen starts, so it is not left open
                      // behind it.
                      HomeActivity2.drawer.closeDrawer(Gravity.START);
                      context.startActivity(i);
                  } else {
                      Intent i = new Intent(context, Subcatagory_Menu.class);
                      // The submenu array travels with the intent for Subcatagory_Menu to list,
                      // along with the name as its title.
                      i.putExtra("sidemenu_array", GetDataAdapter.get(position).getSidemenuArray());
                      i.putExtra("sub_name", GetDataAdapter.get(position).getMenu_Name());
                      HomeActivity2.drawer.closeDrawer(Gravity.START);
                      context.startActivity(i);
                  }
            }
          });
    }

    @Override
    public int getItemCount() {

        return GetDataAdapter.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView sidemenu_item;
        ImageView sidemenu_image;
        LinearLayout sidemenulayout;
        LinearLayout sidemenu_background;

        public ViewHolder(View itemView) {

            super(itemView);

            sidemenu_item = (TextView) itemView.findViewById(R.id.sidemenu_item);
            sidemenu_image = (ImageView) itemView.findViewById(R.id.sidemenu_image);
            // The click listener is set on this layout, while colours go on sidemenu_background,
            // so the two ids must both exist in sidemenu_item.
            sidemenulayout = (LinearLayout) itemView.findViewById(R.id.sidemenuLinearlayout);
            sidemenu_background = (LinearLayout) itemView.findViewById(R.id.sidemenu_background);

        }
    }

}
