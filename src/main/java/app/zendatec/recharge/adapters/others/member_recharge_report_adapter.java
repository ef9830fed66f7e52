/*
 * Lists recharge maps through MapRowAdapter; frag_recharge_history_retailer builds those maps with
 * exactly these seven keys, so the two key lists must change together.
 */
package app.zendatec.recharge.adapters.others;

import android.content.Context;

import app.zendatec.recharge.R;
import app.zendatec.recharge.adapters.MapRowAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/** Recharge rows: date, number, amount, status, company, operator and operator reference. */
public class member_recharge_report_adapter extends MapRowAdapter {
    public member_recharge_report_adapter(Context context, ArrayList<HashMap<String, String>> items) {
        // Each view id stands at the same index as the key it shows.
        super(context, items, R.layout.item_member_recharge_report_adapter,
                new String[]{"addDate", "mobileNumber", "rechargeAmount", "status", "companyName", "operatorName", "operatorNumber"},
                new int[]{R.id.add_date, R.id.mobile_number, R.id.recharge_amount, R.id.status, R.id.company_name, R.id.operator_name, R.id.operator_number});
    }
}
