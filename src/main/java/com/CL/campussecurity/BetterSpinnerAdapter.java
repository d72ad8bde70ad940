/*
 * Feeds a list of ClientBean objects to a spinner, showing each client's name in a one-line row.
 * getView and getDropDownView both pass to getCustomView, so the closed spinner and its open list
 * look the same. The row count and the item at each position both come from the list given to the
 * constructor.
 */
package com.CL.campussecurity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class BetterSpinnerAdapter extends ArrayAdapter<ClientBean> {
    private List<ClientBean> data;
    private Context activity;
    private LayoutInflater inflater;

    public BetterSpinnerAdapter(Context mContext, List<ClientBean> list) {
        super(mContext, R.layout.spinner_textview, list);
        activity = mContext;
        data = list;
        // The inflater is fetched once and reused for every row.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {

        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return getCustomView(position, convertView, parent);
    }

    // Builds the row for one client, used for both the spinner and its drop-down list
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        View row;

        // Each call inflates a new platform one-line drop-down row, whatever convertView holds.
        row = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);


        // position must be below data.size(), which getCount reports.
        ClientBean clientBeanObj = data.get(position);



        TextView tv = row.findViewById(android.R.id.text1);

        tv.setText(clientBeanObj.getName());
        return row;
    }

    @Override
    public int getCount() {
        return data.size();
    }
}
