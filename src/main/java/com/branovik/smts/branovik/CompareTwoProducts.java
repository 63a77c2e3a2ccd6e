/*
 * Shows two products side by side. onCreate joins the left_product_id and right_product_id extras
 * with a comma and passes the result to compareProducts. That request fills in names, prices and
 * images for both products, then starts compareProductFeatures with the same ids. The features
 * reply becomes a list of group headers plus a map from each header to its left and right values,
 * which feeds CompareTwoProductsAdapter. One ProgressDialog, opened in the first request's onStart
 * and held in a shared field, stays up across both requests and is dismissed by whichever step
 * ends the chain.
 */
package com.branovik.smts.branovik;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branovik.smts.branovik.Adapters.CompareTwoProductsAdapter;
import com.branovik.smts.branovik.Helpers.CompareFeatures_helper;
import com.branovik.smts.branovik.Helpers.CompareFeatures_values_helper;
import com.branovik.smts.branovik.Utils.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompareTwoProducts extends AppCompatActivity {
    RecyclerView compare_products_recycler;
    RecyclerView.Adapter compare_products_recyclerview_adapter;
    RecyclerView.LayoutManager compare_products_recyclerview_layoutManager;
    ProgressDialog dialog;
    TextView left_product_name,left_product_price,right_product_name,right_product_price;
    ImageView left_product_image,right_product_image;

    Toolbar toolbar;
    /**
     * Group names in the order the reply's keys are read; each is also a key into
     * compare_feature_values.
     */
    List<CompareFeatures_helper> compare_header;
    /**
     * Maps each group name to its rows; each row holds a feature name with the left and right
     * product values.
     */
    Map<String, List<CompareFeatures_values_helper>> compare_feature_values;
    /**
     * Working list for the group being parsed; it is replaced at the start of each outer loop pass
     * so every group gets its own list.
     */
    List<CompareFeatures_values_helper> compareFeatures_child;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compare_two_products);
        toolbar=(Toolbar) findViewById(R.id.toolbar) ;
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        left_product_image=(ImageView)findViewById(R.id.left_product_image);
        right_product_image=(ImageView)findViewById(R.id.right_product_image);

        left_product_name=(TextView)findViewById(R.id.left_product_name);
        right_product_name=(TextView)findViewById(R.id.right_product_name);

        left_product_price=(TextView)findViewById(R.id.left_product_price);
        right_product_price=(TextView)findViewById(R.id.right_product_price);

        compare_products_recycler=(RecyclerView)findViewById(R.id.compare_products_recycler);
        compare_products_recycler.setHasFixedSize(true);

        compare_products_recyclerview_layoutManager=new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        compare_products_recycler.setLayoutManager(compare_products_recyclerview_layoutManager);
        // For ids "12" and "34" this gives "12,34", sent as the single product_id parameter of
        // both requests.
        String newProduct_id=getIntent().getStringExtra("left_product_id")+","+getIntent().getStringExtra("right_product_id");

        compareProducts(newProduct_id);
    }

    private void compareProducts(final String product_id) {
        AsyncHttpClient client=new AsyncHttpClient();
        RequestParams params=new RequestParams();
        params.put("product_id",product_id);
        client.get(Urls.compareTwoProducts,params,new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // The dialog is created here rather than in onCreate; the second request's onStart
                // is empty, so this dialog must stay open through it.
                dialog=new ProgressDialog(CompareTwoProducts.this);
                dialog.setMessage("Loading...");
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String s=new String(responseBody);
                try {
                    // Expects an array whose element 0 is the left product and element 1 the
                    // right, matching the id order in the joined string; fewer than two elements
                    // throw JSONException.
                    JSONArray productsArray=new JSONArray(s);
                    left_product_name.setText(productsArray.getJSONObject(0).getString("product_name"));
                    // Prices are shown with a "Rs. " prefix, so a price of 1499 displays as "Rs.
                    // 1499".
                    left_product_price.setText("Rs. "+productsArray.getJSONObject(0).getString("price"));
                    right_product_name.setText(productsArray.getJSONObject(1).getString("product_name"));
                    right_product_price.setText("Rs. "+productsArray.getJSONObject(1).getString("price"));
                    Picasso.with(getApplicationContext()).load(Urls.testApi+productsArray.getJSONObject(0).getString("product_image")).into(left_product_image);
                    Picasso.with(getApplicationContext()).load(Urls.testApi+productsArray.getJSONObject(1).getString("product_image")).into(right_product_image);
                    // The features request starts only after both product headers are filled, and
                    // the dialog stays open until it finishes.
                    compareProductFeatures(product_id);
                } catch (JSONException e) {
                    // A parse failure ends the chain here, so the dialog is closed and no features
                    // are requested.
                    dialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network failure on the first step also ends the chain, and the product views
                // stay empty.
                dialog.dismiss();
            }
        });
    }

    private void compareProductFeatures(final String product_id) {
        final AsyncHttpClient client=new AsyncHttpClient();
        RequestParams params=new RequestParams();
        params.put("product_id",product_id);
        client.get(Urls.compareTwoProductFeatures,params,new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String s=new String(responseBody);
                try {
                    // Expects an object of groups, each mapping a feature name to a two-element
                    // array of left and right values. For example,
                    // {"Display":{"Size":["5.5","6.0"]}} yields header "Display" with one row
                    // Size, left 5.5 and right 6.0.
                    JSONObject productsfeaturesObj=new JSONObject(s);
                    compare_header=new ArrayList<CompareFeatures_helper>();
                    compare_feature_values=new HashMap<String, List<CompareFeatures_values_helper>>();
                    Iterator<String> iter = productsfeaturesObj.keys();
                    while (iter.hasNext()) {
                        compareFeatures_child=new ArrayList<CompareFeatures_values_helper>();
                        String key = iter.next();
                        // Each group's value must be a JSONObject for this cast to succeed.
                        JSONObject value = (JSONObject) productsfeaturesObj.get(key);

                        CompareFeatures_helper compareFeatures_helper=new CompareFeatures_helper();
                        compareFeatures_helper.setFeature_header(key);

                        Iterator<String> valueIter = value.keys();
                        while (valueIter.hasNext()) {
                            String featureName = valueIter.next();
                            JSONArray featureValues = value.getJSONArray(featureName);
                            // Index 0 is the left product and 1 the right, matching the id order;
                            // an array shorter than two throws JSONException, which is caught
                            // below.
                            String leftValue = featureValues.getString(0);
                            String rightValue = featureValues.getString(1);

                            CompareFeatures_values_helper compareFeatures_values_helper=new CompareFeatures_values_helper();
                            compareFeatures_values_helper.setFeatureName(featureName);
                            compareFeatures_values_helper.setFeatureValue_left(leftValue);
                            compareFeatures_values_helper.setFeatureValue_right(rightValue);
                            compareFeatures_child.add(compareFeatures_values_helper);
                        }
                        // The header list and the map are filled in the same pass, so every header
                        // added has a matching map entry.
                        compare_header.add(compareFeatures_helper);
                      compare_feature_values.put(key,compareFeatures_child);
                    }
                    // The adapter is built only once every group has parsed; any JSONException
                    // leaves the list without an adapter.
                    compare_products_recyclerview_adapter=new CompareTwoProductsAdapter(CompareTwoProducts.this,compare_header,compare_feature_values);
                    compare_products_recycler.setAdapter(compare_products_recyclerview_adapter);
                    // Normal end of the chain: the dialog opened by compareProducts closes here.
                    dialog.dismiss();
                } catch (JSONException e) {
                    dialog.dismiss();
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Closes the shared dialog as well, so a failure on this second step does not
                // leave the screen blocked.
                dialog.dismiss();
            }
        });
    }
}
