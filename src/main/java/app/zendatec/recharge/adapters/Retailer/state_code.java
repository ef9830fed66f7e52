/*
 * Lists zones through MapRowAdapter and, on a tap, passes the row's zone_code to loadPlans of the
 * hosting Browse_Plans, which requests that circle's plans.
 */
package app.zendatec.recharge.adapters.Retailer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import app.zendatec.recharge.Activity.Browse_Plans;
import app.zendatec.recharge.R;
import app.zendatec.recharge.adapters.MapRowAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of zones (zone_name, zone_code); a tapped zone makes Browse_Plans load its plans.
 */
public class state_code extends MapRowAdapter {
    public state_code(Context context, ArrayList<HashMap<String, String>> items) {
        super(context, items, R.layout.item_state_code, new String[]{"zone_name", "zone_code"}, new int[]{R.id.zone_name, R.id.zone_code});
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The position is read at click time, so the zone matches the row's current place; context
        // must be a Browse_Plans, or the cast throws.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Browse_Plans) context).loadPlans(items.get(holder.getAdapterPosition()).get("zone_code"));
            }
        });
    }
}
