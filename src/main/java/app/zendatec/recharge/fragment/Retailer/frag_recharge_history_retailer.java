/*
 * Sets up PagedListFragment for the recharge report: the heading, the RechargeHistory endpoint and
 * the seven row fields, all displayed by member_recharge_report_adapter.
 */
package app.zendatec.recharge.fragment.Retailer;

import android.support.v7.widget.RecyclerView;

import app.zendatec.recharge.R;
import app.zendatec.recharge.adapters.others.member_recharge_report_adapter;
import app.zendatec.recharge.fragment.PagedListFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The user's own recharges and bill payments, loaded page by page as the list is scrolled to the end.
 */
public class frag_recharge_history_retailer extends PagedListFragment {
    public frag_recharge_history_retailer() {
        // These are exactly the keys that member_recharge_report_adapter binds, so both lists must
        // change together; every reply row needs all seven.
        super("Recharge Report", R.string.RechargeHistory,
                "addDate", "mobileNumber", "rechargeAmount", "status", "companyName", "operatorName", "operatorNumber");
    }

    @Override
    protected RecyclerView.Adapter<?> adapter(ArrayList<HashMap<String, String>> items) {
        return new member_recharge_report_adapter(getContext(), items);
    }
}
