/*
 * Reuses gasbill's form, filtered to POSTPAID operators, and changes only the heading, the number
 * hint and the empty-number message.
 */
package app.zendatec.recharge.fragment.Retailer;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Postpaid bill payment: gasbill's form over the POSTPAID operators.
 */
public class postpaid extends gasbill {

    @Override
    protected Cursor operatorCursor() {
        return operatorCursor("POSTPAID");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // super builds the form and assigns dashboard first, so the three overrides below must
        // come after it.
        View form = super.onCreateView(inflater, container, savedInstanceState);
        dashboard.heading.setText("Postpaid");
        consumerNoField.setHint("Mobile Number");
        numberMessage = "Please enter mobile number.";
        return form;
    }
}
