/*
 * Builds gasbill's form for DTH operators, then wraps it in the dth layout with an offers button.
 * The form's amount field is published in the static amountEdit so that a later screen can fill
 * it. offersOpener is shared with prepaid and checks that a number is entered before it starts
 * Offers.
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

import app.zendatec.recharge.Activity.Offers;
import app.zendatec.recharge.R;

/**
 * DTH recharge: gasbill's form over the DTH operators, with a button that opens the R-offers of the
 * number.
 */
public class dth extends gasbill {
    /** The amount field of the form on screen; a tapped offer (offer_adapter) fills it. */
    public static EditText amountEdit;

    @Override
    protected Cursor operatorCursor() {
        return operatorCursor("DTH");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View form = super.onCreateView(inflater, container, savedInstanceState);
        dashboard.heading.setText("DTH");
        consumerNoField.setHint("Mobile Number");
        numberMessage = "Please enter mobile number.";
        // Reset on every onCreateView, so it points at the field that is currently on screen.
        amountEdit = amountField;
        LinearLayout page = (LinearLayout) inflater.inflate(R.layout.dth, container, false);
        // The gasbill form is added as the last child of the dth layout.
        page.addView(form);
        page.findViewById(R.id.offers).setOnClickListener(offersOpener(this, "dth"));
        return page;
    }

    /**
     * Opens Offers for the form's operator and number, which must be entered first; a tapped offer
     * fills the amount of the form named by requestFrom.
     */
    static View.OnClickListener offersOpener(final gasbill form, final String requestFrom) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty number shows the form's numberMessage instead of opening Offers; any
                // non-empty text is accepted.
                if (form.consumerNoField.getText().toString().length() == 0)
                    form.ShowSnackbar(form.numberMessage);
                else {
                    Intent intent = new Intent(form.getContext(), Offers.class);
                    // operatorId is the form's current operator, as held by gasbill.
                    intent.putExtra("operator_id", form.operatorId);
                    intent.putExtra("mobile_no", form.consumerNoField.getText().toString());
                    intent.putExtra("requestFrom", requestFrom);
                    form.startActivity(intent);
                }
            }
        };
    }
}
