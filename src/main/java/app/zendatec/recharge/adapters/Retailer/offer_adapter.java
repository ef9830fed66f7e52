/*
 * Extends MapRowAdapter with the item_offer_adapter layout and a click action that hands a plan's
 * price to a recharge form.
 */
package app.zendatec.recharge.adapters.Retailer;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import app.zendatec.recharge.R;
import app.zendatec.recharge.adapters.MapRowAdapter;
import app.zendatec.recharge.fragment.Retailer.dth;
import app.zendatec.recharge.fragment.Retailer.prepaid;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of offers or plans (rs, desc). A tapped row writes its rs into the amount field of the form
 * named by requestFrom (prepaid or dth) and closes the activity that lists them.
 */
public class offer_adapter extends MapRowAdapter {
    /**
     * Only prepaid and dth pick a form; any other value just closes the activity.
     */
    String requestFrom;

    public offer_adapter(Context context, ArrayList<HashMap<String, String>> items, String requestFrom) {
        super(context, items, R.layout.item_offer_adapter, new String[]{"rs", "desc"}, new int[]{R.id.rs, R.id.desc});
        this.requestFrom = requestFrom;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not captured at bind time, so it still
                // matches the row after items move.
                String rs = items.get(holder.getAdapterPosition()).get("rs");
                // amountEdit is read as a static field of the prepaid or dth class, which is how
                // this list in another activity reaches the form.
                if (requestFrom.equals("prepaid"))
                    prepaid.amountEdit.setText(rs);
                else if (requestFrom.equals("dth"))
                    dth.amountEdit.setText(rs);
                ((Activity) context).finish();
            }
        });
    }
}
