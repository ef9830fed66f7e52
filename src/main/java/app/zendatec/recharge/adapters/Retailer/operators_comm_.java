/*
 * Shows each operator's recharge and commission totals in item_operators_comm_; the three keys
 * fill operator_name, recharge_amount and commission_amount in that order, and rows have no click
 * action.
 */
package app.zendatec.recharge.adapters.Retailer;

import android.content.Context;

import app.zendatec.recharge.R;
import app.zendatec.recharge.adapters.MapRowAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/** Operators margin rows: operator, recharged amount, commission earned. */
public class operators_comm_ extends MapRowAdapter {
    public operators_comm_(Context context, ArrayList<HashMap<String, String>> items) {
        super(context, items, R.layout.item_operators_comm_,
                new String[]{"operatorName", "rechargeAmount", "commissionAmount"},
                new int[]{R.id.operator_name, R.id.recharge_amount, R.id.commission_amount});
    }
}
