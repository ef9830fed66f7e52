/*
 * Maps five complaint fields onto item_complaint_adapter through MapRowAdapter; keys and view ids
 * pair by position, so complaintId goes to complaint_id and addDate goes to add_date.
 */
package app.zendatec.recharge.adapters.Retailer;

import android.content.Context;

import app.zendatec.recharge.R;
import app.zendatec.recharge.adapters.MapRowAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/** Complaint rows: id, message, status, admin remark, date. */
public class complaint_adapter extends MapRowAdapter {
    public complaint_adapter(Context context, ArrayList<HashMap<String, String>> items) {
        super(context, items, R.layout.item_complaint_adapter,
                new String[]{"complaintId", "message", "status", "adminRemark", "addDate"},
                new int[]{R.id.complaint_id, R.id.message, R.id.status, R.id.admin_remark, R.id.add_date});
    }
}
