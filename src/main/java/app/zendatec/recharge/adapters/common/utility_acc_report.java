/*
 * Lists utility-ledger maps through MapRowAdapter with its own row layout, seven keys and seven
 * view ids kept in the same order.
 */
package app.zendatec.recharge.adapters.common;

import android.content.Context;

import app.zendatec.recharge.R;
import app.zendatec.recharge.adapters.MapRowAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/** Utility ledger rows: payee, status, date, balance after, amount, type, mobile number. */
public class utility_acc_report extends MapRowAdapter {
    public utility_acc_report(Context context, ArrayList<HashMap<String, String>> items) {
        // Unlike acc_report, the maps here need FINAL_AMOUNT, DEBIT and MOBILE_NUMBER in place of
        // AMOUNT, CREDIT_DEBIT and USERBALANCE.
        super(context, items, R.layout.item_utility_acc_report,
                new String[]{"PAYMENT_TO", "STATUS", "DATE_TIME", "FINAL_AMOUNT", "DEBIT", "TRANSFERTYPE", "MOBILE_NUMBER"},
                new int[]{R.id.payment_to, R.id.status, R.id.date_time, R.id.final_amount, R.id.debit, R.id.transfer_type, R.id.mobile_number});
    }
}
