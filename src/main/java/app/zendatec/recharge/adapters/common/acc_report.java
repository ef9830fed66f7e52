/*
 * Shows ledger maps through the shared MapRowAdapter, handing it this row layout plus a key array
 * and a view-id array written in matching order.
 */
package app.zendatec.recharge.adapters.common;

import android.content.Context;

import app.zendatec.recharge.R;
import app.zendatec.recharge.adapters.MapRowAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/** Main-balance ledger rows: payee, status, date, amount, credit or debit, type, balance after. */
public class acc_report extends MapRowAdapter {
    public acc_report(Context context, ArrayList<HashMap<String, String>> items) {
        // Adding a column means adding its key and its view id at the same position in the two
        // arrays.
        super(context, items, R.layout.item_acc_report,
                new String[]{"PAYMENT_TO", "STATUS", "DATE_TIME", "AMOUNT", "CREDIT_DEBIT", "TRANSFERTYPE", "USERBALANCE"},
                new int[]{R.id.payment_to, R.id.status, R.id.date_time, R.id.amount, R.id.credit_debit, R.id.transfer_type, R.id.user_balance});
    }
}
