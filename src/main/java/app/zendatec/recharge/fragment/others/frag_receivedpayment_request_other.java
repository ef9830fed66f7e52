/*
 * Sets up the shared paged list screen for received payment requests. The constructor supplies the
 * heading, the endpoint resource and the row keys, and adapter() wraps the rows in
 * received_request_adapter.
 */
package app.zendatec.recharge.fragment.others;

import android.support.v7.widget.RecyclerView;

import app.zendatec.recharge.R;
import app.zendatec.recharge.adapters.others.received_request_adapter;
import app.zendatec.recharge.fragment.PagedListFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Payment requests received from the user's members, one page at a time, more pages on scroll.
 * A Pending row's Accept opens send_balance.
 */
public class frag_receivedpayment_request_other extends PagedListFragment {
    public frag_receivedpayment_request_other() {
        // The keys name the per-row fields, and the rows are passed as maps to adapter().
        super("Received Payment Request", R.string.ReceivedPaymentRequestList,
                "requestId", "companyName", "mobileNumber", "requestAmount", "requestFor", "userRemark", "status", "addDate");
    }

    @Override
    protected RecyclerView.Adapter<?> adapter(ArrayList<HashMap<String, String>> items) {
        return new received_request_adapter(getContext(), items);
    }
}
