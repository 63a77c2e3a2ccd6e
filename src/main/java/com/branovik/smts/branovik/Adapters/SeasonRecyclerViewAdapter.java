/*
 * Binds a list of SeasonSaleHelper items into rows of a caller-chosen layout, showing name, price,
 * product image and a heart icon for wish-list state. Tapping a row first reports the product to
 * the server with the device, store id and the saved email (or "guest_user"), and opens the detail
 * page only after a success reply. Tapping the heart adds or removes the item through separate
 * wish-list endpoints when the user flag is true, and otherwise opens the login screen. The
 * heart's view tag ("Liked" or "Not Liked") is the state the click reads. A successful reply
 * updates the tag, the icon and the item's clicked and wish_list fields together, so later binds
 * agree with the server.
 */
package com.branovik.smts.branovik.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branovik.smts.branovik.Helpers.CP_s_preferences;
import com.branovik.smts.branovik.Helpers.SeasonSaleHelper;
import com.branovik.smts.branovik.LoginActivity;
import com.branovik.smts.branovik.Products_Not_Found;
import com.branovik.smts.branovik.R;
import com.branovik.smts.branovik.ShowProductDetailPage;
import com.branovik.smts.branovik.Utils.MsgUtils;
import com.branovik.smts.branovik.Utils.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SeasonRecyclerViewAdapter extends RecyclerView.Adapter<SeasonRecyclerViewAdapter.ViewHolder> {

  /**
   * Backing list read by position in every bind and click; the adapter holds the caller's list
   * reference, so changes to it need a notify call before the RecyclerView sees them.
   */
  private List<SeasonSaleHelper> GetDataAdapter;
  /**
   * Used for image loads and to start activities; the toasts cast it to Activity, so an Activity
   * context must be passed.
   */
  Context context;
 /**
  * Layout resource id inflated for every row, so one adapter can serve different layouts as long
  * as each has the ids looked up in ViewHolder.
  */
 private int seasongridlayout;
  /**
   * True sends heart taps to the wish-list endpoints; false sends them to LoginActivity.
   */
  private Boolean user;
  public SeasonRecyclerViewAdapter(List<SeasonSaleHelper> getDataAdapter, Context context , int seasongridlayout,Boolean user){

      super();

      this.GetDataAdapter = getDataAdapter;

      this.context = context;
      this.seasongridlayout = seasongridlayout;
      this.user = user;

  }

  @Override

  public SeasonRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    // attachToRoot is false so the parent's layout params apply while RecyclerView attaches the
    // view itself.
    View v = LayoutInflater.from(parent.getContext()).inflate(seasongridlayout, parent, false);

    ViewHolder viewHolder = new ViewHolder(v);

    return viewHolder;
  }
  @Override
  public void onBindViewHolder(final ViewHolder holder, final int position) {
      // Captured as final so the wish-list callbacks can set this item's clicked and wish_list
      // fields when the server replies.
      final SeasonSaleHelper allProductItem_data = GetDataAdapter.get(position);

      Picasso.with(context).load(String.valueOf(GetDataAdapter.getClass())).fit()
              .centerInside()
              .placeholder(R.drawable.imgloadingicon)
              .error(R.drawable.imgloadingicon)
                      .into(holder.image);

      holder.MobileName.setText(String.valueOf(GetDataAdapter.get(position).getProduct_name()));
      holder.Price.setText(String.valueOf(GetDataAdapter.get(position).getProduct_price()));


      // wish_list is "1" for liked and "0" for not liked; any other value leaves the tag and icon
      // as the recycled holder last had them.
      if (GetDataAdapter.get(position).getWish_list().equals("1")) {
          holder.product_wishlist.setTag("Liked");
          Picasso.with(context).load(R.drawable.liked).into(holder.product_wishlist);
      } else if (GetDataAdapter.get(position).getWish_list().equals("0")) {
          holder.product_wishlist.setTag("Not Liked");
          Picasso.with(context).load(R.drawable.like).into(holder.product_wishlist);
      }

      // This second load targets the same ImageView, so Picasso replaces the earlier request and
      // the shown image comes from Urls.store_logo plus the item's image path.
      Picasso.with(context).load(Urls.store_logo + GetDataAdapter.get(position).getProduct_image()).fit()
              .centerInside()
              .placeholder(R.drawable.imgloadingicon)
              .error(R.drawable.imgloadingicon)
              .into(holder.image);
      // A like made in this session is kept in the item's clicked flag as well as in wish_list,
      // so a rebound row keeps the liked icon and tag.
      if (allProductItem_data.isClicked()) {
          Picasso.with(context).load(R.drawable.liked).into(holder.product_wishlist);
      }

      holder.full_item.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // An empty slug opens the not-found screen without sending any request.
              if (GetDataAdapter.get(position).getProduct_slug().isEmpty()) {
                  Intent intent = new Intent(context, Products_Not_Found.class);
                  context.startActivity(intent);
              } else {
                  AsyncHttpClient client = new AsyncHttpClient();
                  RequestParams params = new RequestParams();
                  params.put("product_id", GetDataAdapter.get(position).getProduct_id());
                  params.put("device", "Android");
                  params.put("store_id", GetDataAdapter.get(position).getStore_id());
                  // An empty saved email means nobody is signed in, so the request reports
                  // "guest_user" instead.
                  if (CP_s_preferences.getString(context, "email").length() > 0) {
                      params.put("email", CP_s_preferences.getString(context, "email"));
                  }
                  else {
                      params.put("email", "guest_user");
                  }

                  // The detail page opens only when the server answers with status "success". Any
                  // other status leaves the user on this list without a message; a parse error or
                  // a failed request shows the retry toast.
                  client.get(Urls.saveSeasonalItem,params, new AsyncHttpResponseHandler() {
                     @Override
                     public void onStart() {

                     }

                     @Override
                     public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                         try {
                             JSONObject jsonObject = new JSONObject(new String(responseBody));
                             // getString throws JSONException when "status" is missing, which
                             // lands in the retry toast below.
                             String status = jsonObject.getString("status");
                             if (status.equals("success")) {
                                 Intent seasonalProduct = new Intent(context, ShowProductDetailPage.class);
                                 seasonalProduct.putExtra("product_id", GetDataAdapter.get(position).getProduct_id());
                                 seasonalProduct.putExtra("product_name", GetDataAdapter.get(position).getMobileName());
                                 seasonalProduct.putExtra("product_slug", GetDataAdapter.get(position).getProduct_slug());
                                 context.startActivity(seasonalProduct);
                             }
                         }
                         catch (JSONException e) {
                             e.printStackTrace();
                             MsgUtils.showToast((Activity) context, "Please Try Again", MsgUtils.ToastLength.SHORT);
                         }

                     }

                     @Override
                     public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                         MsgUtils.showToast((Activity) context, "Please Try Again", MsgUtils.ToastLength.SHORT);
                     }
                 });
              }
          }
      });

      holder.product_wishlist.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

          if (user) {
              // The tag, not the item's wish_list field, picks the direction: "Not Liked" adds,
              // any other tag removes.
              if (holder.product_wishlist.getTag().equals("Not Liked")) {
                  AsyncHttpClient client = new AsyncHttpClient();
                  RequestParams params = new RequestParams();
                  params.put("productId", GetDataAdapter.get(position).getProduct_id());
                  // The add endpoint takes the email under "emailId"; the remove request below
                  // sends it as "email".
                  params.put("emailId", CP_s_preferences.getString(context, "email"));
                  client.get(Urls.addToWishlistUrl, params, new AsyncHttpResponseHandler() {
                      @Override
                      public void onStart() {

                      }

                      @Override
                      public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                          String s = new String(responseBody);
                          try {
                              JSONObject jsonObject = new JSONObject(s);
                              String status = jsonObject.getString("status");
                              if (status.equals("success")) {
                                  // Setting the item fields as well as the tag means a later bind
                                  // of this item still shows the liked icon without reloading the
                                  // list.
                                  allProductItem_data.setClicked(true);
                                  allProductItem_data.setWish_list("1");
                                  holder.product_wishlist.setTag("Liked");
                                  Picasso.with(context).load(R.drawable.liked).into(holder.product_wishlist);
                                  MsgUtils.showToast((Activity) context, "Item Added to WishList", MsgUtils.ToastLength.SHORT);
                              } else if (new JSONObject(s).getString("status").equals("already inserted record")) {
                                  MsgUtils.showToast((Activity) context, "Item Already Added to WishList", MsgUtils.ToastLength.SHORT);
                              } else {
                                  MsgUtils.showToast((Activity) context, "Please Try Again", MsgUtils.ToastLength.SHORT);
                              }
                          } catch (JSONException e) {
                              // A reply that is not JSON or lacks "status" is only logged here,
                              // with no toast.
                              e.printStackTrace();

                          }
                      }

                      @Override
                      public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                          MsgUtils.showToast((Activity) context, "Please Try Again", MsgUtils.ToastLength.SHORT);
                      }
                  });
              } else {
                  AsyncHttpClient client = new AsyncHttpClient();
                  RequestParams params = new RequestParams();
                  params.put("productId", GetDataAdapter.get(position).getProduct_id());
                  params.put("email", CP_s_preferences.getString(context, "email"));
                  client.get(Urls.removeWishListUrl, params, new AsyncHttpResponseHandler() {
                      @Override
                      public void onStart() {

                      }
                      @Override
                  public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                      String s = new String(responseBody);
                      try {
                          JSONObject jsonObject = new JSONObject(s);
                          String status = jsonObject.getString("status");
                          if (status.equals("success")) {
                              // Clearing both fields keeps the next bind from restoring the liked
                              // icon through isClicked or wish_list.
                              allProductItem_data.setClicked(false);
                              allProductItem_data.setWish_list("0");
                              holder.product_wishlist.setTag("Not Liked");
                              Picasso.with(context).load(R.drawable.like).into(holder.product_wishlist);
                              MsgUtils.showToast((Activity) context, "Item Removed from WishList", MsgUtils.ToastLength.SHORT);
                          } else {
                              MsgUtils.showToast((Activity) context, "Please Try Again", MsgUtils.ToastLength.SHORT);
                          }
                      } catch (JSONException e) {
                          e.printStackTrace();
                      }
                  }

                      @Override
                      public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                          MsgUtils.showToast((Activity) context, "Please Try Again", MsgUtils.ToastLength.SHORT);
                      }
                  });
              }
          }
          else {
              Intent login = new Intent(context, LoginActivity.class);
              context.startActivity(login);
          }
          }
      });
  }

  @Override
  public int getItemCount() {

    // One row per item.
    return GetDataAdapter.size();
  }

  /**
   * Each field is found once per inflated view; a layout missing one of these ids leaves that
   * field null.
   */
  class ViewHolder extends RecyclerView.ViewHolder {
    TextView MobileName;
    TextView Price;
    ImageView image;
    ImageView product_wishlist;
    LinearLayout full_item;
    public ViewHolder(View itemView) {

      super(itemView);

      Price = (TextView) itemView.findViewById(R.id.product_price);
      MobileName = (TextView) itemView.findViewById(R.id.product_name);
      image = (ImageView) itemView.findViewById(R.id.product_image);
        product_wishlist = (ImageView) itemView.findViewById(R.id.product_wishlist);
        full_item = (LinearLayout) itemView.findViewById(R.id.full_item);
    }
  }
}
