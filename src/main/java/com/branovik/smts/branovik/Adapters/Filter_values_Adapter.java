/*
 * Shows the values under one filter label as checkbox rows with a count, and keeps checked state
 * in three places: the selected flag on each list item, the shared selection collections in Urls,
 * and per-value flags saved through CP_s_preferences. When the label is "brands" in any letter
 * case, a checked value goes into Urls.brands_array. For any other label it goes into the list
 * stored under that label in Urls.keyAndValueMap. Each bind restores the checkbox from the
 * preference saved under the value's text.
 */
package com.branovik.smts.branovik.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.branovik.smts.branovik.Helpers.CP_s_preferences;
import com.branovik.smts.branovik.Helpers.Filter_values_helper;
import com.branovik.smts.branovik.R;
import com.branovik.smts.branovik.Utils.Urls;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Filter_values_Adapter extends ArrayAdapter<Filter_values_helper> {

    private List<Filter_values_helper> data;
    private Context mContext;
    /**
     * Decides which shared collection a checkbox change updates; it is lowercased before the
     * "brands" comparison, so "Brands" matches too.
     */
    private String labelName;

    public Filter_values_Adapter(List<Filter_values_helper> data, Context context, String labelName) {

        super(context, R.layout.filter_value_item, data);
        this.data = data;
        // Points the shared Urls.dataSet at this same list, so indexing either one reaches the
        // same items; a later adapter built this way replaces it.
        Urls.dataSet = data;

        this.mContext = context;
        this.labelName = labelName;

    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {


        final Filter_values_Adapter.ViewHolder viewHolder; // view lookup cache stored in tag
        if (convertView == null) {
            viewHolder = new Filter_values_Adapter.ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.filter_value_item, parent, false);
            viewHolder.filter_checkbox = convertView.findViewById(R.id.filter_checkbox);
            viewHolder.count_value = convertView.findViewById(R.id.count_value);
            convertView.setTag(viewHolder);
            // Besides the holder kept in the plain tag, each child view is also stored as a keyed
            // tag under its own id.
            convertView.setTag(R.id.count_value, viewHolder.count_value);
            convertView.setTag(R.id.filter_checkbox, viewHolder.filter_checkbox);
        } else {
            viewHolder = (Filter_values_Adapter.ViewHolder) convertView.getTag();
        }

        // The checkbox carries its current position as a tag, which the listener reads back as
        // getPosition, because a recycled checkbox can be rebound to a different row.
        viewHolder.filter_checkbox.setTag(position);
        viewHolder.filter_checkbox.setText(data.get(position).getValue());
        viewHolder.count_value.setText("(" + String.valueOf(data.get(position).getCount()) + ")");


        // Looks up a framework drawable by name at run time; getIdentifier returns 0 when no
        // resource of that name exists.
        int id = Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android");
        viewHolder.filter_checkbox.setButtonDrawable(id);

        final ViewHolder holder = viewHolder;
        // The listener is replaced on every bind before the checked state is restored at the end
        // of getView, so when that restore changes the box's state, this new listener runs with
        // the current tag and text.
        viewHolder.filter_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int getPosition = (Integer) buttonView.getTag();

                if (labelName.toLowerCase().equals("brands")) {

                    if (isChecked) {

                        // Appends the visible value text, which is the same text used to find the
                        // entry again when the box is unchecked.
                        Urls.brands_array.add(holder.filter_checkbox.getText().toString());
                        holder.filter_checkbox.setChecked(true);
                        data.get(getPosition).setSelected(buttonView.isChecked());
                        Urls.dataSet.get(getPosition).setSelected(buttonView.isChecked());
                        CP_s_preferences.saveCheckbox(mContext, data.get(position).getValue(), true);
                    } else {
                        Urls.brands_array.remove(holder.filter_checkbox.getText().toString());
                        System.out.println(Urls.brands_array);
                        holder.filter_checkbox.setChecked(false);
                        Urls.dataSet.get(getPosition).setSelected(false);
                        data.get(getPosition).setSelected(false);
                        CP_s_preferences.saveCheckbox(mContext, data.get(position).getValue(), false);
                    }
                } else {
                    if (isChecked) {

                        // A label with no list yet gets a new one, and put stores it; for an
                        // existing list, put re-stores the same reference.
                        List<String> valueNames_array = Urls.keyAndValueMap.get(labelName);
                        if (valueNames_array != null) {
                            valueNames_array.add(holder.filter_checkbox.getText().toString());
                        } else {
                            valueNames_array = new ArrayList<>();
                            valueNames_array.add(holder.filter_checkbox.getText().toString());
                        }

                        Urls.keyAndValueMap.put(labelName, valueNames_array);
                        holder.filter_checkbox.setChecked(true);
                        data.get(getPosition).setSelected(buttonView.isChecked());
                        Urls.dataSet.get(getPosition).setSelected(buttonView.isChecked());
                        CP_s_preferences.saveCheckbox(mContext, data.get(position).getValue(), true);

                    } else {
                        // Every entry equal to the value text is removed, not just the first, so
                        // repeated checks of one value are all cleared.
                        List<String> valueNames_array = Urls.keyAndValueMap.get(labelName);
                        Iterator<String> iterator = valueNames_array.iterator();
                        String removeValue = holder.filter_checkbox.getText().toString();
                        while (iterator.hasNext()) {
                            String eachValue = iterator.next();
                            if (removeValue.equals(eachValue)) {
                                iterator.remove();
                            }
                        }

                        // Dropping an emptied list means a label with no remaining selections
                        // leaves no key behind in keyAndValueMap.
                        if (valueNames_array.isEmpty()) {
                            Urls.keyAndValueMap.remove(labelName);
                        }

                        holder.filter_checkbox.setChecked(false);
                        Urls.dataSet.get(getPosition).setSelected(false);
                        data.get(getPosition).setSelected(false);
                        CP_s_preferences.saveCheckbox(mContext, data.get(position).getValue(), false);
                    }
                }

            }
        });
        // Restores the flag saved for this value text, so a value checked earlier appears checked
        // again when its row is rebound.
        viewHolder.filter_checkbox.setChecked(CP_s_preferences.getCheckbox(mContext, data.get(position).getValue()));
        // Return the completed view to render on screen
        return convertView;
    }

    private static class ViewHolder {
        TextView count_value;
        CheckBox filter_checkbox;

    }
}
