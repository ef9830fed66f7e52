/*
 * Lists the user's members through the shared paged list screen, with member_adapter drawing each
 * row. The adapter binds four fields from each row map to the row's text views. It also wires the
 * Send and Revert buttons, which pass that row's mobile number under mob_no to send_balance or
 * revert_balance and load that fragment in the Dashboard.
 */
package app.zendatec.recharge.fragment.others;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.zendatec.recharge.Activity.Dashboard;
import app.zendatec.recharge.R;
import app.zendatec.recharge.adapters.MapRowAdapter;
import app.zendatec.recharge.fragment.PagedListFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The user's members, a page at a time as the list is scrolled down. Each row's Send and Revert
 * open send_balance and revert_balance for that member's number.
 */
public class frag_user_list extends PagedListFragment {
    public frag_user_list() {
        // These are the same four keys member_adapter binds to the row's text views.
        super("Member List", R.string.MemberList, "companyName", "mobileNumber", "currentBalance", "utilityBalance");
    }

    /** Member rows: company, number and both balances, with Send and Revert. */
    public static class member_adapter extends MapRowAdapter {
        public member_adapter(Context context, ArrayList<HashMap<String, String>> items) {
            // The key array and the id array are parallel and must stay the same length and order.
            // For example, companyName goes to company_name and utilityBalance to utility_balance.
            super(context, items, R.layout.item_frag_user_list,
                    new String[]{"companyName", "mobileNumber", "currentBalance", "utilityBalance"},
                    new int[]{R.id.company_name, R.id.mobile_number, R.id.current_balance, R.id.utility_balance});
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The parent binds the texts first. The listeners are then set again on every bind, so
            // a recycled row never keeps a previous member's number.
            super.onBindViewHolder(holder, position);
            // A final local captured by both listeners, so each button acts on the member that was
            // bound to this row.
            final String mobileNumber = items.get(position).get("mobileNumber");
            holder.itemView.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    send_balance fragment = new send_balance();
                    fragment.setArguments(mobileArgs(mobileNumber));
                    ((Dashboard) context).load_fragment(fragment);
                }
            });
            holder.itemView.findViewById(R.id.revert).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    revert_balance fragment = new revert_balance();
                    fragment.setArguments(mobileArgs(mobileNumber));
                    ((Dashboard) context).load_fragment(fragment);
                }
            });
        }

        private static Bundle mobileArgs(String mobileNumber) {
            Bundle args = new Bundle();
            // The receiving fragments find the number under the key mob_no.
            args.putString("mob_no", mobileNumber);
            return args;
        }
    }

    @Override
    protected RecyclerView.Adapter<?> adapter(ArrayList<HashMap<String, String>> items) {
        return new member_adapter(getContext(), items);
    }
}
