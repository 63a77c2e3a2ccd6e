/*
 * Lists the stores that carry one product, each row showing the store logo, a notify-me icon and a
 * go-to-store button. Notify-me sends the product id, the clicked row's store id and an email to
 * the notifyInstock endpoint: signed-in users use the saved email, and guests type one into a
 * popup whose field suggests email-shaped device account names. Go-to-store opens the store
 * redirect URL in a Chrome custom tab and falls back to the in-app browser activity when that
 * launch fails. The store_id field is shared state, because notifyInstock reads it, so every
 * caller must set it before the call.
 */
package com.branovik.smts.branovik.Adapters;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branovik.smts.branovik.Helpers.CP_s_preferences;
import com.branovik.smts.branovik.Helpers.CustomTabs;
import com.branovik.smts.branovik.Helpers.Out_of_stock_helper;
import com.branovik.smts.branovik.OpenCrushpricebrowser;
import com.branovik.smts.branovik.R;
import com.branovik.smts.branovik.Utils.MsgUtils;
import com.branovik.smts.branovik.Utils.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class OutofStock_Adapter extends RecyclerView.Adapter<OutofStock_Adapter.ViewHolder> {
    Context context;
    /**
     * The product values come from the constructor and are the same for every row. store_id and
     * email are rewritten on each bind or click, so they hold the last row touched rather than a
     * per-row value.
     */
    private String crush_points,product_id,product_name,category_id,product_Price, email, store_id;
    /**
     * Picks the saved-email path or the popup path in the notify handler, and the saved email or
     * "guest_user" in the store link. A null here would throw when the handlers unbox it.
     */
    private Boolean user = false;

    /**
     * Holds the popup that is currently open. The cancel and OK handlers read this field at click
     * time, so it must be assigned before they can fire, which the order of create and show
     * ensures.
     */
    private AlertDialog dialog;

    /**
     * Replaced each time a guest opens the popup. addAdapterToViews and the OK handler read it
     * through this field, so it must be assigned first.
     */
    private AutoCompleteTextView userInputDialogEditText;
    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);

    private ArrayList<Out_of_stock_helper> full_storeList;

    /**
     * The list is stored by reference, not copied, so getItemCount and every bind read it
     * directly.
     */
    public OutofStock_Adapter(ArrayList<Out_of_stock_helper> full_storeList, Context context, String product_id,
                              String product_name, String category_id, String product_Price, String crush_points, Boolean user) {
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
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_outof_stock, parent, false);//Inflating the layout

        ViewHolder viewHolder = new ViewHolder(v);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Only the most recently bound row's store survives in this field, which is why the notify
        // handler sets it again on click.
        store_id = full_storeList.get(position).getStore_id();

        // The logo URL is the store_logo base plus the row's logo name. fit() and centerInside()
        // scale the image to the ImageView's bounds without cropping.
        Picasso.with(context)
                .load(Urls.store_logo+full_storeList.get(position).getStore_logo())
                .fit()
                .centerInside()
                .into(holder.store_logo);

        // position is captured as final at bind time, and the handler indexes the list with it
        // when clicked.
        holder.notify_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the request must target the store of the clicked row, not the last bound one
                store_id = full_storeList.get(position).getStore_id();
                // Signed-in users skip the popup, and the request goes out at once with the stored
                // email.
                if (user) {
                    String email = CP_s_preferences.getString(context, "email");
                    notifyInstock(email);
                } else {
                    // The view is inflated with no parent because the dialog becomes its container
                    // once setView runs.
                    final View mView = LayoutInflater.from(context).inflate(R.layout.notify_me_popup, null);
                    final AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(context);
                    alertDialogBuilderUserInput.setCancelable(true);
                    alertDialogBuilderUserInput.setView(mView);
                    userInputDialogEditText = (AutoCompleteTextView) mView.findViewById(R.id.userInputDialog);
                    // Must come after userInputDialogEditText is assigned, since it sets the
                    // suggestion adapter on that field.
                    addAdapterToViews();
                    Button cancle_button = (Button) mView.findViewById(R.id.cancle_button);
                    Button ok_button = (Button) mView.findViewById(R.id.ok_button);
                    cancle_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    ok_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only emptiness is checked, so any non-empty text, such as "abc", is
                            // sent as the email. Empty text leaves the popup open and not
                            // cancelable.
                            if (userInputDialogEditText.getText().length() > 0) {
                                String email = userInputDialogEditText.getText().toString();
                                notifyInstock(email);
                                dialog.dismiss();
                            } else {
                                dialog.setCancelable(false);
                            }
                        }
                    });
                    // The dialog is created after both button listeners are attached. Those
                    // listeners look up the dialog field only when clicked, so they act on this
                    // instance.
                    dialog = alertDialogBuilderUserInput.create();
                    dialog.show();
                    // After this, a back press or an outside tap no longer closes the popup, so
                    // only cancel or an OK with text dismisses it.
                    dialog.setCancelable(false);
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    // After each edit, enables the positive button when the text is non-empty and
                    // disables it when the field is cleared.
                    final TextWatcher mTextEditorWatcher = new TextWatcher() {
                        Pattern pattern = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
                        Matcher matcher = pattern.matcher(userInputDialogEditText.getText());

                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            if (TextUtils.isEmpty(editable)) {
                                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                            } else {
                                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                            }

                        }
                    };
                    userInputDialogEditText.addTextChangedListener(mTextEditorWatcher);
                }
            }
        });

        holder.goToStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email only tags the redirect: the saved email for users, or the literal
                // "guest_user" for guests.
                if (user) {
                    email = CP_s_preferences.getString(context, "email");
                } else {
                    email = "guest_user";
                }

                // Only the email is URL-encoded, while the ids are appended raw. For example,
                // product 12, store 5 and a guest give
                // "...?product_id=12&store_id=5&email=guest_user&device=Android".
                Uri uri = Uri.parse(Urls.storeRedirectUrl+"?product_id="+product_id+"" +
                        "&store_id="+full_storeList.get(position).getStore_id()+
                        "&email="+Uri.encode(email)+"&device=Android");

                CustomTabsIntent.Builder intentBuilder = CustomTabs.getInstance().getCustomTab(context);
                CustomTabsIntent customTabsIntent = intentBuilder.build();
                // Pinning the tab to Chrome makes launchUrl throw ActivityNotFoundException when
                // Chrome can't handle it, which triggers the fallback below.
                customTabsIntent.intent.setPackage("com.android.chrome");
                try {
                    customTabsIntent.launchUrl(context, uri);
                } catch (ActivityNotFoundException e) {
                    // The fallback activity gets the product id, the store id and type "product"
                    // as extras, but no email or device value.
                    customTabsIntent.intent.setPackage(null);
                    Intent intent = new Intent(context, OpenCrushpricebrowser.class);
                    intent.putExtra("product_id", product_id);
                    intent.putExtra("store_id", full_storeList.get(position).getStore_id());
                    intent.putExtra("type", "product");
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Gathers the account names that match EMAIL_PATTERN. The HashSet drops duplicates, so two
     * accounts with the same address give one suggestion, and the suggestion order is unspecified.
     */
    private void addAdapterToViews() {
        Account[] accounts = AccountManager.get(context).getAccounts();
        Set<String> emailSet = new HashSet<>();
        for (Account account : accounts) {
            if (EMAIL_PATTERN.matcher(account.name).matches()) {
                String emailID = account.name;
                emailSet.add(emailID);
            }
        }
        ArrayAdapter<String> emailAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_dropdown_item_1line, new ArrayList<>(emailSet));
        userInputDialogEditText.setAdapter(emailAdapter);
    }

    /**
     * Sends a GET with the email, the store_id field as it is at call time, and product_id. A JSON
     * "status" of "success" shows the confirmation toast, and any other status or a network
     * failure shows the retry toast. A body that isn't JSON or lacks "status" only prints the
     * JSONException. context must be an Activity, or the toast casts throw.
     */
    private void notifyInstock(String email) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("store_id", store_id);
        params.put("product_id", product_id);

        client.get(Urls.notifyInstock, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The bytes are decoded with the platform default charset.
                String formatResult = new String(responseBody);
                try {
                    JSONObject json = new JSONObject(formatResult);
                    if (json.getString("status").equals("success")) {
                        MsgUtils.showToast((Activity) context, "You Will Get Notified Once The Product InStock", MsgUtils.ToastLength.SHORT);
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

    @Override
    public int getItemCount() {
        return full_storeList.size();
    }

    // Class to give each item in the layout
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView product_price, product_cod, product_shipping, product_emi, product_delivery, crush_points;
        ImageView store_logo, notify_me;
        Button goToStore;

        TextView product_reviews;
        LinearLayout product_rating_empty;

        /**
         * Views are looked up once per holder and reused on every bind. An id absent from
         * item_outof_stock leaves its field null.
         */
        ViewHolder(View itemView) {
            super(itemView);

            store_logo = (ImageView) itemView.findViewById(R.id.store_logo);
            product_price = (TextView) itemView.findViewById(R.id.productprice);
            goToStore = (Button) itemView.findViewById(R.id.goToStore);
            product_cod = (TextView) itemView.findViewById(R.id.product_cod);
            product_emi = (TextView) itemView.findViewById(R.id.product_emi);
            product_delivery = (TextView) itemView.findViewById(R.id.product_delivery);
            product_shipping = (TextView) itemView.findViewById(R.id.product_shipping);
            crush_points = (TextView) itemView.findViewById(R.id.crush_points);
            notify_me = (ImageView) itemView.findViewById(R.id.notify_me);
        }
    }
}
