/*
 * Displays eight fields of each payment request through MapRowAdapter; each key fills the view at
 * the same position in the id array, so the two arrays must be changed together.
 */
package app.zendatec.recharge.adapters.common;

import android.content.Context;

import app.zendatec.recharge.R;
import app.zendatec.recharge.adapters.MapRowAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the user's own payment requests.
 */
public class Sendpayment_request_ extends MapRowAdapter {
    public Sendpayment_request_(Context context, ArrayList<HashMap<String, String>> items) {
        super(context, items, R.layout.item_sendpayment_request_,
                new String[]{"requestId", "paymentId", "addDate", "requestAmount", "userRemark", "adminRemark", "status", "bankName"},
                new int[]{R.id.requestId, R.id.paymentId, R.id.addDate, R.id.requestAmount, R.id.userRemark, R.id.adminRemark, R.id.status, R.id.bankName});
    }
}
