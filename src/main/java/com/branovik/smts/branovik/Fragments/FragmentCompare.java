/*
 * Lets the user choose a category, fill a left and a right product slot through a search screen,
 * and open a comparison of the two. onCreateView binds the views and calls init, which loads the
 * categories into the spinner through compareCategoryData and wires every listener. Choosing a
 * category stores its id in item and empties both slots. Tapping a slot opens
 * CompareSearchActivity with that id, and onActivityResult writes the returned name, image and id
 * into the slot matching the request code. A slot counts as filled when its close icon is visible.
 * The compare button opens CompareTwoProducts only when both product ids are non-empty.
 */
package com.branovik.smts.branovik.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.branovik.smts.branovik.CompareSearchActivity;
import com.branovik.smts.branovik.CompareTwoProducts;
import com.branovik.smts.branovik.R;
import com.branovik.smts.branovik.Utils.MsgUtils;
import com.branovik.smts.branovik.Utils.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCompare extends Fragment {
    Spinner compare_category;
    /**
     * These are parallel lists: index i of category_names is the spinner label whose id is at
     * index i of category_id. Both are rebuilt on each successful load.
     */
    List<String> category_names, category_id;
    /**
     * Holds the selected category's id, which is passed to the search screen. It is empty until
     * the spinner reports a selection.
     */
    String item = "";
    RelativeLayout left_product_layout, right_product_layout;

    LinearLayout compareLayout;
    ProgressBar loadmore;
    ImageView left_product_image, right_product_image;
    TextView left_product_name, right_product_name;
    View  noInternet;
    Button compare_productsBtn, retry;
    /**
     * An empty string marks an unfilled slot, and the compare button checks both ids against it.
     */
    String left_product_id = "", right_product_id = "";
    ImageView left_product_image_close, right_product_image_close;
    AlertDialog dialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_fragment__compare, container, false);
        compare_category = (Spinner) view.findViewById(R.id.compare_category);
        left_product_layout = (RelativeLayout) view.findViewById(R.id.left_product_layout);
        right_product_layout = (RelativeLayout) view.findViewById(R.id.right_product_layout);
        compareLayout = (LinearLayout) view.findViewById(R.id.compareLayout);

        loadmore = (ProgressBar) view.findViewById(R.id.loadmore);
        left_product_image = (ImageView) view.findViewById(R.id.left_product_image);
        right_product_image = (ImageView) view.findViewById(R.id.right_product_image);
        left_product_name = (TextView) view.findViewById(R.id.left_product_name);
        right_product_name = (TextView) view.findViewById(R.id.right_product_name);
        left_product_image_close = (ImageView) view.findViewById(R.id.left_product_image_close);
        right_product_image_close = (ImageView) view.findViewById(R.id.right_product_image_close);
        compare_productsBtn = (Button) view.findViewById(R.id.compare_productsBtn);
        noInternet = view.findViewById(R.id.no_internet);
        retry = (Button) noInternet.findViewById(R.id.retry);

        init();
        return view;
    }

    private void init() {
        // The compare area stays hidden until categories arrive. The spinner is shown later, by
        // the request's onStart.
        compareLayout.setVisibility(View.GONE);
        loadmore.setVisibility(View.GONE);
        noInternet.setVisibility(View.GONE);

        // This only starts the request. Its result arrives in the callbacks after init has set up
        // the listeners below.
        compareCategoryData();

        // Retry runs the whole of init again: it reloads the categories and reattaches every
        // listener, each replacing its predecessor.
        retry.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                init();
            }
        });

        compare_category.getBackground().setColorFilter(getResources().getColor(R.color.blue), PorterDuff.Mode.SRC_ATOP);
        compare_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes category_id, which holds the same order as the
                // category_names list backing the spinner adapter.
                item = category_id.get(position);
                // Emptying both slots keeps them from holding products picked under a previously
                // selected category.
                leftClose();
                rightClose();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        left_product_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), CompareSearchActivity.class);
                // The chosen category id limits the search, and the pick comes back through
                // onActivityResult.
                i.putExtra("category_id", item);
                startActivityForResult(i, 1);
            }
        });
        right_product_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), CompareSearchActivity.class);
                i.putExtra("category_id", item);
                startActivityForResult(i, 2);
            }
        });
        compare_productsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both ids must be non-empty. For example, with only the left slot filled,
                // right_product_id is "" and the toast is shown instead.
                if (!left_product_id.isEmpty() && !right_product_id.isEmpty()) {
                    Intent compare_pids = new Intent(getContext(), CompareTwoProducts.class);
                    compare_pids.putExtra("left_product_id", left_product_id);
                    compare_pids.putExtra("right_product_id", right_product_id);
                    startActivity(compare_pids);
                } else {
                    MsgUtils.showToast(getActivity(), "Please Add Products To Compare", MsgUtils.ToastLength.SHORT);
                }
            }
        });

        left_product_image_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftClose();
            }
        });
        right_product_image_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightClose();
            }
        });
    }

    private void leftClose() {
        // Resets the slot to its placeholder: default text, plus image, empty id and hidden close
        // icon. onActivityResult reads the hidden icon as "slot empty".
        left_product_name.setText(R.string.add_to_compare);
        Picasso.with(getContext()).load(R.drawable.plus).into(left_product_image);
        left_product_id = "";
        left_product_image_close.setVisibility(View.GONE);
    }

    private void rightClose() {
        // Mirror of leftClose for the right slot.
        right_product_name.setText(R.string.add_to_compare);
        Picasso.with(getContext()).load(R.drawable.plus).into(right_product_image);
        right_product_id = "";
        right_product_image_close.setVisibility(View.GONE);
    }

    // Request code 1 fills the left slot, 2 the right slot
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1) {
            // Only an OK result changes the slot. Any other result leaves the slot as it was.
            if (resultCode == Activity.RESULT_OK) {

                // The duplicate check runs only when the other slot is filled, and it compares
                // displayed names. If the right slot shows "X" and "X" returns here, the toast
                // appears and the left slot keeps its old content.
                if (right_product_image_close.getVisibility() == View.VISIBLE) {
                    if (right_product_name.getText().toString().equals(data.getStringExtra("product_name"))) {
                        MsgUtils.showToast(getActivity(), "Compare of Two Similar Products is UnAvaliable, Please Try Another", MsgUtils.ToastLength.LONG);
                    } else {
                        left_product_name.setText(data.getStringExtra("product_name"));
                        // The returned image path is appended to the Urls.testApi prefix to form
                        // the load address.
                        Picasso.with(getContext()).load(Urls.testApi+data.getStringExtra("product_image")).into(left_product_image);
                        left_product_id = data.getStringExtra("product_id");
                        left_product_image_close.setVisibility(View.VISIBLE);

                    }
                } else {
                    // The other slot is empty, so there is nothing to clash with and the pick is
                    // stored directly.
                    left_product_name.setText(data.getStringExtra("product_name"));
                    Picasso.with(getContext()).load(Urls.testApi+data.getStringExtra("product_image")).into(left_product_image);
                    left_product_id = data.getStringExtra("product_id");
                    left_product_image_close.setVisibility(View.VISIBLE);

                }


            }
        }
        // Mirror of the left-slot handling for request code 2, except the duplicate toast is
        // short.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK)

                if (left_product_image_close.getVisibility() == View.VISIBLE) {
                    // Names are compared rather than ids, so two products with the same name are
                    // refused as duplicates.
                    if (left_product_name.getText().toString().equals(data.getStringExtra("product_name"))) {
                        MsgUtils.showToast(getActivity(), "Compare of Two Similar Products is UnAvaliable, Please Try Another", MsgUtils.ToastLength.SHORT);
                    } else {
                        right_product_name.setText(data.getStringExtra("product_name"));
                        Picasso.with(getContext()).load(Urls.testApi+data.getStringExtra("product_image")).into(right_product_image);
                        right_product_id = data.getStringExtra("product_id");
                        right_product_image_close.setVisibility(View.VISIBLE);

                    }
                } else {
                    right_product_name.setText(data.getStringExtra("product_name"));
                    Picasso.with(getContext()).load(Urls.testApi+data.getStringExtra("product_image")).into(right_product_image);
                    right_product_id = data.getStringExtra("product_id");
                    right_product_image_close.setVisibility(View.VISIBLE);
                }


        }
    }

    private void compareCategoryData() {
        // A new client is created for each load, including each retry.
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Urls.compareCategoryUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                loadmore.setVisibility(View.VISIBLE);
                noInternet.setVisibility(View.GONE);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // getActivity is null once the fragment is detached. In that case the response is
                // dropped and no view is touched.
                if (getActivity() != null) {

                    String s = new String(responseBody);
                    // Fresh lists on each response keep a retry from duplicating categories.
                    category_names = new ArrayList<>();
                    category_id = new ArrayList<>();

                    JSONArray cat_array;
                    try {
                        cat_array = new JSONArray(s);
                        // An empty array shows the retry view, as a failed load does.
                        if (cat_array.length() > 0) {
                            for (int i = 0; i < cat_array.length(); i++) {
                                // A non-object element or a missing key throws and aborts the
                                // whole loop into the catch below. One bad entry therefore shows
                                // the retry panel, and no adapter is set.
                                JSONObject cat_obj = cat_array.getJSONObject(i);
                                category_names.add(cat_obj.getString("catagory_name"));
                                category_id.add(cat_obj.getString("catagory_id"));
                            }
                            if (getActivity() != null) {
                                // The activity is checked again before building the adapter,
                                // because the adapter needs a non-null context.
                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, category_names);
                                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                compare_category.setAdapter(dataAdapter);
                                // The compare area becomes visible only once the spinner has its
                                // categories.
                                compareLayout.setVisibility(View.VISIBLE);
                                loadmore.setVisibility(View.GONE);
                                noInternet.setVisibility(View.GONE);

                            }
                        } else {
                            loadmore.setVisibility(View.GONE);
                            noInternet.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        // A body that is not a JSON array, or a malformed element, is shown as a
                        // load failure with retry.
                        loadmore.setVisibility(View.GONE);
                        noInternet.setVisibility(View.VISIBLE);
                        e.printStackTrace();
                    }
                }

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the compare area stays hidden, as init left it, and only the retry
                // panel shows.
                loadmore.setVisibility(View.GONE);
                noInternet.setVisibility(View.VISIBLE);
            }
        });
    }
}
