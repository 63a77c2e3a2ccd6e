/*
 * Shows a two-pane filter screen built from a JSON string passed in the launching intent: labels
 * on the left, and the values of the selected label on the right. filterJson parses that string
 * into a label list and a label-to-values map, and a click on a label swaps the right pane's
 * adapter. The chosen options are held in the static Urls.brands_array and Urls.keyAndValueMap:
 * Apply turns them into request parameters and Cancel clears them. The activity ends with
 * RESULT_OK plus the server response, with RESULT_CANCELED after clearing, or with RESULT_BACK
 * from the close icon or back key.
 */
package com.branovik.smts.branovik;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.branovik.smts.branovik.Adapters.Filter_label_Adapter;
import com.branovik.smts.branovik.Adapters.Filter_values_Adapter;
import com.branovik.smts.branovik.Helpers.CP_s_preferences;
import com.branovik.smts.branovik.Helpers.Filter_labels_helper;
import com.branovik.smts.branovik.Helpers.Filter_values_helper;
import com.branovik.smts.branovik.Utils.MsgUtils;
import com.branovik.smts.branovik.Utils.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterActivity extends AppCompatActivity {

    ListView filter_label_container, filter_values_container;
    Button filterApplyBtn, filterCancelBtn;
    /**
     * Maps each label text to its parsed values and is rebuilt on every filterJson call; a
     * duplicate label keeps only its last values list here, while lables_data still lists it
     * twice.
     */
    Map<String, List<Filter_values_helper>> filter_map;
    List<Filter_labels_helper> lables_data;
    Filter_label_Adapter filter_label_adapter;
    /**
     * Scratch field that filterJson reuses while parsing: each label gets a fresh list, which is
     * then stored in filter_map under that label.
     */
    List<Filter_values_helper> values_data;
    Filter_values_Adapter filter_values_adapter;
    ProgressDialog dialog;
    String subcatagoryname = "";
    String filterDataObjs = "";
    /**
     * Result code for leaving by the close icon or back key, distinct from RESULT_OK (-1) and
     * RESULT_CANCELED (0), so the caller can tell a plain exit from a cancel that wiped the
     * selections.
     */
    public static final int RESULT_BACK = 1000;
    String sort = "";
    Toolbar toolbar;
    /**
     * True only when a non-empty "email" is stored, checked once in onCreate; Apply reads it to
     * decide whether to send the email parameter.
     */
    Boolean user = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_screen);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);

        if (CP_s_preferences.getString(FilterActivity.this, "email").length() > 0) {
            user = true;
        }

        filter_label_container = (ListView) findViewById(R.id.filter_label_container);
        filter_values_container = (ListView) findViewById(R.id.filter_values_container);
        filterApplyBtn = (Button) findViewById(R.id.filterApplyBtn);
        filterCancelBtn = (Button) findViewById(R.id.filterCancelBtn);

        //getting subcategory name
        subcatagoryname = getIntent().getStringExtra("sub_category_name");

        // Must be read before filterMethodCall runs at the end of onCreate, because both lists are
        // built only from this string, and Cancel parses it again.
        filterDataObjs = getIntent().getStringExtra("filterDataObjs");

        sort = getIntent().getStringExtra("sort");

        // Shown before the lists are built; filterJson dismisses it on both success and parse
        // failure, so the screen is not left blocked.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading...");
        dialog.setCancelable(false);
        dialog.show();

        filter_label_container.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageView iv = (ImageView) view.findViewById(R.id.label_image);
                // Resets every row currently attached to the list (white background, hidden
                // indicator) before marking the clicked row; getChildCount covers only the rows on
                // screen, not every adapter item.
                for (int j = 0; j < parent.getChildCount(); j++) {
                    parent.getChildAt(j).setBackgroundColor(Color.parseColor("#ffffff"));
                    parent.getChildAt(j).findViewById(R.id.label_image).setVisibility(View.GONE);
                }
                iv.setVisibility(View.VISIBLE);
                view.setBackgroundColor(Color.parseColor("#ffeaeaea"));
                // Values are looked up by the label text, so the right pane shows whatever list
                // filter_map holds for that label.
                filter_values(lables_data.get(position).getLabel(), filter_map.get(lables_data.get(position).getLabel()));
            }
        });

        filterApplyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When both selection stores are empty nothing was chosen, so no request is sent
                // and only a toast appears.
                if (Urls.brands_array.isEmpty() && Urls.keyAndValueMap.isEmpty()) {
                    MsgUtils.showToast(FilterActivity.this, "Please select above options to Apply Filter", MsgUtils.ToastLength.SHORT);

                } else {
                    System.out.println(Urls.brands_array);
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = new RequestParams();
                    params.put("sc", subcatagoryname);
                    // Sort is optional: an empty string leaves the parameter out, so the server
                    // receives no sort key.
                    if(!sort.equals("")) {
                        params.put("sort", sort);
                    }
                    if (user) {
                        params.put("email", CP_s_preferences.getString(FilterActivity.this, "email"));
                    }
                    // All brand selections go into one comma-joined parameter; for example
                    // ["A","B"] becomes brand_name=A,B, and an empty list sends an empty value.
                    params.put("brand_name", TextUtils.join(",", Urls.brands_array));
                    // Every other selected label becomes its own parameter, named by its key, with
                    // its values comma-joined; for example {"ram":["4GB","8GB"]} adds ram=4GB,8GB.
                    Set<String> keys = Urls.keyAndValueMap.keySet();
                    for (String k : keys) {
                        List<String> valuesObj = Urls.keyAndValueMap.get(k);
                        params.put(k, TextUtils.join(",", valuesObj));
                    }

                    client.get(Urls.applyfiltersUrl, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            // A new dialog replaces the one from onCreate, which filterJson has
                            // already dismissed, so the field refers to the dialog of the request
                            // in flight.
                            dialog = new ProgressDialog(FilterActivity.this);
                            dialog.setMessage("Loading...");
                            dialog.setCancelable(false);
                            dialog.show();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            String responce = new String(responseBody);
                            Log.v("responce", responce);
                            //returning the response to the caller
                            Intent data = new Intent();
                            data.putExtra("data", responce);
                            // The raw response body is returned unparsed in the "data" extra; the
                            // calling screen does the parsing.
                            setResult(RESULT_OK, data);
                            finish();
                            dialog.dismiss();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // On failure the screen stays open and the selections are kept, so
                            // Apply can be pressed again.
                            dialog.dismiss();
                            MsgUtils.showToast(FilterActivity.this, "Something Went Wrong Please Try Again", MsgUtils.ToastLength.SHORT);
                        }
                    });

                }
            }
        });

        filterCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored checkbox state and both static selection stores are wiped, then
                // filterJson rebuilds both lists from the original filter string before the
                // activity finishes with RESULT_CANCELED.
                CP_s_preferences.deleteCheckboxData(FilterActivity.this);
                if (!Urls.brands_array.isEmpty()) {
                    Urls.brands_array.clear();
                }
                if (!Urls.keyAndValueMap.isEmpty()) {
                    Urls.keyAndValueMap.clear();
                }
                filterJson(filterDataObjs);
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }
        });

        //caliing methods
        filterMethodCall();
    }

    private void filterMethodCall() {
        filterJson(filterDataObjs);
    }

    private void filterJson(String filterDataObjs) {

        try {
            // Expects an object keyed "0", "1", ..., each entry holding "label" and a "values"
            // array of {"count","value"}. For example,
            // {"0":{"label":"Brand","values":[{"count":"3","value":"X"}]}} yields one label,
            // Brand, mapped to one value, X, with count 3. The loop reads keys 0 to length()-1, so
            // a gap in the numbering throws and ends up in the catch.
            JSONObject allDataFilterObj = new JSONObject(filterDataObjs);
            lables_data = new ArrayList<Filter_labels_helper>();
            filter_map = new HashMap<>();
            for (int i = 0; i < allDataFilterObj.length(); i++) {
                JSONObject singleItemFilterObj = allDataFilterObj.getJSONObject(String.valueOf(i));
                values_data = new ArrayList<Filter_values_helper>();
                String label = singleItemFilterObj.getString("label");
                Filter_labels_helper filter_l = new Filter_labels_helper();
                filter_l.setLabel(label);
                JSONArray valuesArray = singleItemFilterObj.getJSONArray("values");
                for (int j = 0; j < valuesArray.length(); j++) {
                    JSONObject valueObj = valuesArray.getJSONObject(j);
                    Filter_values_helper fv = new Filter_values_helper();
                    fv.setCount(valueObj.getString("count"));
                    fv.setValue(valueObj.getString("value"));
                    values_data.add(fv);
                }
                lables_data.add(filter_l);
                filter_map.put(label, values_data);
            }
            //Setting to the adapter for label
            filter_label_adapter = new Filter_label_Adapter(lables_data, getApplicationContext());
            filter_label_container.setAdapter(filter_label_adapter);
            //Display values for the first label
            filter_label_container.performItemClick(filter_label_container.getAdapter().getView(0, null, null), 0, filter_label_container.getAdapter().getItemId(0));
            dialog.dismiss();

        } catch (JSONException e) {
            // On malformed input the dialog is dismissed and the trace is printed, and both lists
            // keep whatever adapters they already had.
            dialog.dismiss();
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_BACK, new Intent());
        finish();
        // Placed after finish so the slide animations replace the default exit transition.
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    private void filter_values(String lableName, List<Filter_values_helper> values_data) {
        // A new adapter is made on every label click and is given the label name as well as that
        // label's values.
        filter_values_adapter = new Filter_values_Adapter(values_data, getApplicationContext(), lableName);
        filter_values_container.setAdapter(filter_values_adapter);
    }
}
