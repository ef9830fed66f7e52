/*
 * Builds the bus rows once, at construction, from three parallel string arrays and passes them
 * with the item_bus_list_adapter layout to MapRowAdapter. Each bound row also gets a click
 * listener that loads bus_details into the hosting Dashboard.
 */
package app.zendatec.recharge.adapters.Retailer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import app.zendatec.recharge.Activity.Dashboard;
import app.zendatec.recharge.R;
import app.zendatec.recharge.adapters.MapRowAdapter;
import app.zendatec.recharge.fragment.Retailer.bus_details;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Bus rows from the string arrays of res/values/bus.xml (operator, times, fare, paired by index);
 * a tap loads bus_details.
 */
public class bus_list_adapter extends MapRowAdapter {
    public bus_list_adapter(Context context) {
        super(context, rows(context), R.layout.item_bus_list_adapter,
                new String[]{"operator", "time", "fare"},
                new int[]{R.id.operator, R.id.time, R.id.fare});
    }

    /**
     * Static because it runs inside the super call, before the instance exists.
     */
    private static ArrayList<HashMap<String, String>> rows(Context context) {
        String[] operators = context.getResources().getStringArray(R.array.bus_operator);
        String[] times = context.getResources().getStringArray(R.array.bus_times);
        String[] fares = context.getResources().getStringArray(R.array.bus_fare);
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        // The operators array sets the row count; times and fares need at least as many entries,
        // or the lookup throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < operators.length; i++) {
            HashMap<String, String> row = new HashMap<>();
            row.put("operator", operators[i]);
            row.put("time", times[i]);
            row.put("fare", fares[i]);
            rows.add(row);
        }
        return rows;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // super fills the three text views; the listener is then set again on each bind, replacing
        // the one left from the row's earlier use.
        super.onBindViewHolder(holder, position);
        // context must be a Dashboard, or the cast in the listener throws ClassCastException on a
        // tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Dashboard) context).load_fragment(new bus_details());
            }
        });
    }
}
