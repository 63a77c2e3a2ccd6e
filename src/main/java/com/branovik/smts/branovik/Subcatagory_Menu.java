/*
 * The "sidemenu_array" extra is parsed once in onCreate into catagoryNames, a list of CatagoryName
 * groups, each holding its SubcatagoryName children. That same list is handed to
 * SubcatagoryAdapter and read again by the child-click listener, so the positions on screen and in
 * the data agree. A tapped subcategory sends its name and slug on as "subcatagoryname" and
 * "subSlug". When no group is parsed, the list shows its empty view instead.
 */
package com.branovik.smts.branovik;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.branovik.smts.branovik.Helpers.CatagoryName;
import com.branovik.smts.branovik.Helpers.SubcatagoryName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The categories and subcategories of one side-menu entry. The entry's "sub_menu_data" arrives as
 * JSON text in the extra "sidemenu_array" (null when the entry has none):
 * [{"category_name":..,"subcategories":[{"subcategory_name":..,"sub_slug":..}]}].
 * A subcategory opens ShowAllProductsByName.
 */
public class Subcatagory_Menu extends AppCompatActivity {
    Toolbar toolbar;
    ExpandableListView subcatagory_list;
    TextView subcatagory_empty;
    /**
     * Shared by the adapter and the click listener; it is filled before setAdapter and not changed
     * afterwards.
     */
    ArrayList<CatagoryName> catagoryNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subcatagory_menu);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getIntent().getStringExtra("sub_name"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        subcatagory_list = (ExpandableListView) findViewById(R.id.subcatagory_list);
        subcatagory_empty = (TextView) findViewById(R.id.subcatagory_empty);
        // Shown in place of the list whenever the adapter reports no groups, for example when the
        // extra is null or the first category fails to parse.
        subcatagory_list.setEmptyView(subcatagory_empty);

        catagoryNames = new ArrayList<CatagoryName>();
        String sidemenu_array = getIntent().getStringExtra("sidemenu_array");
        // Without the extra, the list stays empty instead of failing.
        if (sidemenu_array != null) {
            try {
                JSONArray catagoryArray = new JSONArray(sidemenu_array);
                for (int i = 0; i < catagoryArray.length(); i++) {
                    JSONObject catagoryObject = catagoryArray.getJSONObject(i);
                    CatagoryName catagoryName = new CatagoryName();
                    // Both category_name and subcategories are required; a category missing either
                    // one throws JSONException.
                    catagoryName.setName(catagoryObject.getString("category_name"));

                    ArrayList<SubcatagoryName> subcatagoryNames = new ArrayList<SubcatagoryName>();
                    JSONArray subArray = catagoryObject.getJSONArray("subcategories");
                    for (int j = 0; j < subArray.length(); j++) {
                        JSONObject subObject = subArray.getJSONObject(j);
                        SubcatagoryName subcatagoryName = new SubcatagoryName();
                        subcatagoryName.setSubcategory(subObject.getString("subcategory_name"));
                        subcatagoryName.setSubSlug(subObject.getString("sub_slug"));
                        subcatagoryNames.add(subcatagoryName);
                    }
                    // A category is added only after all its subcategories parse. Because the
                    // catch sits outside both loops, a bad subcategory drops its whole category
                    // and every category after it; for example, with a broken second category only
                    // the first is shown.
                    catagoryName.setItems(subcatagoryNames);
                    catagoryNames.add(catagoryName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        subcatagory_list.setAdapter(new SubcatagoryAdapter(Subcatagory_Menu.this, catagoryNames));

        subcatagory_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Positions map straight into catagoryNames because the adapter's groups is the
                // same list.
                SubcatagoryName subcatagoryName = catagoryNames.get(groupPosition).getItems().get(childPosition);
                Intent intent = new Intent(Subcatagory_Menu.this, ShowAllProductsByName.class);
                intent.putExtra("subcatagoryname", subcatagoryName.getSubcategory());
                intent.putExtra("subSlug", subcatagoryName.getSubSlug());
                startActivity(intent);
                // Returning true marks the tap as handled.
                return true;
            }
        });
    }

    /**
     * Groups are the categories and children their subcategories, each a single line of text.
     */
    class SubcatagoryAdapter extends BaseExpandableListAdapter {
        Context context;
        /**
         * This is the activity's list itself, not a copy, and it is read on every call.
         */
        ArrayList<CatagoryName> groups;

        SubcatagoryAdapter(Context context, ArrayList<CatagoryName> groups) {
            this.context = context;
            this.groups = groups;
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Every parsed category has a list set, possibly empty, so a category without
            // subcategories expands to nothing.
            return groups.get(groupPosition).getItems().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).getItems().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are only positions, and child ids repeat across groups. With hasStableIds
            // returning false, they carry no identity beyond the current data.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A recycled row is reused and only its text is reset, so rows carry no other per-item
            // state.
            if (convertView == null) {
                // Groups use the platform's expandable-item layout and children use the plain
                // list-item layout; both expose the text view android.R.id.text1.
                convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
            }
            TextView text = (TextView) convertView.findViewById(android.R.id.text1);
            text.setText(groups.get(groupPosition).getName());
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
            }
            TextView text = (TextView) convertView.findViewById(android.R.id.text1);
            text.setText(groups.get(groupPosition).getItems().get(childPosition).getSubcategory());
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable for onChildClick to fire.
            return true;
        }
    }
}
