/*
 * Wraps gasbill's PREPAID form in the prepaid layout with two buttons: the offers button uses
 * dth's shared opener, and the browse-plans button starts Browse_Plans with the operator only. The
 * static amountEdit exposes the form's amount field to whatever screen fills it.
 */
package app.zendatec.recharge.fragment.Retailer;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.zendatec.recharge.Activity.Browse_Plans;
import app.zendatec.recharge.R;

/**
 * Prepaid recharge: gasbill's form over the PREPAID operators, with buttons that open the R-offers
 * of the number and the plans of a circle.
 */
public class prepaid extends gasbill {
    /** The amount field of the form on screen; a tapped offer or plan (offer_adapter) fills it. */
    public static EditText amountEdit;

    @Override
    protected Cursor operatorCursor() {
        return operatorCursor("PREPAID");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View form = super.onCreateView(inflater, container, savedInstanceState);
        dashboard.heading.setText("Prepaid");
        consumerNoField.setHint("Mobile Number");
        numberMessage = "Please enter mobile number.";
        // Reassigned each time the view is built, so it names the field of the form built last.
        amountEdit = amountField;
        LinearLayout page = (LinearLayout) inflater.inflate(R.layout.prepaid, container, false);
        page.addView(form);
        // Uses the same number check as dth, but passes "prepaid" as requestFrom so that the
        // chosen offer fills this form's amount.
        page.findViewById(R.id.offers).setOnClickListener(dth.offersOpener(this, "prepaid"));
        page.findViewById(R.id.browse_plans).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the offers button, no number is needed here; only the current operatorId
                // is sent.
                Intent intent = new Intent(getContext(), Browse_Plans.class);
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("requestFrom", "prepaid");
                startActivity(intent);
            }
        });
        return page;
    }
}
