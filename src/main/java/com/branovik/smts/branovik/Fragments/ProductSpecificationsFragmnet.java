/*
 * Turns a product's specification string into a grouped list, with one header row per feature
 * group and that group's key and value pairs under it. newInstance stores the raw string in the
 * arguments. onCreateView hands it to specificationData, which either shows the empty panel for a
 * sentinel text or parses the JSON and builds the adapter. The adapter receives the group headers
 * as a list and each group's rows in a map keyed by group name.
 */
package com.branovik.smts.branovik.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.branovik.smts.branovik.Adapters.Product_Specification_Adapter;
import com.branovik.smts.branovik.Helpers.ProductSpecification_child_helper;
import com.branovik.smts.branovik.Helpers.Product_Specification_Helper;
import com.branovik.smts.branovik.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductSpecificationsFragmnet extends Fragment
{

    RecyclerView specifications_recyclerview;
    RecyclerView.Adapter specifications_recyclerview_adapter;
    RecyclerView.LayoutManager specifications_recyclerview_layoutManager;
    List<Product_Specification_Helper> specification_data;
    List<ProductSpecification_child_helper> specifications_child_data;
    LinearLayout no_specifications;

    /**
     * The raw text is stored unparsed, and parsing waits until the view exists.
     */
    public static ProductSpecificationsFragmnet newInstance(String specifications)
    {
        ProductSpecificationsFragmnet psf = new ProductSpecificationsFragmnet();
        Bundle b = new Bundle();
        b.putString("specifications",specifications);
        psf.setArguments(b);
        return psf;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle
    savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_productspecifications, container, false);
        specifications_recyclerview = (RecyclerView) view.findViewById(R.id.specifications_recyclerview);
        no_specifications = (LinearLayout) view.findViewById(R.id.no_specifications);
        specifications_recyclerview.setHasFixedSize(true);
        specifications_recyclerview_layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        specifications_recyclerview.setLayoutManager(specifications_recyclerview_layoutManager);
        // The list is filled directly from the arguments, with no network call.
        specificationData(getArguments().getString("specifications"));
        return view;
    }

    private void specificationData(String specifications){
        try {

            // This exact sentinel text means the product has no specifications, and nothing is
            // parsed.
            if (specifications.equals("No Features Found")) {
                specifications_recyclerview.setVisibility(View.GONE);
                no_specifications.setVisibility(View.VISIBLE);
            } else {

                // The list is made visible before parsing starts.
                specifications_recyclerview.setVisibility(View.VISIBLE);
                no_specifications.setVisibility(View.GONE);
                JSONObject specification_obj = new JSONObject(specifications);
                // feature_value must be a string that itself holds JSON, so it is parsed a second
                // time. For example, {"feature_value":"{\"Display\":{\"Size\":\"6 in\"}}"} yields
                // the group Display with the row Size = 6 in. A nested object in place of the
                // string would fail the cast.
                JSONObject feature_value = new JSONObject((String) specification_obj.get("feature_value"));
                specification_data = new ArrayList<>();
                Map<String, List<ProductSpecification_child_helper>> map = new HashMap<>();
                Iterator<String> iter = feature_value.keys();
                while (iter.hasNext()) {
                    // A new list is created for each group, so no group's rows leak into another.
                    List<ProductSpecification_child_helper> specifications_child_data = new ArrayList<>();
                    String key = iter.next();
                    JSONObject value = (JSONObject) feature_value.get(key);
                    Product_Specification_Helper product_specification_helper = new Product_Specification_Helper();
                    // The header carries only the group name. Its rows are looked up in the map by
                    // that same name.
                    product_specification_helper.setFeature_name(key);
                    Iterator<String> valueIter = value.keys();
                    while (valueIter.hasNext()) {
                        String key1 = valueIter.next();
                        // Each inner value is read as a string, so numbers appear as their text
                        // form.
                        String value1 = value.getString(key1);
                        ProductSpecification_child_helper productSpecification_child_helper = new ProductSpecification_child_helper();
                        productSpecification_child_helper.setFeature_key(key1);
                        productSpecification_child_helper.setFeature_value(value1);
                        specifications_child_data.add(productSpecification_child_helper);
                    }
                    specification_data.add(product_specification_helper);
                    // Group names are JSON keys and therefore unique, so no map entry is
                    // overwritten.
                    map.put(key, specifications_child_data);
                }
                // The header list and the row map are built from the same keys, so every header
                // has an entry in the map.
                specifications_recyclerview_adapter = new Product_Specification_Adapter(specification_data, map, getContext());
                specifications_recyclerview.setAdapter(specifications_recyclerview_adapter);
            }
        }catch (JSONException e)
        {
            // A JSON error is only logged, and no adapter is set.
            e.printStackTrace();
        }
    }
}
