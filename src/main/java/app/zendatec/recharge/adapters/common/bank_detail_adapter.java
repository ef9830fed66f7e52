/*
 * Lists bank accounts by giving MapRowAdapter this row layout, four map keys and the four view ids
 * written in the same order.
 */
package app.zendatec.recharge.adapters.common;

import android.content.Context;

import app.zendatec.recharge.R;
import app.zendatec.recharge.adapters.MapRowAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/** Bank account rows: bank, IFSC, branch address, account number. */
public class bank_detail_adapter extends MapRowAdapter {
    public bank_detail_adapter(Context context, ArrayList<HashMap<String, String>> items) {
        // The keys are in camelCase, so each item map must use that exact spelling.
        super(context, items, R.layout.item_bank_detail_adapter,
                new String[]{"bankName", "ifscCode", "bankAddress", "accountNumber"},
                new int[]{R.id.bank_name, R.id.ifsc_code, R.id.bank_address, R.id.account_number});
    }
}
