/*
 * Extends the plain map binding with per-row behaviour: after the text columns are filled, the
 * row's status decides whether Accept appears, and the button's listener carries that row's own
 * map into the send_balance arguments.
 */
package app.zendatec.recharge.adapters.others;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import app.zendatec.recharge.Activity.Dashboard;
import app.zendatec.recharge.R;
import app.zendatec.recharge.adapters.MapRowAdapter;
import app.zendatec.recharge.fragment.others.send_balance;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the payment requests received from members. A Pending row's Accept opens send_balance
 * with the member's number, the request id and the amount.
 */
public class received_request_adapter extends MapRowAdapter {
    public received_request_adapter(Context context, ArrayList<HashMap<String, String>> items) {
        super(context, items, R.layout.item_received_request_adapter,
                new String[]{"companyName", "mobileNumber", "requestAmount", "requestFor", "userRemark", "status", "addDate"},
                new int[]{R.id.companyName, R.id.mobileNumber, R.id.requestAmount, R.id.requestFor, R.id.userRemark, R.id.status, R.id.addDate});
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The base class fills the seven text views first; only the button is handled here.
        super.onBindViewHolder(holder, position);
        final HashMap<String, String> item = items.get(position);
        Button accept = holder.itemView.findViewById(R.id.accept);
        // Only the exact, case-sensitive status "Pending" shows the button; any other value hides
        // it, so a recycled row never keeps a stale button.
        accept.setVisibility(item.get("status").contentEquals("Pending") ? View.VISIBLE : View.GONE);
        // A new listener is set on every bind and replaces the one left from the view's previous
        // row.
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("mob_no", item.get("mobileNumber"));
                // requestId is not among the bound keys, but it is read from the same map here, so
                // the maps must carry it.
                args.putString("req_id", item.get("requestId"));
                args.putString("amt", item.get("requestAmount"));
                send_balance fragment = new send_balance();
                fragment.setArguments(args);
                ((Dashboard) context).load_fragment(fragment);
            }
        });
    }
}
