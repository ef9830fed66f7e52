/*
 * Gives PagedListFragment the three settings for the complaint list: the heading, the
 * ComplaintList endpoint and the five fields kept per row, all shown through complaint_adapter.
 */
package app.zendatec.recharge.fragment.Retailer;

import android.support.v7.widget.RecyclerView;

import app.zendatec.recharge.R;
import app.zendatec.recharge.adapters.Retailer.complaint_adapter;
import app.zendatec.recharge.fragment.PagedListFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The user's own complaints, loaded page by page as the list is scrolled to the end.
 */
public class complaint_list_retailer extends PagedListFragment {
    public complaint_list_retailer() {
        // Every reply row must carry all five fields, or that page is not shown.
        super("Complaints", R.string.ComplaintList, "complaintId", "message", "status", "adminRemark", "addDate");
    }

    @Override
    protected RecyclerView.Adapter<?> adapter(ArrayList<HashMap<String, String>> items) {
        return new complaint_adapter(getContext(), items);
    }
}
