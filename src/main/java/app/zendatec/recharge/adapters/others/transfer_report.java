/*
 * Shows transfer-list rows by giving MapRowAdapter the item_transfer_report layout, four map keys
 * and four view ids in matching order; the keys are the fields each TransferList row carries.
 */
package app.zendatec.recharge.adapters.others;

import android.content.Context;

import app.zendatec.recharge.R;
import app.zendatec.recharge.adapters.MapRowAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/** Transfer rows: amount, member's company and number, date. */
public class transfer_report extends MapRowAdapter {
    public transfer_report(Context context, ArrayList<HashMap<String, String>> items) {
        super(context, items, R.layout.item_transfer_report,
                new String[]{"transferAmount", "companyName", "mobileNumber", "addDate"},
                new int[]{R.id.transfer_amount, R.id.company_name, R.id.mobile_number, R.id.add_date});
    }
}
