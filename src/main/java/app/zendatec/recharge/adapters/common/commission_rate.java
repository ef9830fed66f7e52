/*
 * Lists margin rates by passing MapRowAdapter this row layout with three map keys and three view
 * ids in matching order.
 */
package app.zendatec.recharge.adapters.common;

import android.content.Context;

import app.zendatec.recharge.R;
import app.zendatec.recharge.adapters.MapRowAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/** Margin rate rows: operator, rate, rate type. */
public class commission_rate extends MapRowAdapter {
    public commission_rate(Context context, ArrayList<HashMap<String, String>> items) {
        // When a column is added or removed, the key's index and its view id's index must stay
        // equal.
        super(context, items, R.layout.item_commission_rate,
                new String[]{"operatorName", "commissionPercentage", "amountType"},
                new int[]{R.id.operator_name, R.id.commission_percentage, R.id.amount_type});
    }
}
