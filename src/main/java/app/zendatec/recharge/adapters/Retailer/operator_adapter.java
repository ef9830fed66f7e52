/*
 * An ArrayAdapter of operator maps for a Spinner. The base class inflates outer_spinner and sets
 * the item's toString as its text, and both overrides then replace that text with operatorName.
 */
package app.zendatec.recharge.adapters.Retailer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.zendatec.recharge.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Spinner adapter over the operator maps of a form; each row shows operatorName.
 */
public class operator_adapter extends ArrayAdapter<HashMap<String, String>> {
    public operator_adapter(Context context, ArrayList<HashMap<String, String>> items) {
        // outer_spinner must have a TextView as its root, since the base class and the casts below
        // both need one; it also serves as the dropdown row.
        super(context, R.layout.outer_spinner, items);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // A map without operatorName gets null text, which shows as empty.
        view.setText(getItem(position).get("operatorName"));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).get("operatorName"));
        return view;
    }
}
